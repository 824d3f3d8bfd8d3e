package com.fenratia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
