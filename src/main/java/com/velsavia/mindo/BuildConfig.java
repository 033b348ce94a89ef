package com.velsavia.mindo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
