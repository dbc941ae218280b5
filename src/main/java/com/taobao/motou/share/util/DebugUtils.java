/*
 * Reads debug switches from two sources. A static initialiser reads DEBUG_MODE by reflection from
 * a BuildConfig class, and that flag decides the deep-link scheme suffix. System properties read
 * through SysUtils set the log-level-based debug mode and the server environment. getServerEnv
 * honours the environment property only when the log-level property is verbose; otherwise it
 * returns ONLINE.
 */
package com.taobao.motou.share.util;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoPublic;

import java.lang.reflect.Field;

public class DebugUtils {

    private static final String TAG = "DebugUtils";

    // 日志等级
    // 2-verbose, 3-debug, 4-info, 5-warn
    private static final String VERBOSE = "2";
    private static final String DEBUG = "3";
    private static final String INFO = "4";
    private static final String WARN = "5";

    // 服务器环境
    public static final String PROP_SERVER_ENV = "debug.server.env";
    // 日志等级
    public static final String PROP_MOTOU_LOG_LEVEL = "debug.log.level";

    private static final String SCHEME_SUFFIX = "_debug";

    public static class ServerEnv {
        public static final int ENV_ONLINE = 0;
        public static final int ENV_PREPARE = 1;
        public static final int ENV_DAILY = 2;
    }

    /**
     * Stays false if the class or field is missing, because the exception is only logged.
     */
    private static boolean mIsDebugBuild = false;
    static {
        try {
            Class commonClz = Class.forName("com.yunos.tvhelper.BuildConfig");
            Field f1 = commonClz.getDeclaredField("DEBUG_MODE");
            if (null != f1) {
                // The field is static, so getBoolean takes null as its instance argument.
                f1.setAccessible(true);
                mIsDebugBuild = f1.getBoolean(null);
                LogEx.w(TAG, "debug=" + mIsDebugBuild);
            }
        } catch (Exception e) {
            LogEx.w("LegoApp", "error=" + e.getMessage());
        }
    }

    public static boolean isDebugMode() {
        // An unset log-level property defaults to WARN, so debug mode is on only when the value is
        // exactly 2.
        return VERBOSE.equals(SysUtils.getProperty(DebugUtils.PROP_MOTOU_LOG_LEVEL, WARN));
    }

    public static LegoPublic.LegoAppEnv getServerEnv() {
        LegoPublic.LegoAppEnv serverEnv = LegoPublic.LegoAppEnv.ONLINE;
        boolean debugMode = isDebugMode();
        if (debugMode) {
            // The values 1 and 2 match ServerEnv.ENV_PREPARE and ENV_DAILY; any other value leaves
            // ONLINE.
            String sServerEnv = SysUtils.getProperty(PROP_SERVER_ENV, serverEnv+"");
            if ("1".equals(sServerEnv)) {
                serverEnv = LegoPublic.LegoAppEnv.PREPARE;
            }
            else if ("2".equals(sServerEnv)) {
                serverEnv = LegoPublic.LegoAppEnv.DAILY;
            }
        }

        return serverEnv;
    }

    public static String getSchemeSuffix() {
        return mIsDebugBuild ? SCHEME_SUFFIX : "";
    }
}
