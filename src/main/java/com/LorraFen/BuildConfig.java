package com.LorraFen;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
