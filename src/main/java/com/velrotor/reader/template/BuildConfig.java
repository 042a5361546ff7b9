package com.velrotor.reader.template;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tradewindsnews.reader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tradewinds";
  public static final int VERSION_CODE = 2012312427;
  public static final String VERSION_NAME = "3.3.0";
}
