package com.garrivik.pentamania;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
