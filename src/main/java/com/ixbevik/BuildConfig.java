package com.ixbevik;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
