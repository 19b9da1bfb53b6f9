/*
 * Records debug actions from ad requests, tracked and published events, cohort updates and
 * identity calls in one bounded deque, newest first. After each insert it sends a snapshot of that
 * deque into a channel, which is read through debugActions. Each recorder method builds the
 * action, then inserts and trims it under the deque's lock, then sends the copied list outside the
 * lock. The deque fills whether or not recording is enabled; the flag only chooses how the channel
 * buffers.
 */
package com.welredor.android.debug

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import java.util.Date

/**
 * Keeps the newest CHANNEL_CAPACITY actions, newest first, and sends a full copy of them on every
 * change, so a collector needs only the latest list.
 */
internal class QueueingDebugAction(
    enabled: Boolean,
    private val currentTimeFunc: () -> Long,
) : DebugActionRecorder, DebugActionProvider {

    /**
     * Guarded by its own monitor: every insert, trim and copy happens inside
     * synchronized(actions).
     */
    private val actions = ArrayDeque<DebugAction>(CHANNEL_CAPACITY)
    /**
     * With DROP_OLDEST neither channel ever suspends send. The enabled one buffers up to 500
     * unread snapshots. The disabled one pairs the default rendezvous capacity with DROP_OLDEST,
     * so it acts conflated and holds only the newest snapshot.
     */
    private val debugActionsChannel: Channel<List<DebugAction>> = if (enabled) {
        Channel(CHANNEL_CAPACITY, BufferOverflow.DROP_OLDEST)
    } else {
        Channel(onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    /**
     * receiveAsFlow hands each snapshot to one collector only, so several collectors would split
     * the snapshots between them.
     */
    override val debugActions: Flow<List<DebugAction>> = debugActionsChannel.receiveAsFlow()

    override suspend fun onAdRequestTargeted(adRequestId: String, tags: List<String>) {
        debugActionsChannel.send(
            synchronized(actions) {
                actions.addFirst(
                    AdRequest(
                        provider = adRequestId,
                        cohortsAttached = tags,
                        time = Date(currentTimeFunc.invoke())
                    )
                )
                // Caps the deque: inserting the 501st action makes the size 501, so the oldest
                // action at the tail is dropped, leaving 500.
                if (actions.size > CHANNEL_CAPACITY) actions.removeLast()
                // Copies the deque so the sent list does not change with later inserts.
                actions.toList()
            }
        )
    }

    override suspend fun onEventsTracked(events: List<EventTracked>) {
        // Sends one snapshot per event, and an empty list sends nothing. Each event is added at
        // the head, so the list's last event ends up first.
        events.forEach {
            debugActionsChannel.send(
                synchronized(actions) {
                    actions.addFirst(it)
                    if (actions.size > CHANNEL_CAPACITY) actions.removeLast()
                    actions.toList()
                }
            )
        }
    }

    override suspend fun onEventsPublished(events: List<EventPublished>) {
        events.forEach {
            debugActionsChannel.send(
                synchronized(actions) {
                    actions.addFirst(it)
                    if (actions.size > CHANNEL_CAPACITY) actions.removeLast()
                    actions.toList()
                }
            )
        }
    }

    override suspend fun onCohortsUpdated(cohortIds: List<String>) {
        debugActionsChannel.send(
            synchronized(actions) {
                actions.addFirst(
                    CohortUpdate(
                        currentCohorts = cohortIds,
                        time = Date(currentTimeFunc.invoke())
                    )
                )
                if (actions.size > CHANNEL_CAPACITY) actions.removeLast()
                actions.toList()
            }
        )
    }

    override suspend fun onIdentification(
        alias: String,
        userId: String,
        sequence: Int?,
        date: Date?,
        insertionResult: Identification.InsertionResult,
    ) {
        debugActionsChannel.send(
            synchronized(actions) {
                actions.addFirst(
                    Identification(
                        alias = userId,
                        tag = alias,
                        expiry = date,
                        priority = sequence,
                        time = Date(currentTimeFunc.invoke()),
                        insertionResult = insertionResult
                    )
                )
                if (actions.size > CHANNEL_CAPACITY) actions.removeLast()
                actions.toList()
            }
        )
    }

    override suspend fun onIdentityPublished(
        alias: String,
        userId: String,
        sequence: Int?,
        serverResponse: ServerResponse,
    ) {
        debugActionsChannel.send(
            synchronized(actions) {
                actions.addFirst(
                    IdentityPublished(
                        alias = userId,
                        tag = alias,
                        priority = sequence,
                        time = Date(currentTimeFunc.invoke()),
                        serverResponse = serverResponse
                    )
                )
                if (actions.size > CHANNEL_CAPACITY) actions.removeLast()
                actions.toList()
            }
        )
    }

    companion object {
        private val TAG = this::class.java.declaringClass.simpleName
        private const val CHANNEL_CAPACITY = 500
    }
}
