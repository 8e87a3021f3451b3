package com.solnotro.mellevio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
