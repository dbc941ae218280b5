/*
 * Integer player mode codes, plus two checks that decide for a given mode whether the fast
 * strategy and the preload strategy apply.
 */
package com.youku.playerservice.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlayerMode {
    // 默认模式
    public static final int PLAYER_MODE_DEFAULT = 0;
    // 流模式
    public static final int PLAYER_MODE_FEED_FLOW = 1;
    // 流模式 + 循环播放
    public static final int PLAYER_MODE_FEED_FLOW_AND_LOOPPLAY = 2;
    // 循环播放模式
    public static final int PLAYER_MODE__LOOPPLAY = 3;

    /**
     * Only mode 2 (feed flow plus loop play) gives false; every other value, unknown ones
     * included, gives true.
     */
    public static boolean isNeedFastStrategy(@PlayerMode.PlayerModeLimit int mMode) {
        return mMode != PLAYER_MODE_FEED_FLOW_AND_LOOPPLAY;
    }

    /**
     * True only for mode 0 and for values outside 1 to 3.
     */
    public static boolean isNeedPreloadStrategy(@PlayerMode.PlayerModeLimit int mMode) {
        return mMode != PLAYER_MODE_FEED_FLOW
                && mMode != PLAYER_MODE__LOOPPLAY
                && mMode != PLAYER_MODE_FEED_FLOW_AND_LOOPPLAY;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerModeLimit {}
}
