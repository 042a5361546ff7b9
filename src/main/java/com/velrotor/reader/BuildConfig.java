package com.velrotor.reader;

public final class BuildConfig {
    public static final String BRANCH = "master";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.velrotor.reader";
    public static final String VERSION_NAME = "2.24.01.3";
}
