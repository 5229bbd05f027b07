package com.privaria.smarthome;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
