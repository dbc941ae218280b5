package com.yunos.tvhelper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.youku.motou";
    public final static int VERSION_CODE = 22011301;
    public final static String VERSION_NAME = "1.0.0(22011301)";

    public final static String BUILD_TYPE = "release";

    public final static String FLAVOR = "";

    public final static int TVH_SERVER_VER = 500100;

    public final static boolean DEBUG_MODE = false;

    public final static int APP_ENV = 3;
}
