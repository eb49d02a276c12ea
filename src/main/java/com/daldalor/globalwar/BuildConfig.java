package com.daldalor.globalwar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daldalor.globalwar";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.0.6";
  public static final int VERSION_CODE = 706;
}
