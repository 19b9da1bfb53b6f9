package com.garvolix.taltanix;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
