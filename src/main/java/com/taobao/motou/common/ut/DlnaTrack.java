/*
 * Times one device-launch flow and one play flow, and reports each as an event with a Properties
 * map. Each flow has a single pending model: startLaunchTrack or startPlayTrack creates it, the
 * stage methods fill in timings and error codes, and a terminal call finishes it. A terminal call
 * clears the field before it posts the report, so later calls for that flow are ignored until a
 * new start. The report is built and sent on the main thread through a Handler. One shared
 * instance is reached through createInst, getInst and freeInst.
 */
package com.taobao.motou.common.ut;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.localdev.api.LocalDevPublic.LocalDevice;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class DlnaTrack {
    private static final String TAG = "DlnaTrack";

    /**
     * The single shared instance; createInst locks the class so that two threads creating it at
     * the same moment still end with one object.
     */
    private static DlnaTrack mInst;
    public static void createInst() {
        synchronized (DlnaTrack.class) {
            // A second createInst keeps the existing instance and any tracks it has pending.
            if (mInst != null) {
                return;
            }
            mInst = new DlnaTrack();
        }
    }

    public static DlnaTrack getInst() {
        if (mInst == null) {
            createInst();
        }

        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    /**
     * The field is cleared before closeObj, so a getInst made after this point builds a fresh
     * instance instead of returning the one being closed.
     */
    public static void freeInst() {
        if (mInst != null) {
            DlnaTrack inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    /**
     * Bound to the main looper, so every report is committed on the main thread whatever thread
     * finishes the track.
     */
    private Handler mUIH;
    /**
     * Pending play flow, or null when none is open; every play method returns early on null, so
     * calls made out of order do nothing.
     */
    private PlayTrackModel mPlayTrack;
    private LaunchTrackModel mLaunchTrack;
    private DlnaTrack() {
        mUIH = new Handler(Looper.getMainLooper());
    }

    /**
     * All times are System.currentTimeMillis values. startPlayTime, endTime and trackedStartTime
     * are instants; totalTime, trackedTime, getExtraMediaInfoTime and setAVTransportURITime are
     * durations. error is 0, or one of -101 to -104 as set by the methods below.
     */
    public static class PlayTrackModel {
        public String playURL;
        public long createPlayMetaDataTime;
        public long getExtraMediaInfoTime;
        public long setAVTransportURIStartTime;
        public long setAVTransportURITime;
        public long trackedStartTime;
        public long trackedTime;
        public long startPlayTime;
        public long endTime;
        public long totalTime;
        public int success;
        public int error;
        public int subError;
        public long setAVTransportURITriedTimes;

        public String getUTEvent() {
            return "motou_start_play";
        }
    }

    public static class LaunchTrackModel {
        public long startTime;
        public long endTime;
        public int error;
        public int totalTime;
        /**
         * Defaults to 1, and launchTrackFail resets it to 1, so a failed launch always reports
         * transportState 1.
         */
        public int transportState = 1;
        public int firstTracked;

        public String getUTEvent() {
            return "motou_first_track";
        }
    }

    /**
     * Replaces any earlier launch model without reporting it.
     */
    public void startLaunchTrack() {
        Log.i(TAG, "startLaunchTrack");
        mLaunchTrack = new LaunchTrackModel();
        mLaunchTrack.startTime = System.currentTimeMillis();
    }

    public void launchTrackSucceed(LocalDevice device, int transportState) {
        // Ignored unless startLaunchTrack ran and no success or failure has been committed since.
        if (mLaunchTrack == null) {
            return;
        }

        Log.i(TAG, "launchTrackSucceed transportState:" + transportState);
        mLaunchTrack.endTime = System.currentTimeMillis();
        mLaunchTrack.transportState = transportState;
        mLaunchTrack.error = 0;
        mLaunchTrack.firstTracked = 1;
        commitLaunchTrack(device);
    }

    public void launchTrackFail(LocalDevice device, int errorCode) {
        if (mLaunchTrack == null) {
            return;
        }

        Log.i(TAG, "launchTrackFail errorCode:" + errorCode);
        mLaunchTrack.endTime = System.currentTimeMillis();
        mLaunchTrack.transportState = 1;
        mLaunchTrack.error = errorCode;
        mLaunchTrack.firstTracked = 0;
        commitLaunchTrack(device);
    }

    private void commitLaunchTrack(final LocalDevice curLocalDevice) {
        final LaunchTrackModel launchTrack = mLaunchTrack;
        if (launchTrack == null) {
            return;
        }

        // Cleared before posting, so only the first success or failure after a start is ever
        // reported.
        mLaunchTrack = null;
        final String event = launchTrack.getUTEvent();
        if (TextUtils.isEmpty(event)) {
            return;
        }

        Log.i(TAG, "commitLaunchTrack:" + event);
        // The Runnable reads the local launchTrack, not the field, so a new startLaunchTrack
        // before it runs cannot change the report.
        mUIH.post(new Runnable() {
            @Override
            public void run() {
                Properties properties = new Properties();
                properties.put("_field_arg2", String.valueOf(launchTrack.firstTracked));
                // Sent both as the generic argument and as totalTime. Example: start 1000 and end
                // 1350 give "350".
                properties.put("_field_arg3", String.valueOf(launchTrack.endTime - launchTrack.startTime));
                properties.put("firstTracked", String.valueOf(launchTrack.firstTracked));
                properties.put("totalTime", String.valueOf(launchTrack.endTime - launchTrack.startTime));
                properties.put("error", String.valueOf(launchTrack.error));
                properties.put("transportState", String.valueOf(launchTrack.transportState));
                // With a null device the report still goes out, just without deviceVersion and
                // udn.
                if (curLocalDevice != null) {
                    properties.put("deviceVersion", String.valueOf(curLocalDevice.version));
                    properties.put("udn", String.valueOf(curLocalDevice.uuid));
                }

                SupportApiBu.api().ut().commitEvt(event, properties);
            }
        });
    }

    public void startPlayTrack(LocalDevice localDevice) {
        Log.i(TAG, "startPlayTrack");
        // An open play track is closed as error -104 before the new one starts. Its other fields
        // are sent as they stood.
        if (mPlayTrack != null) {
            mPlayTrack.error = -104;
            commitPlayTrack(localDevice);
        }

        mPlayTrack = new PlayTrackModel();
        mPlayTrack.startPlayTime = System.currentTimeMillis();
    }

    /**
     * Drops the pending play track without reporting it.
     */
    public void stopPlayTrack() {
        mPlayTrack = null;
        Log.i(TAG, "stopPlayTrack");
    }

    public void playTrackUpsError(LocalDevice localDevice, int subError) {
        if (mPlayTrack == null) return;
        Log.i(TAG, "playTrackUpsError " + subError);
        // Terminal: marks error -101, fixes endTime and totalTime, and reports.
        mPlayTrack.error = -101;
        mPlayTrack.subError = subError;
        mPlayTrack.endTime = System.currentTimeMillis();
        mPlayTrack.totalTime = mPlayTrack.endTime - mPlayTrack.startPlayTime;
        commitPlayTrack(localDevice);
    }

    public void playTrackUpsSucceed() {
        if (mPlayTrack == null) return;
        Log.i(TAG, "playTrackUpsSucceed");
        mPlayTrack.error = 0;
        mPlayTrack.subError = 0;
        // Not terminal: records how long after startPlayTime this stage finished. Example: start
        // 5000 and call at 5300 give 300.
        mPlayTrack.getExtraMediaInfoTime = System.currentTimeMillis() - mPlayTrack.startPlayTime;
    }

    public void playTrackMtopError(int errorCode) {
        if (mPlayTrack == null) return;
        Log.i(TAG, "playTrackMtopError errorCode:" + errorCode);
        // Not terminal: the error stays -102 only until a later call sets error again; nothing is
        // reported here.
        mPlayTrack.error = -102;
        mPlayTrack.subError = errorCode;
    }

    public void playTrackMtopSucceed() {
        if (mPlayTrack == null) return;
        Log.i(TAG, "playTrackMtopSucceed");
        mPlayTrack.error = 0;
        mPlayTrack.subError = 0;
    }

    public void playTrackSetAVTransport(String playUrl, long createPlayMetaDataTime) {
        if (mPlayTrack == null) return;
        Log.i(TAG, "playTrackSetAVTransport createPlayMetaDataTime:" + createPlayMetaDataTime);
        mPlayTrack.playURL = playUrl;
        mPlayTrack.createPlayMetaDataTime = createPlayMetaDataTime;
        // Stores the current time minus the passed duration. Example: createPlayMetaDataTime 200
        // at time 10000 gives 9800. A later success at 10500 then gives setAVTransportURITime 700.
        mPlayTrack.setAVTransportURIStartTime = System.currentTimeMillis() - mPlayTrack.createPlayMetaDataTime;
    }

    public void playTrackSetAVTransportError(LocalDevice localDevice, int retryNum, int errorCode) {
        if (mPlayTrack == null) return;
        Log.i(TAG, "playTrackSetAVTransportError errorCode:" + errorCode);
        // Terminal: error -103, with the retry count and the SetAVTransport duration measured from
        // setAVTransportURIStartTime.
        mPlayTrack.error = -103;
        mPlayTrack.subError = errorCode;
        mPlayTrack.setAVTransportURITriedTimes = retryNum;
        mPlayTrack.totalTime = System.currentTimeMillis() - mPlayTrack.startPlayTime;
        mPlayTrack.endTime = System.currentTimeMillis();
        mPlayTrack.totalTime = mPlayTrack.endTime - mPlayTrack.startPlayTime;
        mPlayTrack.setAVTransportURITime = System.currentTimeMillis() - mPlayTrack.setAVTransportURIStartTime;
        commitPlayTrack(localDevice);
    }

    public PlayTrackModel getPlayTrack() {
        // Returns the live pending model, not a copy, or null when no play track is open.
        return mPlayTrack;
    }

    public void playTrackSetAVTransportSucceed(int retryNum) {
        if (mPlayTrack == null) return;
        Log.i(TAG, "playTrackSetAVTransportSucceed retryTimes:" + retryNum);
        mPlayTrack.error = 0;
        mPlayTrack.subError = 0;
        mPlayTrack.setAVTransportURITriedTimes = retryNum;
        // Starts the clock that playTrackSucceed uses for trackedTime.
        mPlayTrack.trackedStartTime = System.currentTimeMillis();
        mPlayTrack.setAVTransportURITime = System.currentTimeMillis() - mPlayTrack.setAVTransportURIStartTime;
    }

    public void playTrackSucceed(LocalDevice localDevice) {
        if (mPlayTrack == null) return;
        Log.i(TAG, "playTrackSucceed");
        long now = System.currentTimeMillis();
        // Example: trackedStartTime 8000 and now 8600 give trackedTime 600. endTime is the same
        // now, so totalTime ends at that instant too.
        mPlayTrack.trackedTime = now - mPlayTrack.trackedStartTime;
        mPlayTrack.endTime = now;
        mPlayTrack.totalTime = mPlayTrack.endTime - mPlayTrack.startPlayTime;
        // The error field is not touched here, so it reports whatever the last stage call left in
        // it.
        mPlayTrack.success = 1;
        commitPlayTrack(localDevice);
    }

    private void commitPlayTrack(final LocalDevice localDevice) {
        final PlayTrackModel tmpPlayTrack = mPlayTrack;
        // The field is cleared before the null checks. With a null device the model is dropped and
        // nothing is reported.
        mPlayTrack = null;
        if (tmpPlayTrack == null || localDevice == null)
            return;

        final String event = tmpPlayTrack.getUTEvent();
        if (TextUtils.isEmpty(event)) {
            return;
        }

        Log.i(TAG, "commitPlayTrack:" + event);
        mUIH.post(new Runnable() {
            @Override
            public void run() {
                Properties properties = new Properties();
                properties.put("_field_arg2", String.valueOf(tmpPlayTrack.success));
                // _field_arg2 and _field_arg3 repeat success and totalTime in the generic argument
                // slots.
                properties.put("_field_arg3", String.valueOf(tmpPlayTrack.totalTime));                properties.put("success", String.valueOf(tmpPlayTrack.success));
                properties.put("trackedTime", String.valueOf(tmpPlayTrack.trackedTime));
                properties.put("getExtraMediaInfoTime", String.valueOf(tmpPlayTrack.getExtraMediaInfoTime));
                properties.put("setAVTransportURITime", String.valueOf(tmpPlayTrack.setAVTransportURITime));
                properties.put("error", String.valueOf(tmpPlayTrack.error));
                properties.put("subError", String.valueOf(tmpPlayTrack.subError));
                properties.put("playURL", String.valueOf(tmpPlayTrack.playURL));
                properties.put("createPlayMetaDataTime", String.valueOf(tmpPlayTrack.createPlayMetaDataTime));
                properties.put("totalTime", String.valueOf(tmpPlayTrack.totalTime));
                properties.put("startPlayTime", String.valueOf(tmpPlayTrack.startPlayTime));

                if (localDevice != null) {
                    properties.put("deviceVersion", String.valueOf(localDevice.version));
                    properties.put("udn", String.valueOf(localDevice.uuid));
                }

                SupportApiBu.api().ut().commitEvt(event, properties);
            }
        });
    }

    private void closeObj() {
    }
}
