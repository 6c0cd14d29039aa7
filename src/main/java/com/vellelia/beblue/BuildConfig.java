package com.vellelia.beblue;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
