/*
 * Sorts inbox conversations newest first, using the epoch second of each conversation's last
 * parseable ISO-8601 message time.
 */
package com.taltanix.main.inbox.activitys

import com.taltanix.main.inbox.model.BeanMainInboxItem
import java.time.Instant

// Orders conversations by their latest message time, newest first.
class LatestMessageComparator : Comparator<BeanMainInboxItem> {
    override fun compare(o1: BeanMainInboxItem, o2: BeanMainInboxItem): Int {
        // Requires messages and every message to be non-null. Unparseable times are dropped, and
        // the last remaining one in list order is used, not the largest; with none left the value
        // is 0.
        val timeNumber1: Long = o1.messages!!
            .mapNotNull { m -> m!!.time }
            .map { time ->
                try {
                    Instant.parse(time).epochSecond
                } catch (e: Exception) {
                    null
                }
            }
            .filterNotNull()
            .lastOrNull()
            ?: 0
        val timeNumber2: Long = o2.messages!!
            .mapNotNull { m -> m!!.time }
            .map { time ->
                try {
                    Instant.parse(time).epochSecond
                } catch (e: Exception) {
                    null
                }
            }
            .filterNotNull()
            .lastOrNull()
            ?: 0

        // Arguments are reversed for newest first: with latest times of 100 for o1 and 200 for o2,
        // the result is positive, so o2 sorts before o1.
        return timeNumber2.compareTo(timeNumber1)
    }
}
