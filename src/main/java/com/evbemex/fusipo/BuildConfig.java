package com.evbemex.fusipo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
