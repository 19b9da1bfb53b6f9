package com.taltanix.main.inbox;

/**
 * Empty final class that declares no fields or methods at all.
 */
public final class GetFilePathKt {
}
