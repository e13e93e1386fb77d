package com.pelrenia.weiyu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
