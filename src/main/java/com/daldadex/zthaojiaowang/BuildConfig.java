package com.daldadex.zthaojiaowang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
