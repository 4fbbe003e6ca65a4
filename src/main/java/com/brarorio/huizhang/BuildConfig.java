package com.brarorio.huizhang;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
