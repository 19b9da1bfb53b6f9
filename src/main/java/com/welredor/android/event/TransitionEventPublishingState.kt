/*
 * Internal on/off switch for whether transition events are published.
 */
package com.welredor.android.event

internal enum class TransitionEventPublishingState {
    DISABLED,
    ENABLED
}
