/*
 * Keeps one process-wide tracking session for a single remote device UDN. It registers one shared
 * PlayStatusCallback with DlnaJni for that device and passes each reported status or error to
 * every TrackPlayStatusCallback added for it, on the main thread. Starting a track for a different
 * UDN first tears down the previous native observer and listener list, and stopTrack ends the
 * session.
 */
package com.youku.dlnadmc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.api.PositionInfo;
import com.youku.dlnadmc.api.TransportInfo;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 追踪Manager
 */

public class TrackManager {
    private static final String TAG = "TrackManager";
    private String mTrackUdn;
    private List<TrackPlayStatusCallback> mTrackCallbacks = new ArrayList<>();
    private PlayStatus mLastPlayStatus = new PlayStatus();
    /**
     * Bound to the main Looper, so listeners run on the main thread whichever thread delivers the
     * native callback.
     */
    private Handler mUiH = new Handler(Looper.getMainLooper());


    private static TrackManager instance = new TrackManager();

    public static TrackManager getInstance() {
        return instance;
    }

    private TrackManager() {
    }

    public void startTrack(String trackUdn, TrackPlayStatusCallback callback) {
        // TextUtils.equals treats two nulls as equal, so a null UDN while nothing is tracked only
        // adds the callback and registers no native observer.
        if (TextUtils.equals(trackUdn, mTrackUdn)) {
            if (!mTrackCallbacks.contains(callback)) {
                mTrackCallbacks.add(callback);
            }
        } else {
            // The old device's observer is removed before mTrackUdn is overwritten, because
            // stopTrack reads that field to know which UDN to unregister.
            stopTrack();
            mTrackUdn = trackUdn;
            mTrackCallbacks.clear();
            mTrackCallbacks.add(callback);
            DlnaJni.addDevicePlayStatusObserver(mTrackUdn, multiInfoCallback);
        }

    }

    public void stopTrack() {
        mTrackCallbacks.clear();
        if (!TextUtils.isEmpty(mTrackUdn)) {
            try {
                DlnaJni.removeDevicePlayStatusObserver(mTrackUdn);
            } catch (Throwable throwable) {
                MTLog.w(TAG, "removeDevicePlayStatusObserver error", throwable);
            }
            mTrackUdn = null;
        }
    }


    // 监听远端播放状态信息
    private PlayStatusCallback multiInfoCallback = new PlayStatusCallback() {
        @Override
        public void onSucceed(String udn, PlayStatus playStatus) {
            if (playStatus != null) {
                handleTrackCallback(udn, playStatus);
            }
        }

        @Override
        public void onFail(String udn, int errorCode) {
            MTLog.i(TAG, "onFail errorcode " + errorCode);
            handleTrackErrorCallback(udn, errorCode);
        }
    };

    private void handleTrackCallback(final String udn, PlayStatus playStatus) {
        if (playStatus == null) {
            MTLog.w(TAG, "TransportInfoCallback transportInfo null");
            playStatus = new PlayStatus();
            playStatus.setTransportInfo(new TransportInfo());
            playStatus.setPositionInfo(new PositionInfo());
            playStatus.setMediaInfo(new MediaInfo());
        }
        // The runnable reads mLastPlayStatus when it runs, not the playStatus argument. If two
        // statuses arrive before the first post executes, listeners receive the newest status
        // twice.
        mLastPlayStatus = playStatus;
        mUiH.post(new Runnable() {
            @Override
            public void run() {
                for (TrackPlayStatusCallback callback : mTrackCallbacks) {
                    callback.onTrackPlayStatus(udn, mLastPlayStatus);
                }
            }
        });
    }

    private void handleTrackErrorCallback(final String udn, final int errorCode) {
        mUiH.post(new Runnable() {
            @Override
            public void run() {
                for (TrackPlayStatusCallback callback : mTrackCallbacks) {
                    callback.onTrackError(udn, errorCode);
                }
            }
        });
    }
}
