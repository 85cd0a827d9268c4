package com.dorletec.tv.launcher;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
