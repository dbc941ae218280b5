/*
 * Contracts for user-tracking statistics. IUt reports page enter and leave, control clicks and
 * named or enumerated events, each with optional Properties. It also exposes the device utdid, a
 * bucket number and a real-time debug switch. UtPage lists the trackable pages and UtEvt the
 * predefined events. safeValueOf maps a page name to its constant without throwing on unknown
 * input.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.Properties;

public class UtPublic {

    public static interface IUt {

        public String utdid();

        public int bucket();

        /**
         * A page is entered with a context object and later left with only that same object, so
         * the page is not passed again on leave.
         */
        public void enterPage(final Object ctxObj, final UtPage page,
                            @Nullable final Properties p);

        public void leavePage(final Object ctxObj);

        public void ctrlClicked(String ctrlName);

        public void ctrlClicked(String ctrlName, Properties p);

        public void commitEvt(String evtId, @Nullable Properties p);

        /**
         * Overload that takes a predefined UtEvt instead of a free-form event id.
         */
        public void commitEvt(UtEvt evt, @Nullable Properties p);

        public void commitExposureEvt(String evtId, Properties p);

        public void turnOnRealTimeDebug();

        public void turnOffRealTimeDebug();
    }

    public static enum UtPage {
        HOME,
        GUIDE,
        DEVICE_SCAN,
        MY_ACCOUNT,
        ACCOUNT_DETAIL_TAOBAO,
        ACCOUNT_DETAIL_YOUKU,
        ACCOUNT_RACCT_TAOBAO_DLG,
        ACCOUNT_RACCT_YOUKU_DLG,
        ABOUT,
        QRCODE,
        IDC_DIAG_GUIDE,
        IDC_DIAG,
        SEARCH,
        INFORMATION,
        SETTING,
        STD_WEEX,
        DEBUG,
        RC_KEYPAD,
        RC_TOUCHPAD,
        RC_MOTIONPAD,
        GAME_HANDLE,
        RC_STEERINGWHEEL,
        RC_RINPUT,
        RC_TOUCHPAD_GUIDE,
        GAME_HANDLE_SELECT,
        GAME_HANDLE_GUIDE,
        H5_BROWSER,
        H5_TAOBAO_COMMODITY,
        H5_FEEDBACK,
        H5_TB_LOGIN,
        H5_YK_LOGIN,
        H5_PP_AAP_SEARCH,
        H5_PP_AAP_DETAIL,
        LPORJ_MAINPAGE,
        LPROJ_PHOTO,
        LPROJ_MUSIC,
        LPROJ_VIDEO,
        LPROJ_ALBUM,
        MOVIE, // 点播首页
        MOVIE_ENTRY, // 原入口
        MOVIE_DETAL, // 原详情
        MOVIE_ACTOR, // 统一的
        MOVIE_LIST, // 统一的
        HISTORY,
        FAVORITE,
        MY_MOVIE,
        DANMAKU,
        APP, // 点播应用首页
        APP_DETAIL, // 点播应用详情
        MY_APP,
        LOCAL_INSTALL,
        GAME,
        GAME_DETAIL,
        MY_GAME,
        REMOTE_ASSIST_GUIDE,
        REMOTE_CONN_INPUT,
        REMOTE_CONN_DEVICE,
        RA_CONNECT,
        RA_DESKTOP,
        REMOTE_ASSIST,
        TV_SCREENSHOT,
        YOUKU_LOGIN,
        VIDEO_TOPIC,
        HOME_MONITOR,
        VIDEO_CHAT,
        DONGLE_PAIR,
        DONGLE_BIND,
        DONGLE_CONTROL,
        DONGLE_SETTING,
        USER_CENTER,
        MIRACAST,
        RECOMMEND_HOT,
        DONGLE_CONNECT,
        HOME_HOTEL;

        /**
         * Scans every constant and compares names ignoring case, so "home" and "Home" both give
         * HOME. It returns null for a name that matches nothing, or that StrUtil.isValidStr
         * rejects, where valueOf would throw instead.
         */
        public @Nullable static UtPage safeValueOf(final String name) {
            if (StrUtil.isValidStr(name)) {
                for (final UtPage p : UtPage.values()) {
                    if (p.name().equalsIgnoreCase(name)) {
                        return p;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Predefined events passed to IUt.commitEvt(UtEvt, Properties).
     */
    public static enum UtEvt {
        SUCC_PROJECTION,
        SUCC_LOGIN,
        SUCC_SEARCH,
        APP_START_DOWNLOAD,
        APP_CANCEL_DOWNLOAD,
        SUCC_DOWNLOAD,
        SUCC_INSTALL,
        SUCC_UPDATE,
        SUCC_REMOVE,
        SUCC_OPEN,
        SUCC_SCAN,
        SUCC_CLEAR,
        GAME_INSTALL,
        GAME_CANCEL_INSTALL,
        GAME_OPEN,
        SCAN_CONNECT_SUCC,
        SCAN_CONNECT_FAIL,
        USB_SCREEN,
        USB_SCREEN_TRACK,
    }
}
