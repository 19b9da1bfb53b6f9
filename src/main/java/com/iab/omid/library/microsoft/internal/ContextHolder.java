package com.iab.omid.library.microsoft.internal;

import android.content.Context;

/**
 * Maintains context of the current process.
 */
public class ContextHolder {

    public static final ContextHolder instance = new ContextHolder();

    /**
     * Starts null until assigned, so readers must allow for a missing context.
     */
    public Context context;

}
