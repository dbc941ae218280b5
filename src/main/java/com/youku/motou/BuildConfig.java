package com.youku.motou;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.youku.motou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  
  public static final boolean DEBUG_MODE = false;
  public static final int APP_ENV = 3;
  public static final int TVH_SERVER_VER = 500100;

  public static final int VERSION_CODE = 22053101;
  public static final String VERSION_NAME = "1.0.1(22053101)";
}
