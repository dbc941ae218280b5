/*
 * Turns touches on a round control pad into key commands for the connected device and keeps the
 * pad's center icon in step with a small play-state machine. The touch listener maps each touch
 * point to one of five zones and acts only when the zone changes. The center zone runs handlePlay,
 * and the four edge zones go through onDirectionBtnClick, which sends one key and can schedule
 * repeats while the finger stays down. setState chooses the center icons that setControlPress
 * later reuses, and it toggles screen capture on the fragment. All key traffic leaves through
 * sendKeyClick on the shared device bridge.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.play.VideoInfo;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.share.util.ToastUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;

public class PlayStateManager {
    private static final String TAG = "PlayStateManager";
    private static final double bigDiamRatio = 1.0d;
    /**
     * Radius of the center zone as a fraction of half the pad width; bigDiamRatio of 1.0 makes the
     * outer ring reach the left and right edges of the pad.
     */
    private static final double smallDiamRatio = 0.47154471278190613d;
    private static final int VOLUME_INCREMENT = 5;
    private static final boolean MOCK_LONG_CLICK = true;

    public enum State {
        IDLE,
        PLAYING,
        PAUSE,
        COMPLETE,
        STOP
    }

    private ControlFragmentNew mFragment;
    private boolean mLongPressed = false;
    private int mLongClickCount = 0;
    /**
     * Main-looper handler that only carries the long-press repeat runnable; onDirectionBtnClick
     * clears it on every zone change.
     */
    private Handler mLongClickHandler = new Handler(Looper.getMainLooper());
    private Handler mSeekHandler = new Handler(Looper.getMainLooper());
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    /**
     * Starts out null, so the constructor's setState(IDLE) is not rejected as a repeat of the
     * current state.
     */
    private State mState;
    /**
     * Normal and pressed center icons for the current state; setState writes them and
     * setControlPress reads them, so a pressed center shows the pressed variant of whatever icon
     * the state chose.
     */
    private int centerRes = R.drawable.vc_play;
    private int centerPressRes = R.drawable.vc_play_press;
    private boolean mIsInMiracast;

    /**
     * The listener is attached before the first setState, which needs mControlCenter and
     * enableScreenCapture on the fragment to be ready.
     */
    public PlayStateManager(ControlFragmentNew fragment) {
        mFragment = fragment;
        mFragment.mControlWrapper.setOnTouchListener(mControlWrapperTouchListener);
        setState(State.IDLE);
    }

    /**
     * Returns false without touching the UI for null or for the state already held, so callers can
     * tell whether anything changed; otherwise it updates the icons and screen-capture flag and
     * returns true.
     */
    public boolean setState(State state) {
        if (state == null) {
            return false;
        }

        if (state == mState) {
            return false;
        }

        mState = state;

        switch (state) {
            case IDLE :
                centerRes = R.drawable.vc_play;
                centerPressRes = R.drawable.vc_play_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case PLAYING:
                centerRes = R.drawable.vc_pause;
                centerPressRes = R.drawable.vc_pause_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case PAUSE:
                centerRes = R.drawable.vc_play;
                centerPressRes = R.drawable.vc_play_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case COMPLETE:
                centerRes = R.drawable.vc_replay;
                centerPressRes = R.drawable.vc_replay_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case STOP:
                centerRes = R.drawable.vc_play;
                centerPressRes = R.drawable.vc_play_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
        }

        // Screen capture is enabled only while something is playing or paused, and disabled for
        // IDLE, STOP and COMPLETE.
        switch (state) {
            case IDLE:
            case STOP:
            case COMPLETE:
                setCancelEnable(false);
                break;
            case PLAYING:
            case PAUSE:
                setCancelEnable(true);
                break;
        }

        return true;
    }

    /**
     * COMPLETE and PAUSE count as not idle here; only STOP and IDLE do.
     */
    public boolean isIdel() {
        return mState == State.STOP || mState == State.IDLE;
    }

    public void setMiracast(boolean miracast) {
        mIsInMiracast = miracast;
    }

    private void setCancelEnable(boolean enable) {
        mFragment.enableScreenCapture(enable);
    }

    View.OnTouchListener mControlWrapperTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Zones are measured from the view's center, with the horizontal half-width as the
            // scale; for a 400x400 pad the outer radius is 200 and the center radius is about
            // 94.3.
            int width = mFragment.mControlWrapper.getWidth();
            int height = mFragment.mControlWrapper.getHeight();
            double radius = (double) width / 2;
            double centerY = (double) height / 2;
            double bigDiam = (double) width / 2 * bigDiamRatio;
            double smallDiam = (double) width / 2 * smallDiamRatio;
            // The Y difference is taken as center minus touch, so a positive difY means the finger
            // is above the center, because screen Y grows downward.
            double dist = Math.sqrt(Math.pow(event.getX() - radius, 2) + Math.pow(centerY - event.getY(),2));
            double difX = event.getX() - radius;
            double difY = centerY - event.getY();
            ControlBtn curBtn;

            if (dist <= smallDiam) {
                curBtn = ControlBtn.CENTER;
            } else if (dist <= bigDiam) {
                // The ring is split along the diagonals; for example a touch at (300, 200) on a
                // 400x400 pad gives difX 100, difY 0 and dist 100, so it is RIGHT, and an exact
                // diagonal tie goes to UP or DOWN.
                if (Math.abs(difX) > Math.abs(difY)) {
                    if (difX > 0) {
                        curBtn = ControlBtn.RIGHT;
                    } else {
                        curBtn = ControlBtn.LEFT;
                    }
                } else {
                    if (difY > 0) {
                        curBtn = ControlBtn.UP;
                    } else {
                        curBtn = ControlBtn.DOWN;
                    }
                }
            } else {
                curBtn = ControlBtn.NULL;
            }
            // Lifting the finger or cancelling the gesture always releases the button, wherever the finger was.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                curBtn = ControlBtn.NULL;
            }
            // Work happens only on a zone change, so MOVE events inside one zone send nothing
            // more, while sliding from LEFT to RIGHT fires RIGHT at once.
            if (lastBtn != curBtn) {
                setControlPress(curBtn);
                if (curBtn != null) {
                    LogEx.i(TAG, "ControlBtnClick:" + curBtn);
                    if (curBtn != ControlBtn.NULL) {
                        // For center, left and right, tryShowMiracastTip gets the first say; when
                        // it returns true the press is not dispatched, while up and down are never
                        // checked.
                        boolean needCheck = (curBtn == ControlBtn.CENTER || curBtn == ControlBtn.LEFT || curBtn == ControlBtn.RIGHT);
                        if (!needCheck || !MiracastManager.getInstance().tryShowMiracastTip(IBKey.ENTER))
                        if (curBtn == ControlBtn.CENTER) {
                            handlePlay();
                        } else {
                            onDirectionBtnClick(curBtn, true);
                        }
                    } else if (curBtn != ControlBtn.CENTER) {
                        onDirectionBtnClick(curBtn, false);
                    }
                }

                // Remembered for the next event's comparison, so the same zone is not reported
                // twice in a row.
                lastBtn = curBtn;
            }
            return true;
        }
    };

    private ControlBtn lastBtn = ControlBtn.NULL;

    enum ControlBtn {
        NULL,
        LEFT,
        RIGHT,
        UP,
        DOWN,
        CENTER
    }

    /**
     * Only one direction highlight is shown at a time, and the center shows its pressed icon only
     * for CENTER, so every change of zone resets the other image.
     */
    private void setControlPress(ControlBtn btn) {
        switch (btn) {
            case UP:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_up);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case DOWN:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_down);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case LEFT:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_left);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case RIGHT:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_right);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case CENTER:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_normal);
                mFragment.mControlCenter.setImageResource(centerPressRes);
                break;
            case NULL:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_normal);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the first key at once; repeats are set up only when the bridge supports click events,
     * otherwise one press sends exactly one key.
     */
    private void onDirectionBtnClick(final ControlBtn btn, boolean down) {
        LogEx.i(TAG, "onControlBtnClick:" + btn + " down:" + down);
        handleDirectionBtnClick(btn);
        if (mDeviceBridge.supportClickEvent()) {
            // 按住不放时延迟后重复发送点击，间隔随次数递减
            mLongPressed = down;
            mLongClickCount = 0;
            // Dropping all queued callbacks keeps at most one repeat chain alive, so a new zone or
            // a release cancels the previous zone's repeats.
            mLongClickHandler.removeCallbacksAndMessages(null);
            mLongClickHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mLongPressed) {
                        return;
                    }
                    mLongClickCount++;
                    LogEx.i(TAG, "onControlBtnClick:" + btn + " mLongClickCount:" + mLongClickCount);
                    handleDirectionBtnClick(btn);
                    // The count rises before this check, so holding for 800 ms gives repeat 1;
                    // repeats 1 to 5 are then spaced 300 ms, 6 to 10 are 150 ms and later ones 100
                    // ms apart, with repeat 6 arriving at 2300 ms.
                    if (mLongClickCount > 10) {
                        mLongClickHandler.postDelayed(this, 100);
                    } else if (mLongClickCount > 5) {
                        mLongClickHandler.postDelayed(this, 150);
                    } else {
                        mLongClickHandler.postDelayed(this, 300);
                    }
                }
            }, 800);
        }
    }

    /**
     * CENTER and NULL fall through with no action; up and down map to volume keys and left and
     * right to the left and right keys.
     */
    private void handleDirectionBtnClick(ControlBtn btn) {
        switch (btn) {
            case UP:
                volumeUpClick();
                break;
            case DOWN:
                volumeDownClick();
                break;
            case LEFT:
                doLeftClick();
                break;
            case RIGHT:
                doRightClick();
                break;
        }
    }

    public void volumeUpClick() {
        sendKeyClick(IBKey.VOLUP);
    }

    public void volumeDownClick() {
        sendKeyClick(IBKey.VOLDOWN);
    }

    private void doLeftClick() {
        VideoInfo curVideo = mFragment.getCurrentVideoInfo();
        // The left key is refused with a toast only when DLNA is playing and the current video is
        // marked isYouku with an empty vid; any other case sends the key.
        if (mFragment.isDlnaPlaying() && curVideo != null && curVideo.isYouku && TextUtils.isEmpty(curVideo.vid)) {
            ToastUtils.toastShort(R.string.not_support_operation_for_live);
            return;
        }

        sendKeyClick(IBKey.LEFT);
    }

    private void doRightClick() {
        VideoInfo curVideo = mFragment.getCurrentVideoInfo();
        if (mFragment.isDlnaPlaying() && curVideo != null && curVideo.isYouku && TextUtils.isEmpty(curVideo.vid)) {
            ToastUtils.toastShort(R.string.not_support_operation_for_live);
            return;
        }

        sendKeyClick(IBKey.RIGHT);
    }

    /**
     * Needs a current video; a video marked isYouku with an empty vid is refused in every mode,
     * unlike the left and right keys, which check it only during DLNA playback.
     */
    public void handlePlay() {
        if (mFragment.getCurrentVideoInfo() == null) {
            LogEx.w(TAG, "handlePlay, getCurrentVideoInfo null");
            ToastUtils.toastShort(R.string.empty_current_video_tip);
            return;
        }
        VideoInfo curVideo = mFragment.getCurrentVideoInfo();
        if (curVideo.isYouku && TextUtils.isEmpty(curVideo.vid)) {
            ToastUtils.toastShort(R.string.not_support_operation_for_live);
            return;
        }
        // During DLNA playback ENTER toggles between PLAYING and PAUSE only when the send reports
        // success; from IDLE, STOP or COMPLETE the state stays as it is.
        if (mFragment.isDlnaPlaying()) {
            if (sendKeyClick(IBKey.ENTER)) {
                if (mState == State.PLAYING) {
                    setState(State.PAUSE);
                } else if (mState == State.PAUSE) {
                    setState(State.PLAYING);
                }
            }
            LogEx.w(TAG, "handlePlay, Dlna is playing, pause");
        } else {
            LogEx.i(TAG, "handlePlay, mState " +mState);
            // Outside DLNA a second center press while PLAYING only moves the state to IDLE here;
            // from any other state a projection to the last used device is started, and the state
            // becomes PLAYING only if startProj returns true.
            if (mState == State.PLAYING) {
                setState(State.IDLE);
            } else {
                if (PlayController.getInstance().startProj(DevProject.DevProjScene.LASTUSEDEV)) {
                    setState(State.PLAYING);
                }
            }

        }
    }

    public State getState() {
        return mState;
    }

    /**
     * With click support the bridge's click result is returned; otherwise a key-down then a key-up
     * is sent and true is always returned, so callers cannot see a failed send on that path.
     */
    private boolean sendKeyClick(IBKey key) {
        if (mDeviceBridge.supportClickEvent()) {
            return mDeviceBridge.sendClickEventIf(key);
        } else {
            mDeviceBridge.sendKeyEventIf(key, true);
            mDeviceBridge.sendKeyEventIf(key, false);
            return true;
        }
    }
}
