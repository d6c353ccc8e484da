package com.melvino.xync;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
