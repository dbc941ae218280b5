/*
 * Plays audio streamed back from the current device client. startOccult resolves the client's IP,
 * asks the device through MTDlnaApi to start, and builds a 16000 Hz mono 16-bit AudioTrack plus an
 * unstarted PlaybackThread. When the status callback from registerListener reports ARTStatus "on",
 * startPlayback starts the native receiver on port 3456 and then the thread. The thread pulls
 * packets from the native jitter buffer, drops some when the queue runs past its target, toggles
 * the remote video with the confirm key around rebuffering, and writes PCM to the track. Queue and
 * loss figures pass between the thread and mARTInfoCallback through plain fields, and stopOccult
 * tears everything down.
 */
package com.taobao.motou.dev.bridge;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.dev.util.CompatUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.AudioReverseTransJni;
import com.youku.dlnadmc.api.ARTStatusInfo;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.ARTStatusInfoCallback;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隔空传送声音
 */
public class OccultManager {
    private static final String TAG = "OccultManager";
    private static OccultManager sInstance = null;
    /**
     * True from the first startOccult until stopOccult; startPlayback does nothing while it is
     * false, so startOccult must come first.
     */
    private boolean mLocalOccultRunning = false;
    /**
     * Delay in milliseconds between runs of mOccultHeartBeats, which reposts itself on the main
     * thread.
     */
    private final int INTERVAL = 1000;
    // 隔空传送控制端口
    private static final int rtsp_port = 8888;
    // 隔空传送jitter端口
    private static final int rtp_port = 3456;
    /**
     * Runs OccultHandler, so sync requests and the stop request are sent off the main thread.
     */
    private HandlerThread mNetworkThread = null;
    private Handler mOccultHandler = null;
    /**
     * Status callbacks are moved onto the main looper through this handler, so mIsStarted and the
     * listener are only touched there.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private DatagramSocket mRTSPSocket = null;
    private String mHost = null;
    /**
     * Peer address for the UDP control requests, refreshed on each startOccult; it keeps its old
     * value if the lookup fails.
     */
    private InetAddress mPeerIP = null;
    /**
     * Size of the read buffer passed to native_read, so one packet delivers at most 1500 bytes of
     * PCM.
     */
    private static final int MAX_UDPPACKET = 1500;
    // 16k 16bit 输出
    private static final int SAMPLE_RATE = 16000;
    private AudioTrack mAudioTrack;
    /**
     * Minimum buffer size reported by AudioTrack; the track is built with twice this many bytes.
     */
    private int mTrackBufferSize;
    /**
     * Margin over the target queue length at which queueOverRun starts dropping packets.
     */
    private static final int AVSYNC_DELAY = 12;
    /**
     * Highest lost-packet count reported by the native callback; it is only ever raised there.
     */
    private int mLostPackets;
    /**
     * Highest queue size seen since the last drop pass; the playback thread resets it to 0 after
     * dropping.
     */
    private int mQueueSize;
    /**
     * Target jitter queue length, replaced with each valid value from the native callback.
     */
    private int mQueueLength;
    private BUFFER_STATE mState;
    private PlaybackThread mPlaybackThread = null;
    private boolean mNeedAccelerate;
    /**
     * Tracks whether this side last told the remote video to pause or play, so the confirm key is
     * sent only on a change.
     */
    private VideoState mVideoState = VideoState.PLAYING;
    /**
     * Last started state reported by the device, not the local session; compared against each
     * status report to detect changes.
     */
    private boolean mIsStarted;
    /**
     * Set from each play-status report as media type 1; queueOverRun reports a sync event only
     * while it is true.
     */
    private boolean mVideoPlaying;
    private OnOccultConnectivityListener mConnectListener;
    // 消息  start 开始隔空投送，   stop 停止隔空投送
    private static final int MSG_START_OCCULT = 0;
    private static final int MSG_STOP_OCCULT = 1;
    private static final int MSG_GETSTATUS = 2;
    private static final int MSG_SYNC = 3;

    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private Context mContext = null;
    private boolean mIsSupportOccult;
    private AudioManager mAudioManager = null;
    /**
     * Gate for the one-off unsync report in queueOverRun; cleared once a report is sent and by
     * stopOccult.
     */
    private boolean mNeedReport = false;
    private static final String AVSYNC = "art_unsync";
    /**
     * Pauses the track when audio focus is lost for good and resumes it when focus is gained;
     * transient losses are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focus) {
            Log.d(TAG, "AudioFocuss change:" + focus);
            if (focus == AudioManager.AUDIOFOCUS_LOSS) {
                if (mAudioTrack != null) {
                    mAudioTrack.pause();
                }
            } else if (focus == AudioManager.AUDIOFOCUS_GAIN) {
                if (mAudioTrack != null) {
                    mAudioTrack.play();
                }
            }
        }
    };

    /**
     * Returns an empty string when there is no current client or it has no underlying client, and
     * the device UUID otherwise.
     */
    private String getUUID() {
        DeviceClient current = DeviceConnector.getInstance().getCurrentClient();
        if (current == null) {
            return "";
        } else {
            if (current.getClient() == null)
                return "";
            return current.getDeviceUuid();
        }
    }

    /**
     * Lazily creates the single instance with the application context, so the manager never holds
     * an activity.
     */
    public static OccultManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OccultManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Starts the network HandlerThread before building OccultHandler, because the handler needs
     * that thread's looper.
     */
    private OccultManager(Context context) {
        mNetworkThread = new HandlerThread("occult_network");
        mNetworkThread.start();
        mOccultHandler = new OccultHandler(mNetworkThread.getLooper());
        mContext = context;
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isConnected() {
        return mIsStarted;
    }

    public interface OnOccultConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }

    enum BUFFER_STATE {
        BUFFER_RENDER, BUFFER_BUFFERING, BUFFER_OVERRUN, BUFFER_EMPTY, BUFFER_STOPPED, BUFFER_PAUSE
    }

    enum VideoState {
        PAUSED, PLAYING
    }

    /**
     * Commits the art_unsync event with both counts converted to strings.
     */
    public static void sendAVSyncUT(int lost, int queueSize) {
        Properties properties = new Properties();
        properties.put("lostPackets", lost + "");
        properties.put("queueSize", queueSize + "");
        SupportApiBu.api().ut().commitEvt(AVSYNC, properties);
    }

    /**
     * Example: target 10, queue 35 and video playing with reporting enabled gives one report,
     * because 35 > 34, and the flag is then cleared.
     */
    private boolean queueOverRun() {
        if ((mQueueSize > mQueueLength + 24 || mLostPackets > 20) && mNeedReport && mVideoPlaying) {
            mNeedReport = false;
            Log.d(TAG, "art unsync event ut report!");
            sendAVSyncUT(mLostPackets, mQueueSize);
        }
        // Returns true from mQueueLength + 12 up. With a target of 10, sizes of 22 and above
        // trigger the drop logic.
        return mQueueSize >= (mQueueLength + AVSYNC_DELAY);
    }

    public boolean isSupportOccult() {
        return mIsSupportOccult && CompatUtils.currentIsOwnDevice();
    }

    /**
     * Loops until interrupted, reading one packet per pass from the native jitter buffer with
     * mARTInfoCallback updating the queue fields.
     */
    class PlaybackThread extends Thread {
        @Override
        public void run() {
            Log.d(TAG, "Playback Thread starts");
            while (!Thread.currentThread().isInterrupted()) {
                // A new 1500-byte buffer is allocated on every pass.
                byte[] mReadBuf = new byte[MAX_UDPPACKET];
                int total_bytes = AudioReverseTransJni.native_read(mReadBuf, mARTInfoCallback);
                // 希望队列能稳定在mQueueLength 上下浮动, jni层+3, 这层补偿偏移量
                if (queueOverRun()) {
                    mNeedAccelerate = true;
                } else {
                    mNeedAccelerate = false;
                }
                // Drops the surplus plus 3 by reading and discarding packets. Example: queue 25
                // and target 10 gives 18 reads. mQueueSize is then reset so the callback's running
                // maximum starts again.
                if (mNeedAccelerate) {
                    for (int i = 0; i < (mQueueSize - mQueueLength + 3); i++) {
                        Log.d(TAG, "need drop packet, QueueSize:" + mQueueSize);
                        AudioReverseTransJni.native_read(mReadBuf, new ARTStatusInfoCallback() {
                            @Override
                            public void onSucceed(ARTStatusInfo artStatusInfo) {

                            }
                        });
                    }
                    mNeedAccelerate = false;
                    mQueueSize = 0;
                }
                try {
                    // The native result is either a byte count or a status equal to an enum
                    // ordinal: 3 is BUFFER_EMPTY, 1 is BUFFER_BUFFERING and 5 is BUFFER_PAUSE.
                    // Negative values skip the pass.
                    if (total_bytes < 0) {
                        Log.d(TAG, "JitterBuffer return result:" + total_bytes + ",skip it");
                        continue;
                    } else if (total_bytes == BUFFER_STATE.BUFFER_EMPTY.ordinal()) {
                        mState = BUFFER_STATE.BUFFER_EMPTY;
                        Log.d(TAG, "JitterBuffer Empty, notify dongle av sync");
                        Message msg = new Message();
                        msg.what = MSG_SYNC;
                        mOccultHandler.sendMessage(msg);
                    } else if (total_bytes == BUFFER_STATE.BUFFER_BUFFERING.ordinal()) {
                        mState = BUFFER_STATE.BUFFER_RENDER;
                        Log.d(TAG, "resync, notify dongle seek video");
                        // 隔空发送命令让大屏暂停缓冲
                        sendKeyClick(IBKey.ENTER);
                        setState(VideoState.PAUSED);
                    } else if (total_bytes == BUFFER_STATE.BUFFER_PAUSE.ordinal()){
                        Log.d(TAG, "JitterBuffer Paused");
                        Thread.sleep(25);
                        continue;
                    }
                    // Once the video was recorded as paused, the next pass sends the confirm key
                    // again and marks it playing.
                    if (mVideoState == VideoState.PAUSED) {
                        Log.d(TAG, "notify dongle plays video");
                        sendKeyClick(IBKey.ENTER);
                        setState(VideoState.PLAYING);
                    }
                    // The track may already have been released by stopPlayback, hence the null
                    // check before writing.
                    if (mAudioTrack != null) {
                        mAudioTrack.write(mReadBuf, 0, total_bytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "PlaybackThread exited");
        }

        public void cancel() {
            interrupt();
        }
    }
    /**
     * Sends the string as one datagram to the peer's control port 8888 using the platform default
     * charset; send errors are only printed.
     */
    private void sendRequest(String msg) {
        Log.d(TAG, "sendRequest message:" + msg);
        DatagramPacket packet = new DatagramPacket(msg.getBytes(), msg.getBytes().length, mPeerIP, rtsp_port);
        try {
            mRTSPSocket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a single command byte to the peer's control port; send errors are only printed.
     */
    private void sendRequest(byte command) {
        Log.d(TAG, "sendRequest command:" + command);
        byte[] buf = new byte[1];
        buf[0] = command;
        DatagramPacket packet = new DatagramPacket(buf, buf.length, mPeerIP, rtsp_port);
        try {
            mRTSPSocket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the state actually changes; null and the current state leave it as
     * is.
     */
    public boolean setState(VideoState state) {
        if (state == null) {
            return false;
        } else if (state == mVideoState) {
            return false;
        } else {
            mVideoState = state;
            return true;
        }
    }

    /**
     * Reports the current state to the new listener at once, clears pending network-thread
     * messages, then registers for play-status reports from the device bridge.
     */
    public void registerListener(OnOccultConnectivityListener listener) {
        mConnectListener = listener;
        if (mConnectListener != null) {
            mConnectListener.onConnectivityChanged(isConnected());
        }
        mOccultHandler.removeCallbacksAndMessages(null);
        mDeviceBridge.registerTrackPlayStatusListener(new TrackPlayStatusCallback() {

            @Override
            public void onTrackError(String serviceId, int errCode) {

            }

            @Override
            public void onTrackPlayStatus(String serviceId, final PlayStatus status) {
                // The handling is posted to the main thread with no delay, so checks and updates
                // of mIsStarted happen on one thread.
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String artStatus = status.getExtraInfo("ARTStatus");
                        mVideoPlaying = (status.getMediaInfo().getType() == 1);
                        Log.e(TAG, " OccultManager status callback, art:" + artStatus + ",videoPlaying:" + mVideoPlaying);
                        if (artStatus != null) {
                            // ARTStatus "on" means started. Only a change from the last value
                            // starts playback, which happens on a switch to started, and notifies
                            // the listener.
                            boolean isStarted = artStatus.equals("on");
                            if (isStarted != mIsStarted) {
                                if (isStarted) {
                                    startPlayback();
                                }
                                if (mConnectListener != null) {
                                    mConnectListener.onConnectivityChanged(isStarted);
                                }
                                Log.e(TAG, "mIsStarted :" + isStarted);
                                mIsStarted = isStarted;
                            }
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Registers the system-info callback, clears pending main-thread tasks, then asks for system
     * info after 1000 ms; the answer sets mIsSupportOccult.
     */
    public void checkSupportOccult() {
        Log.e(TAG, "checkSupportOccult");
        mDeviceBridge.registerSystemInfoCallback(mSystemInfoCallback);
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDeviceBridge.getSysInfo();
            }
        }, 1000);
    }


    /**
     * Clears pending tasks on both handlers as well as the listener; the bridge callbacks stay
     * registered.
     */
    public void unregisterListener() {
        mConnectListener = null;
        mOccultHandler.removeCallbacksAndMessages(null);
        mUIHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Also drops the support flag, so isSupportOccult is false until checkSupportOccult gets a new
     * answer.
     */
    public void reset() {
        mIsSupportOccult = false;
        unregisterListener();
    }

    private void startPlayback() {
        if (!mLocalOccultRunning) {
            Log.e(TAG, "startPlayback return, becasue startOccult not called");
            return;
        }
        // The native receiver is started on the client's host and the jitter port before the
        // thread begins reading from it.
        AudioReverseTransJni.native_start(mHost, rtp_port, false);
        if (mPlaybackThread == null) {
            Log.e(TAG, "startPlayback failed becasuse PlaybackThread has not started");
            return;
        }
        // The Thread object comes from createAudioTrack and can be started only once, so it is
        // started only while new; each session needs startOccult to create a new one.
        if (mPlaybackThread.getState() == Thread.State.NEW) {
            mPlaybackThread.start();
        }
        Log.e(TAG, "playback thread start");
    }

    /**
     * Interrupts the thread, then stops and releases the track only when it initialized, nulling
     * it so the thread stops writing.
     */
    private void stopPlayback() {
        if (mPlaybackThread == null) {
            Log.e(TAG, "stopPlayback :mPlaybackThread is null");
        } else {
            mPlaybackThread.cancel();
        }
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
            Log.d(TAG, " Stop Playback success");
        } else {
            Log.e(TAG, "AudioTrack state is wrong to stop");
        }
    }

    /**
     * Synchronized with stopOccult. The IP is refreshed on every call, but the start request and
     * the new track and thread are made only when no session is running.
     */
    public synchronized void startOccult() {
        Log.d(TAG, "startOccult mLocalOccultRunning:" + mLocalOccultRunning);
        DeviceClient client = DeviceConnector.getInstance().getCurrentClient();
        if (client == null) {
            Log.e(TAG, "startOccult return, no current client");
            return;
        }
        try {
            // Only UnknownHostException is caught, and in that case mPeerIP stays at its old value.
            mHost = client.getIp();
            mPeerIP = InetAddress.getByName(mHost);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (!mLocalOccultRunning) {
            mLocalOccultRunning = true;
            MTDlnaApi.getInstance().privateSetOccult(getUUID(), "start", null);
            createAudioTrack();
        }
    }

    /**
     * Clears mNeedReport even when no session is running. The stop request to the device is posted
     * to the network thread after the local audio is released.
     */
    public synchronized void stopOccult() {
        Log.d(TAG, "stopOccult mLocalOccultRunning:" + mLocalOccultRunning);
        mNeedReport = false;
        if (mLocalOccultRunning) {
            Log.d(TAG, "stopOccult");
            mLocalOccultRunning = false;
            releaseAudioTrack();
            mOccultHandler.post(new Runnable() {
                @Override
                public void run() {
                    MTDlnaApi.getInstance().privateSetOccult(getUUID(), "stop", null);
                }
            });
        }
    }

    /**
     * Creates the track and starts it playing, but leaves the new PlaybackThread unstarted;
     * startPlayback starts it once the device reports the session on.
     */
    private void createAudioTrack() {
        mTrackBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, "Track buffer size" + mTrackBufferSize);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mTrackBufferSize * 2, AudioTrack.MODE_STREAM);
        Log.d(TAG, "AudioTrack minBufferSize:" + mTrackBufferSize);
        if (mAudioTrack != null) {
            Log.e(TAG, "AudioTrack create success");
            mAudioTrack.play();
        } else {
            Log.e(TAG, "AudioTrack create failed");
        }
        mPlaybackThread = new PlaybackThread();
        mPlaybackThread.setName("occult_playback");
        mPlaybackThread.setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Failures are only logged by the callback; the method returns true without waiting for the
     * result.
     */
    public boolean sendKeyClick(IBKey key) {
        DlnaActionCallback callback = new DlnaActionCallback() {
            @Override
            public void onSucceed(String s) {

            }

            @Override
            public void onFail(String s, int i) {
                Log.e(TAG, "sendKeyClick failed, err:" + i);
            }
        };
        // 23: 确认键
        MTDlnaApi.getInstance().privateSendClickEvent(getUUID(), String.valueOf(23), callback);
        return true;
    }

    /**
     * Stops the Java side first, interrupting the thread and releasing the track, then stops the
     * native receiver.
     */
    public void releaseAudioTrack() {
        Log.d(TAG, "releaseAudioTrack");
        stopPlayback();
        AudioReverseTransJni.native_stop();
        Log.d(TAG, "releaseAudioTrack complete");
    }

    public boolean isLocalOccultRunning() {
        return mLocalOccultRunning;
    }

    /**
     * Only MSG_GETSTATUS and MSG_SYNC do anything; both send the same sync command to the device,
     * and start and stop messages are ignored.
     */
    private class OccultHandler extends Handler {
        public OccultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_START_OCCULT:
                    break;

                case MSG_STOP_OCCULT:
                    break;

                case MSG_GETSTATUS:
                case MSG_SYNC:
                    MTDlnaApi.getInstance().privateSetOccult(getUUID(), "sync:3200", null);
                    break;

                default:
                    Log.e(TAG, "Unsupported command");
                    break;
            }
        }
    }

    /**
     * A value of -1 means no data. Lost packets and queue size keep the highest value since the
     * last reset. Example: reports of 14 then 11 leave mQueueSize at 14.
     */
    private ARTStatusInfoCallback mARTInfoCallback = new ARTStatusInfoCallback() {
        @Override
        public void onSucceed(ARTStatusInfo artStatusInfo) {
            LogEx.d(TAG, "art status info callback: lost:" + artStatusInfo.lostPackets
            + " queueSize:" + artStatusInfo.queueSize);
            if (artStatusInfo.lostPackets != -1 && artStatusInfo.lostPackets > mLostPackets) {
                mLostPackets = artStatusInfo.lostPackets;
            }
            if (artStatusInfo.queueSize != -1 && artStatusInfo.queueSize > mQueueSize) {
                mQueueSize = artStatusInfo.queueSize;
            }
            // The target length is replaced only when data is available.
            if (artStatusInfo.queueLength != -1) {
                mQueueLength = artStatusInfo.queueLength;
            }
        }
    };

    private Runnable mOccultHeartBeats = new Runnable() {
        @Override
        public void run() {
            LogEx.d(TAG, "Occult HeartBeats");
            mUIHandler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * The support flag is true only for the exact string "true"; in every case pending
     * network-thread messages are cleared.
     */
    private DevInfocallback mSystemInfoCallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(DevSystemInfo info) {
            String occultStatus = info.getOccultStatus();
            mIsSupportOccult = info.getOccultStatus().equals("true") ? true : false;
            Log.d(TAG, "occultStatus=" + occultStatus + ",isSupportOccult=" + mIsSupportOccult);
            if (!mIsSupportOccult) {
                mOccultHandler.removeCallbacksAndMessages(null);
            }
            mOccultHandler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * Parses the JSON payload and treats data.status "started" as started. Like the play-status
     * path, it starts playback and notifies the listener only on a change, on the main thread.
     */
    private DlnaStrCallback mDlnaStatusCallback = new DlnaStrCallback() {
        @Override
        public void onSucceed(String serverId, final String callbackDataAsString) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject response = new JSONObject(callbackDataAsString);
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            String status = data.optString("status", "");
                            Log.e(TAG, "occult status callback:" + status);
                            boolean isStarted = status.equals("started");
                            if (isStarted != mIsStarted) {
                                if (isStarted) {
                                    startPlayback();
                                }
                                if (mConnectListener != null) {
                                    mConnectListener.onConnectivityChanged(isStarted);
                                }
                                Log.e(TAG, "mIsStarted :" + isStarted);
                                mIsStarted = isStarted;
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed payload is only logged and leaves mIsStarted unchanged.
                        Log.d(TAG, "getOccultStatus: fail to parse json,errMsg=" + e.getMessage());
                    }
                }
            }, 0);
        }

        @Override
        public void onFail(String serverId, final int err) {
            Log.d(TAG, "occult status callback onFail errCode:" + err + "isStarted:" + mIsStarted);
        }
    };
}
