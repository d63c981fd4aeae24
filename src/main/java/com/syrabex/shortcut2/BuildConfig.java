package com.syrabex.shortcut2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
