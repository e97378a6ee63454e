package com.obdera.chinaacc.ebook;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
