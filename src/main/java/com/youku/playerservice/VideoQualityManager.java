/*
 * Switches a player's video quality, either by restarting playback or by swapping the data source
 * in place. changeVideoQuality first points the video info at the bitstream for the new quality.
 * It then picks a path from the needSwitch flag, the player state and the two quality values, and
 * reports the mode it used to the player through onChangeVideoQuality.
 */
package com.youku.playerservice;

import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.util.ListUtils;
import com.youku.uplayer.LogTag;

import java.util.Iterator;
import java.util.List;

public class VideoQualityManager {
    /**
     * Mode values are single bits, 1 and 2, passed to onChangeVideoQuality.
     */
    public static final int CHANGE_MODE_NORMAL = 1;
    public static final int CHANGE_MODE_SMOOTH = 1 << 1;

    private BasePlayerImpl mPlayer;

    public VideoQualityManager(BasePlayerImpl player) {
        mPlayer = player;
    }

    /**
     * Always returns changeTo. Its only effect is to make the current stream the first non-null
     * stream that has quality changeTo and the same audio language as the current stream. Example:
     * with current 2, changeTo 3, streams (3,a) and (3,b), and current language b, the (3,b)
     * stream is set. With no match, a null current stream or an empty list, nothing changes.
     */
    public int swithCurrentStream(int current, int changeTo) {
        if (current == changeTo) {
            Logger.e(LogTag.TAG_PLAYER, "current = changeTo = " + current + " ,return");
            return changeTo;
        }
        List<BitStream> bitStreamList = mPlayer.getVideoInfo().getBitStreamList();
        BitStream currentBitStream = mPlayer.getVideoInfo().getCurrentBitStream();
        if (currentBitStream == null || ListUtils.isEmpty(bitStreamList)) {
            return changeTo;
        }
        for (BitStream bitStream : bitStreamList) {
            if (bitStream == null) {
                continue;
            }
            if (bitStream.getQualityType() == changeTo && bitStream.getAudioLang()
                    .equals(currentBitStream.getAudioLang())) {
                currentBitStream = bitStream;
                mPlayer.getVideoInfo().setCurrentBitStream(currentBitStream);
                break;
            }
        }
        return changeTo;
    }

    /**
     * When needSwitch is false a restart happens here and the check below is skipped.
     */
    public void changeVideoQuality(int changeTo, boolean needSwitch) {
        // Captured before the stream switch and passed as the old quality to onChangeVideoQuality.
        int current = mPlayer.getVideoInfo().getCurrentQuality();
        swithCurrentStream(current, changeTo);
        if (!needSwitch) {
            changeVideoQualityByRestart(changeTo);
            mPlayer.onChangeVideoQuality(CHANGE_MODE_NORMAL, current, changeTo);
            return;
        }
        // 这些播放状态或清晰度下不走无缝切换，直接重启播放
        if (mPlayer.getCurrentState() == 2
                || mPlayer.getCurrentState() == 9
                || mPlayer.getCurrentState() == 4
                || mPlayer.getCurrentState() == 10
                || mPlayer.getCurrentState() == 11
                || changeTo == 9
                || changeTo == 99
                || current == 9) {
            changeVideoQualityByRestart(changeTo);
            mPlayer.onChangeVideoQuality(CHANGE_MODE_NORMAL, current, changeTo);
        } else {
            // The smooth path notifies before switching, whereas the restart paths notify after
            // restarting.
            mPlayer.onChangeVideoQuality(CHANGE_MODE_SMOOTH, current, changeTo);
            changeVideoQualitySmooth(changeTo);
        }
    }

    public void changeVideoQualityByRestart(int changeTo) {
        Logger.d(LogTag.TAG_PLAYER, "changeVideoQualityByRestart:" + changeTo);
        if (mPlayer.isFeedsMode()) {
            mPlayer.stop();
        } else {
            mPlayer.release();
        }
        mPlayer.start();
    }

    public void changeVideoQualitySmooth(int stream) {
        Logger.d(LogTag.TAG_PLAYER, "changeVideoQualitySmooth:" + stream);
        // A present, non-empty DRM key is handed to the player as property 11 before
        // switchDataSource is called.
        if (mPlayer.getVideoInfo() != null && mPlayer.getVideoInfo().getDrmKey() != null) {
            String drmKey = mPlayer.getVideoInfo().getDrmKey();
            if (!TextUtils.isEmpty(drmKey)) {
                mPlayer.setProperty(11, drmKey);
            }
        }
        mPlayer.switchDataSource();
    }
}
