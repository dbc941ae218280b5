/*
 * Tracks a single app-update check through a five-state machine and reports each state change to
 * registered listeners. checkUpdate resets to IDLE, moves to CHECKING and sends an mtop request
 * with device and app version fields. The mtop listener then moves to UPDATE_AVAILABLE and stores
 * the info when the server version is above the installed version code; otherwise it moves to
 * NO_UPDATE, or to FAILED on error. Every state change notifies all listeners. A listener
 * registered later is replayed the current state at once. Helper methods locate the cached APK,
 * check it against the expected MD5, and decide from a saved timestamp whether to show the prompt
 * today.
 */
package com.yunos.tvhelper.ui.trunk.update.biz;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.share.util.FileUtils;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateResp;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;

public class UpdateChecker {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The one shared instance, null until createInst or getInst runs and again after freeInstIf.
     */
    private static UpdateChecker mInst;

    /**
     * Listeners in registration order; registering the same listener twice fails an assertion.
     */
    private LinkedList<UiTrunkDef.IUpdateCheckerListener> mListeners = new LinkedList<>();
    /**
     * mUpdateInfo is set only on the way into UPDATE_AVAILABLE and is cleared whenever the state
     * returns to IDLE.
     */
    private UpdaterStat mStat = UpdaterStat.IDLE;
    private UiTrunkDef.AppUpdateInfo mUpdateInfo;

    public static void createInst() {
        // A second createInst while an instance exists fails this assertion, so callers that are
        // unsure should use getInst.
        AssertEx.logic(null == mInst);
        mInst = new UpdateChecker();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final UpdateChecker t = mInst;
            // The static field is cleared before teardown, so haveInst already reports false while
            // closeObj runs.
            mInst = null;
            t.closeObj();
        }
    }

    public static UpdateChecker getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private UpdateChecker() {
    }

    private void closeObj() {
        // Cancels any request still in flight and resets the state before the leftover listeners
        // are checked.
        cancelCheckIf();

        // Any listener still registered here is logged, dropped, and reported as a logic error.
        if (!mListeners.isEmpty()) {
            for (UiTrunkDef.IUpdateCheckerListener item : mListeners) {
                LogEx.e(tag(), "remain item: " + item);
            }
            mListeners.clear();
            AssertEx.logic("should unregister all update listener", false);
        }
    }

    public void registerUpdateListener(UiTrunkDef.IUpdateCheckerListener l) {
        AssertEx.logic(null != l);
        AssertEx.logic("duplicated register", !mListeners.contains(l));
        mListeners.add(l);
        // Replays the current state so a late listener catches up; nothing is delivered while
        // IDLE.
        notifyOneListener(l);
    }

    public void unregisterUpdateListenerIf(UiTrunkDef.IUpdateCheckerListener l) {
        AssertEx.logic(null != l);
        // Removing a listener that was never registered does nothing.
        mListeners.remove(l);
    }

    public void checkUpdate() {
        LogEx.i(tag(), "hit");
        // A check already running, or a finished result, is discarded first, so the IDLE assertion
        // below holds even on repeat calls.
        cancelCheckIf();

        AssertEx.logic(mStat == UpdaterStat.IDLE);
        mStat = UpdaterStat.CHECKING;
        // Listeners get onStartChecking before the request is sent.
        notifyListeners();

        final MtopAppUpdateReq req = new MtopAppUpdateReq();
        req.systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        req.uuid = SupportApiBu.api().taid().getTaid();
        req.code = "motou_quick";
        req.versionCode = LegoApp.verCode();
        req.versionName = LegoApp.verName();
        req.channelId = 0L;
        req.appVersion = LegoApp.verName();
        req.os = "android";
        req.modelName = "";
        LogEx.w(tag(), "mobile phone uuid=" + req.uuid + ",utdid=" + SupportApiBu.api().taid().getRawTaid());

        // The reply arrives through mMtopListener, the same object cancelCheckIf passes when it
        // cancels.
        SupportApiBu.api().mtop().sendReq(req, MtopAppUpdateResp.class, mMtopListener);
    }

    public boolean isUpdateAvailable() {
        return UpdaterStat.UPDATE_AVAILABLE == mStat;
    }

    /**
     * Returns false only when an update is available and the file at the download path exists with
     * an MD5 equal to the expected one, ignoring case; every other case, including no update,
     * returns true.
     */
    public boolean needDownload() {
        if (isUpdateAvailable()) {
            String localFilePath = getDownloadFilePath();

            if (!TextUtils.isEmpty(localFilePath)) {
                File localFile = new File(localFilePath);
                if (localFile.exists()) {
                    String md5 = FileUtils.md5(localFile);
                    if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(mUpdateInfo.md5)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Uses the external cache dir if it exists and is readable and writable, otherwise the
     * internal cache dir; returns null if neither qualifies, and otherwise always the same fixed
     * file name inside it.
     */
    public String getDownloadFilePath() {
        String updateCacheDir = null;

        File cacheDir = LegoApp.ctx().getExternalCacheDir();
        boolean isDirAvail = null != cacheDir && cacheDir.exists() && cacheDir.canRead() && cacheDir.canWrite();
        if (isDirAvail) {
            updateCacheDir = cacheDir.getAbsolutePath();
        } else {
            cacheDir = LegoApp.ctx().getCacheDir();
            isDirAvail = null != cacheDir && cacheDir.exists() && cacheDir.canRead() && cacheDir.canWrite();

            if (isDirAvail) {
                updateCacheDir = cacheDir.getAbsolutePath();
            }
        }

        String ret = null;
        if (StrUtil.isValidStr(updateCacheDir)) {
            // premise: update cache dir exist
            ret = updateCacheDir + File.separatorChar + "tvhelper_update.apk";
            LogEx.w(tag(), "download path: " + ret);
        }

        return ret;
    }

    @NonNull
    public UiTrunkDef.AppUpdateInfo getUpdateInfo() {
        // Valid only in UPDATE_AVAILABLE; in any other state the assertions fail.
        AssertEx.logic(UpdaterStat.UPDATE_AVAILABLE == mStat);
        AssertEx.logic(null != mUpdateInfo);
        return mUpdateInfo;
    }

    public String determineUpdatePromptTitle() {
        String verName = "";
        if (null != getUpdateInfo() && null != getUpdateInfo().verName) {
            verName = getUpdateInfo().verName;
        }

        // A version name ending in "beta" in any case, such as "2.1.0-Beta", selects the beta
        // title.
        boolean isBeta = verName.toLowerCase().endsWith("beta");
        return LegoApp.ctx().getString(
                isBeta ? R.string.update_title_beta : R.string.update_title);
    }

    public void saveLastUpdateTime() {
        // The time is saved only while update info is held.
        if (null != mUpdateInfo) {
            SharedPreferenceUtils.apply(LAST_UPDATE_TIME, System.currentTimeMillis());
        }
    }

    public long getLastUpdateTime() {
        // 0 means no time has been saved.
        return SharedPreferenceUtils.getLong(LAST_UPDATE_TIME, 0);
    }

    /**
     * With no saved time, this shows whenever an update is available. Otherwise both times are
     * truncated to the day: a time saved yesterday at 23:59 is before today, so the dialog shows,
     * while one saved earlier today is the same day and hides it. The server version must also
     * exceed the installed one.
     */
    public boolean shouldShowUpdateDialog() {
        boolean ret = isUpdateAvailable();
        if (ret && getLastUpdateTime() > 0) {
            Date lastUpdate = DateUtil.truncatToDay(new Date(getLastUpdateTime()));
            Date today = DateUtil.truncatToDay(new Date());
            if (null != today && null != lastUpdate) {
                ret = today.after(lastUpdate) && mUpdateInfo.ver > LegoApp.verCode();
            }
        }
        return ret;
    }

    private void cancelCheckIf() {
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        mStat = UpdaterStat.IDLE;
        mUpdateInfo = null;
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener may unregister itself from inside a callback.
        Object[] array = mListeners.toArray();

        for (Object item : array) {
            UiTrunkDef.IUpdateCheckerListener l = (UiTrunkDef.IUpdateCheckerListener) item;
            notifyOneListener(l);
        }
    }

    private void notifyOneListener(UiTrunkDef.IUpdateCheckerListener l) {
        AssertEx.logic(null != l);

        if (UpdaterStat.IDLE == mStat) {
            // do not notify
        } else if (UpdaterStat.CHECKING == mStat) {
            l.onStartChecking();
        } else if (UpdaterStat.UPDATE_AVAILABLE == mStat) {
            AssertEx.logic(null != mUpdateInfo);
            l.onUpdateAvailable();
        } else if (UpdaterStat.NO_UPDATE == mStat) {
            l.onNoUpdate();
        } else if (UpdaterStat.FAILED == mStat) {
            l.onCheckFailed();
        } else {
            AssertEx.logic(false);
        }
    }

    private MtopPublic.IMtopListener<MtopAppUpdateResp> mMtopListener
            = new MtopPublic.IMtopListener<MtopAppUpdateResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopAppUpdateResp resp
                , MtopPublic.MtopDataSource ds) {
            AssertEx.logic(UpdaterStat.CHECKING == mStat);
            AssertEx.logic(null == mUpdateInfo);

            // With an installed version code of 120, a reply version of 121 gives
            // UPDATE_AVAILABLE; 120 or lower gives NO_UPDATE.
            if (resp.version > LegoApp.verCode()) { // maybe response version code is less than current version code
                mStat = UpdaterStat.UPDATE_AVAILABLE;
                mUpdateInfo = new UiTrunkDef.AppUpdateInfo(resp);
                LogEx.i(tag(), "have update info: " + mUpdateInfo);
            } else {
                mStat = UpdaterStat.NO_UPDATE;
                LogEx.i(tag(), "no update info");
            }

            notifyListeners();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.e(tag(), "hit, err: " + err);
            AssertEx.logic(UpdaterStat.CHECKING == mStat);
            AssertEx.logic(null == mUpdateInfo);
            // On failure mUpdateInfo stays null, so getUpdateInfo must not be called in this
            // state.
            mStat = UpdaterStat.FAILED;
            notifyListeners();
        }
    };

    private static enum UpdaterStat {
        IDLE
        , CHECKING
        , UPDATE_AVAILABLE
        , NO_UPDATE
        , FAILED
    }

    /**
     * SharedPreferences key for the time written by saveLastUpdateTime.
     */
    public static final String LAST_UPDATE_TIME = "last_update_time";
}
