package com.lanvelor.tv.xdgk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
