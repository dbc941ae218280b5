/*
 * Enums for projection: how success is judged, which playback mode is used, why projection ended
 * and which scene started it. Each mode and each exit reason carries fixed flags set in its
 * constructor. safeValueOf turns a string into a mode without throwing.
 */
package com.taobao.motou.dev.model;

import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class DevProject {

    public enum ProjSuccReason {
        STAT,
        PROG
    }

    public enum ProjSuccMode {
        STAT_OR_PROG,
        STAT_AND_PROG;
    }

    /**
     * 视频模式
     */
    public enum DevProjMode {

        /**
         * Flags in order are nowbar support, live, and definition switching. NORMAL and NORMAL_2
         * allow nowbar and definition changes, while LIVE_WEEX is live only.
         */
        NORMAL(true, false, true),
        NORMAL_2(true, false, true),
        LIVE_WEEX(false, true, false),
        LIVE_PLAYBACK_WEEX(false, false, false);

        public final boolean mSupportNowbar;

        // 是否是直播点播
        public final boolean mIsLive;

        // 是否切换清晰度
        public final boolean mSupportDefinition;

        DevProjMode(boolean mSupportNowbar, boolean isLive, boolean supportDefinition) {
            this.mSupportNowbar = mSupportNowbar;
            this.mIsLive = isLive;
            this.mSupportDefinition = supportDefinition;
        }

        /**
         * 安全的构造方法，失败时返回null
         *
         * @param inStr
         * @return 失败时返回null
         */
        @Nullable
        public static DevProjMode safeValueOf(String inStr) {
            // Input that StrUtil.isValidStr rejects skips the loop and yields null. Otherwise
            // names match case-insensitively, so "live_weex" returns LIVE_WEEX and an unknown name
            // also returns null.
            if (StrUtil.isValidStr(inStr)) {
                DevProjMode[] modes = DevProjMode.values();
                for (DevProjMode mode : modes) {
                    if (inStr.equalsIgnoreCase(mode.name())) {
                        return mode;
                    }
                }
            }

            return null;
        }
    }

    public static enum ProjExitReason {

        PRE_BIZ_FAILED(true),
        NEW_REQ(false),
        STOP_REQ(false),
        DETACH_REQ(false),
        PLAYER_TERMINATE(true),
        PLAYER_COMPLETE(false),
        PLAYER_KICKOUT(true),
        NO_WIFI(false),
        UNREGISTER_LISTENER(false);

        /**
         * True for PRE_BIZ_FAILED, PLAYER_TERMINATE and PLAYER_KICKOUT; false for every other
         * reason.
         */
        public final boolean mNeedRetry;

        ProjExitReason(boolean needRetry) {
            this.mNeedRetry = needRetry;
        }
    }

    public static enum DevProjScene {

        UNKNOWN, DEVPICKER, DEVPICKER_AD, LASTUSEDEV, LASTUSEDEV_AD, AUTOSELECT, AUTOSELECT_AD,
        CHANGE_DEFINITION, CHANGE_LANGUAGE, RETRY, AUTO,TRACKING, CIBN_QRCODE;

    }

}
