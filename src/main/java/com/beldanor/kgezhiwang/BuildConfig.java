package com.beldanor.kgezhiwang;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
