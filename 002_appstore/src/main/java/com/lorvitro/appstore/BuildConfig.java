package com.lorvitro.appstore;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
