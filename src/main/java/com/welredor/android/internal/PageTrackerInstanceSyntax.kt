/*
 * Callbacks for registering a new page tracker and reacting when one closes.
 */
package com.welredor.android.internal

import com.welredor.android.PageTracker

internal interface PageTrackerInstanceSyntax {
    fun onPageTrackerClosed(pageTracker: PageTracker)
    fun addNewPageTracker(pageTracker: PageTracker)
}
