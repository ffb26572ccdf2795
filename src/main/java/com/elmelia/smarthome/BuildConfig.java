package com.elmelia.smarthome;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
