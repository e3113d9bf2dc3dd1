package com.seltenix.xiyou.a360;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
