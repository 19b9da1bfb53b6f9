package com.garvolix.taltanix;

public final class BuildConfig {
}
