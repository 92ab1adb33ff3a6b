package com.fenranor.harmoniumlite;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.fenranor.harmoniumlite";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "34.0";
    public static final int VERSION_CODE = 34;
}
