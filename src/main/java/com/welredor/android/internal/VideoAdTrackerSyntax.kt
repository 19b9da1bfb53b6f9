/*
 * Builds video ad trackers. Each tracker gets a fresh view id, and the page context is recorded
 * before the tracker exists. Every tracker call except completion, pause and play is counted as an
 * API call and queued. Inside the queue, the event is logged and activity is marked before the
 * work goes to an AdTrackerImpl. Completion also reports the tracker as closed through the
 * transition and close hooks, after the delegate has handled it.
 */
package com.welredor.android.internal

import com.welredor.android.AdTracker
import com.welredor.android.AdTrackerImpl
import com.welredor.android.EventProperties
import com.welredor.android.MediaTracker
import com.welredor.android.ViewId
import com.welredor.android.config.ConfigProvider
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.context.ClientContextRecorder
import com.welredor.android.internal.mediatracker.toEventProperties
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction
import java.io.Closeable
import java.util.UUID
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Mixes several syntax interfaces so that one implementer supplies the queue, metrics, activity
 * tracking, tracker registration and close hooks that the anonymous AdTracker below relies on.
 */
@Suppress("TooManyFunctions")
internal interface VideoAdTrackerSyntax :
    FunctionQueueSyntax,
    MetricTrackerSyntax,
    ActivityTrackerSyntax,
    TrackerInstanceSyntax<AdTracker>,
    TransitionEventPublishingSyntax,
    Closeable {
    val logger: Logger
    val configProvider: ConfigProvider
    val clientContextProvider: ClientContextProvider
    val eventTrackerSyntax: EventTrackerSyntax
    /**
     * Receives the new view id and page title, URL and referrer each time a tracker is created, so
     * the last created tracker's context is the one recorded.
     */
    val clientContextRecorder: ClientContextRecorder

    fun createVideoAdTracker(
        durationMs: Long,
        adProperties: AdTracker.AdProperties?,
        pageProperties: MediaTracker.PageProperties?,
        customEventProperties: EventProperties? = null,
    ): AdTracker = ApiFunction.TRACK_AD_VIEW_MEDIA_TRACKER.trackApiCall {
        // Copies the caller's custom properties into a builder when present, so adding local_time
        // does not change the caller's object; otherwise it starts empty.
        val properties = customEventProperties?.toBuilder() ?: EventProperties.Builder()
        // Local time uses the device's default zone at creation, so every event of this tracker
        // shares that one timestamp in its common properties.
        val localTime = ZonedDateTime.now(ZoneId.systemDefault()).format(EventProperties.LOCAL_TIME_DATE_FORMATTER)
        val eventProperties = properties.with("local_time", localTime).build()
        // A random UUID gives each created tracker its own view id, even for repeated calls with
        // the same arguments.
        val viewId = ViewId(UUID.randomUUID().toString())

        clientContextRecorder.setViewId(viewId)
        clientContextRecorder.setTitle(pageProperties?.title)
        clientContextRecorder.setUrl(pageProperties?.url)
        clientContextRecorder.setReferrer(pageProperties?.referrer)

        object : AdTracker {
            // All real event sending goes through this delegate. The wrapper only adds metrics,
            // queuing, logging and activity marking around it, and passes the event names and
            // settings through as given here.
            private val delegate =
                AdTrackerImpl(
                    durationMs = durationMs,
                    viewId = viewId,
                    clientContextProvider = clientContextProvider,
                    adProperties = adProperties,
                    contextualEventTracker = eventTrackerSyntax.contextualEventTracker(),
                    commonEventProperties = eventProperties,
                    videoAdView = "VideoAdView",
                    videoAdClicked = "VideoAdClicked",
                    videoAdEngagement = "VideoAdEngagement",
                    videoAdCompletion = "VideoAdCompletion",
                    configProvider = configProvider,
                    heartbeatInterval = 500,
                    timestampProvider = { System.currentTimeMillis() },
                )

            // Runs directly when the tracker is built, not through queueFunction. The view log and
            // activity mark therefore happen before any queued call.
            init {
                logVideoAdEventAndTrackActivity(
                    viewId,
                    "VideoAdView",
                    EventProperties.merge(adProperties?.toEventProperties(), customEventProperties),
                )
            }

            override fun track(eventName: String) = metricTracker.trackApiCall(ApiFunction.TRACK_EVENT_AD_TRACKER) {
                queueFunction {
                    logVideoAdEventAndTrackActivity(viewId, eventName, null)
                    delegate.track(eventName)
                }
            }

            // Logs only the ad properties, which may be null, while the delegate is asked to
            // attach them itself.
            override fun trackWithAdProperties(eventName: String) =
                metricTracker.trackApiCall(ApiFunction.TRACK_EVENT_AD_PROPERTIES_AD_TRACKER) {
                    queueFunction {
                        logVideoAdEventAndTrackActivity(viewId, eventName, adProperties?.toEventProperties())
                        delegate.trackWithAdProperties(eventName)
                    }
                }

            override fun track(eventName: String, properties: EventProperties?) =
                metricTracker.trackApiCall(ApiFunction.TRACK_EVENT_AD_TRACKER) {
                    queueFunction {
                        logVideoAdEventAndTrackActivity(viewId, eventName, properties)
                        delegate.track(eventName, properties)
                    }
                }

            override fun trackWithAdProperties(
                eventName: String,
                customProperties: EventProperties,
            ) = metricTracker.trackApiCall(ApiFunction.TRACK_EVENT_AD_PROPERTIES_AD_TRACKER) {
                queueFunction {
                    // The log shows ad properties merged with the custom ones, but the delegate
                    // receives only the custom properties and does its own combining.
                    logVideoAdEventAndTrackActivity(
                        viewId,
                        eventName,
                        EventProperties.merge(adProperties?.toEventProperties(), customProperties),
                    )
                    delegate.trackWithAdProperties(eventName, customProperties)
                }
            }

            override fun clicked() = metricTracker.trackApiCall(ApiFunction.CLICKED_AD_TRACKER) {
                queueFunction {
                    // Logs with the same merged set as the initial view event, reusing the
                    // creation-time custom properties rather than new ones.
                    logVideoAdEventAndTrackActivity(
                        viewId,
                        "VideoAdClicked",
                        EventProperties.merge(adProperties?.toEventProperties(), customEventProperties),
                    )
                    delegate.clicked()
                }
            }

            override fun completion(): Unit = metricTracker.trackApiCall(ApiFunction.COMPLETION_AD_TRACKER) {
                queueFunction {
                    logger.i { "Video ad completion (id: $viewId)" }
                    trackActivity()
                    delegate.completion()
                    // Both close hooks run after the delegate has recorded completion, so the
                    // completion event is handed over before the tracker is reported closed.
                    onTrackerClosed(this)
                    onTrackerClose()
                }
            }

            override fun pause() = metricTracker.trackApiCall(ApiFunction.PAUSE_AD_TRACKER) {
                queueFunction {
                    logger.i { "Video ad paused (id: $viewId)" }
                    trackActivity()
                    delegate.pause()
                }
            }

            override fun play(positionMs: Long?) = metricTracker.trackApiCall(ApiFunction.PLAY_AD_TRACKER) {
                queueFunction {
                    logger.i {
                        "Video ad played (id: $viewId${positionMs?.let { ", position: $it" } ?: ""})"
                    }
                    trackActivity()
                    delegate.play(positionMs)
                }
            }

            // Shared by the event-style calls so that each one logs and then marks activity in the
            // same way.
            @Suppress("MaxLineLength")
            private fun logVideoAdEventAndTrackActivity(
                viewId: ViewId,
                eventName: String,
                properties: EventProperties?,
            ) {
                logger.i {
                    // trimMargin strips each line up to its leading bar, so the message comes out
                    // as three lines: id, name and properties.
                    val propertiesText = properties?.let { "properties: $it" }

                    """Video ad event tracked (id: $viewId)
                           |name: $eventName
                           |$propertiesText
                        """.trimMargin()
                }
                // Marks activity after the log line, so every logged ad event also counts as user
                // activity.
                trackActivity()
            }
        }
    }
}
