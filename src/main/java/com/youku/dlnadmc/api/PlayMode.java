/*
 * Playback modes, each with fixed flags for nowbar support, live status and definition support,
 * plus a lenient lookup by name.
 */
package com.youku.dlnadmc.api;

import android.text.TextUtils;

public enum  PlayMode {
    NORMAL(true,false,true),
    NORMAL_2(true,false,true),
    LIVE_WEEX(false,true,false),
    LIVE_PLAYBACK_WEEX(false,false,false),

    ;

    public final boolean mSupportNowbar;
    public final boolean mSupportDefinition;
    public final boolean mIsLive;
    /**
     * Parameters come in the order supportNowbar, isLive, supportDefinition, so LIVE_WEEX means no
     * nowbar, live, and no definition support.
     */
    PlayMode(boolean supportNowbar, boolean isLive, boolean supportDefinition) {
        mSupportNowbar = supportNowbar;
        mIsLive = isLive;
        mSupportDefinition = supportDefinition;
    }

    /**
     * Matches names case-insensitively, so normal_2 gives NORMAL_2. Empty, null or unknown names
     * return null instead of throwing.
     */
    public static PlayMode safeValueOf(String name){
        if (!TextUtils.isEmpty(name)){
            for (PlayMode playMode : values()){
                if (name.equalsIgnoreCase(playMode.name())){
                    return playMode;
                }
            }
        }
        return null;
    }
}
