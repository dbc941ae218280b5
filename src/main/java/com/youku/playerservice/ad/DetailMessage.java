/*
 * Shared int constants for ads, first error types and codes, then action codes for loading player
 * plugins. As interface fields they are implicitly public static final, and a class that
 * implements the interface can use them unqualified.
 */
package com.youku.playerservice.ad;

public interface DetailMessage {

    /**
     * 广告错误码
     */
    public static final int AD_ERROR_TYPE_UPS = 1;
    /**
     * Error values fall in two ranges: small types from 1 to 6, and five-digit codes from 62001 to
     * 66001, this one among the 62xxx codes.
     */
    public static final int AD_ERROR_CODE_OTHER = 62002;

    public static final int AD_ERROR_TYPE_PLAY = 4;
    public static final int AD_ERROR_TYPE_USER_SKIP = 5;
    public static final int AD_ERROR_TYPE_DISPOS = 6;
    public static final int AD_ERROR_TYPE_AD_SDK = 3;
    public static final int AD_ERROR_TYPE_AD_OVERTIME = 62001;
    public static final int AD_ERROR_TYPE_AD_NO_DATA = 62003;
    public static final int AD_ERROR_TYPE_AD_SYS = 2;
    public static final int AD_ERROR_TYPE_AD_REQUEST = 62004;
    public static final int AD_ERROR_TYPE_AD_SDK_EXCEPTION = 63001;
    public static final int AD_ERROR_TYPE_AD_USER_BACK = 65001;
    public static final int AD_ERROR_TYPE_AD_DIPPOSE_FAIL = 66001;
    public static final int AD_ERROR_TYPE_AD_SKIP = 65002;


    /**
     * action for load plugin
     */
    public static final int PLUGIN_SHOW_INVESTIGATE = 6;
    /**
     * Some plugin action values, such as 6, also appear among the error types, so a plain int does
     * not tell the two groups apart.
     */
    public static final int PLUGIN_SHOW_AD_PLAY = 1;
    public static final int PLUGIN_SHOW_IMAGE_AD = 5;

    public static final int PLUGIN_SHOW_POST_AD_PLAY = 2;
    public static final int PLUGIN_SHOW_MID_AD_PLAY = 8;
    /**
     * 展示暂停广告
     */
    public static final int PLUGIN_SHOW_PAUSE_AD = 9;

    public static final int PLUGIN_MID_AD_PLAY_BUTTON = 23;

    /**
     * 展示插播广告Corner
     */
    public static final int PLUGIN_SHOW_CORNER_AD = 10;

    /**
     * 展示互动广告
     */
    public static final int PLUGIN_INTERACTIVE_AD = 11;

    /**
     * 展示广告播放按钮
     */
    public static final int PLUGIN_AD_PLAY_BUTTON = 22;

    /**
     * 展示skip按钮
     */
    public static final int PLUGIN_SKIP_BUTTON = 16;

    /**
     * 展示全屏按钮
     */
    public static final int PLUGIN_GO_FULL_BUTTON = 17;

    /**
     * 展示缩小按钮
     */
    public static final int PLUGIN_GO_SMALL_BUTTON = 18;

    /**
     * 下载对话框按钮
     */
    public static final int PLUGIN_DOWNLOAD_DIALOG_BUTTON = 19;

    public static final int PLUGIN_SHOW_SDK_AD = 20;

    /**
     * 自定义广告
     */
    public static final int PLUGIN_SHOW_CUSTOM_AD = 24;

    public static final int PLUGIN_SHOW_SCENE_AD = 23;

    public static final int PLUGIN_INTERACTIVE_AD_GO_FULL_BUTTON = 15;

    /**
     * Listed with the plugin actions; its value 7 is used by no other constant here.
     */
    public static final int PLUGIN_SHOW_NOT_SET = 7;

    public static final int PLUGIN_SHOW_BOTTOM_FLOATER_AD = 31;
}
