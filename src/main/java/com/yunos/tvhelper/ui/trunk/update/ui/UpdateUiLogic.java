/*
 * Runs the in-app update flow for one activity: a confirm dialog, an optional warning when the
 * connection is mobile data, a storage permission request, an HTTP download with a progress
 * dialog, MD5 verification, and finally handing the APK to the system installer. Progress moves
 * through the Stat enum, and each listener and handler message first checks the state it expects,
 * so clicks or messages that arrive late are ignored. The download runs in the OkHttp callback and
 * reports to the dialog only through mProgressHandler messages. reset() ends the flow from any
 * state.
 */
package com.yunos.tvhelper.ui.trunk.update.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.dialog.AppProgressDialog;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.JsonUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.PropUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class UpdateUiLogic {

    /**
     * Owning activity, used to build dialogs and request permissions; reset() sets it to null, so
     * the flow cannot run again through this instance.
     */
    private BaseActivity mCaller;
    private Handler mProgressHandler;
    private AppDialog mConfirmUpdateDlg;
    private AppDialog mConfirm3gDlg;
    private AppProgressDialog mProgressDlg;
    /**
     * -1 means the confirm dialog keeps its default negative text, because start() applies only
     * positive ids.
     */
    private int mNegativeTextResId;
    private Stat mStat;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Written by determineDownloadFilePath() in the download callback and read by installApk()
     * when the completion message is handled.
     */
    private String mDownloadPath;
    private ShowUpdateInfo mShowUpdateInfo;

    private final static String SP_KEY_SHOWUPDATEINFO = "show_update_info";

    /**
     * Measured in seconds: 10 * 60 = 600, so a non-forced prompt shows at most once per ten
     * minutes.
     */
    private final static int SHOW_UPDATE_INFO_DURATION = 10 * 60;

    /**
     * Message codes 1, 2 and 3 carry progress, success and failure from the download callback to
     * DownloadProgressHandler.
     */
    private final static int MSG_WHAT_DOWNLOAD_PROG = 1;
    private final static int MSG_WHAT_DOWNLOAD_COMPLETE = MSG_WHAT_DOWNLOAD_PROG + 1;
    private final static int MSG_WHAT_DOWNLOAD_ERR = MSG_WHAT_DOWNLOAD_COMPLETE + 1;

    public UpdateUiLogic(BaseActivity caller) {
        AssertEx.logic(null != caller);
        mNegativeTextResId = -1;
        mStat = Stat.IDLE;
        // A Handler built without a Looper binds to the constructing thread's looper, so dialog
        // updates run on that thread and not in the download callback.
        mProgressHandler = new DownloadProgressHandler(this);
        mCaller = caller;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public void closeObj() {
        reset();
    }

    /**
     * State is set to IDLE only in the constructor, so each instance can pass this assertion once.
     * If the prompt is skipped, the state stays IDLE and no dialog is shown.
     */
    public void start(boolean force) {
        AssertEx.logic(checkStat(Stat.IDLE));
        LogEx.i(tag(), "hit");
        loadShowUpdateInfo();
        // With force set, the || short-circuits, so needShowUpdateNow() is not called and the show
        // time is not recorded.
        if (force || needShowUpdateNow()) {
            AssertEx.logic(null == mConfirmUpdateDlg);
            Resources res = mCaller.getResources();
            mConfirmUpdateDlg = new AppDialog(mCaller);
            mConfirmUpdateDlg.setTitle(UpdateChecker.getInst().determineUpdatePromptTitle());
            String msg = UpdateChecker.getInst().getUpdateInfo().intro;
            // An update with an empty intro falls back to the generic update message.
            if (TextUtils.isEmpty(msg)) {
                msg = res.getString(R.string.update_message);
            }

            mConfirmUpdateDlg.setMessage(msg);
            mConfirmUpdateDlg.setPositiveText(R.string.update_ok);
            mConfirmUpdateDlg.setPositiveTextColor(res.getColor(R.color.app_highlight_color));
            mConfirmUpdateDlg.setPositiveListener(mUpdateConfirmListener);
            if (mNegativeTextResId > 0) {
                mConfirmUpdateDlg.setNegativeText(mNegativeTextResId);
            }
            mConfirmUpdateDlg.setNegativeTextColor(res.getColor(R.color.app_dialog_btn_text_color));
            mConfirmUpdateDlg.setNegativeListener(mUpdateConfirmListener);
            mConfirmUpdateDlg.setOnCancelListener(mOnCancelListener);
            mConfirmUpdateDlg.show();
            setStat(Stat.CONFIRM_UPDATE);
            sendUtEvt("show_dlg");
        }
    }

    public void setNegativeText(int resId) {
        mNegativeTextResId = resId;
    }

    public void setDismissListener(DialogInterface.OnDismissListener l) {
        mOnDismissListener = l;
    }

    private final View.OnClickListener mNetworkConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores clicks once reset() or another path has moved the state away from
            // CONFIRM_3G.
            if (!checkStat(Stat.CONFIRM_3G)) {
                return;
            }

            final int id = v.getId();
            if (R.id.app_dialog_ok == id) {
                // startDownload() runs before the dialog is dismissed. The state stays CONFIRM_3G
                // until the permission callback moves it to DOWNLOAD.
                startDownload();
                if (null != mConfirm3gDlg) {
                    mConfirm3gDlg.dismiss();
                }
            } else if (R.id.app_dialog_cancel == id) {
                reset();
            }

        }

    };

    /**
     * Static nested class that holds the owner explicitly. Its messages come from the download
     * callback and are applied to the progress dialog.
     */
    private final static class DownloadProgressHandler extends Handler {

        private UpdateUiLogic mThis;

        DownloadProgressHandler(UpdateUiLogic thiz) {
            mThis = thiz;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After reset() the state is FINISHED, so any progress or result message still queued
            // is dropped.
            if (!mThis.checkStat(Stat.DOWNLOAD)) {
                return;
            }

            if (MSG_WHAT_DOWNLOAD_PROG == msg.what) {
                // arg1 is the body's content length and arg2 is the bytes read so far. Both are
                // resent with every chunk.
                mThis.mProgressDlg.setMax(msg.arg1);
                mThis.mProgressDlg.setProgress(msg.arg2);
            } else if (MSG_WHAT_DOWNLOAD_COMPLETE == msg.what) {
                // An IllegalArgumentException from dismiss() is only logged, so the toast and the
                // install attempt still go ahead.
                try {
                    mThis.mProgressDlg.dismiss();
                } catch (IllegalArgumentException e) {
                    LogEx.w("", "dismiss dlg exception: " + e.toString());
                }
                Toast.makeText(LegoApp.ctx(),
                    LegoApp.ctx().getString(R.string.update_download_complete), Toast.LENGTH_SHORT).show();
                try {
                    installApk();
                } catch (Throwable t) {

                }

                mThis.sendUtEvt("install_apk");
            } else if (MSG_WHAT_DOWNLOAD_ERR == msg.what) {
                // On failure the state is left at DOWNLOAD and reset() is not called. Only the
                // dismiss listener is told, with a null dialog.
                mThis.mProgressDlg.dismiss();
                Toast.makeText(LegoApp.ctx(),
                    LegoApp.ctx().getString(R.string.update_download_failed), Toast.LENGTH_SHORT).show();
                if (null != mThis.mOnDismissListener) {
                    mThis.mOnDismissListener.onDismiss(null);
                }
                mThis.sendUtEvt("download_err");
            } else {
                AssertEx.logic("invalid msg: " + msg.what, false);
            }
        }

        @SuppressLint("SetWorldReadable")
        private void installApk() {
            // Relies on mDownloadPath already being set by the download callback, because
            // getDownloadFilePath() asserts it is non-empty.
            File file = new File(mThis.getDownloadFilePath());
            if (file.exists()) {
                // Readable by everyone, writable by the owner only, not executable, so that an
                // installer outside this app can read the file.
                file.setReadable(true, false);
                file.setWritable(true, true);
                file.setExecutable(false);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android N on, the APK is exposed through a content Uri from the
                // FileProvider whose authority is the package name plus ".update.fileProvider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri apkUri = FileProvider.getUriForFile(
                            LegoApp.ctx(),
                            LegoApp.ctx().getPackageName() + ".update.fileProvider",
                            file);
                    // Each activity that resolves the install intent gets read access to the Uri,
                    // granted by package name.
                    List<ResolveInfo> resolveLists = LegoApp.ctx().getPackageManager().queryIntentActivities(
                            install, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveLists != null) {
                        Iterator<ResolveInfo> it = resolveLists.iterator();
                        if (it != null) {
                            while (it.hasNext()) {
                                ResolveInfo tmpInfo = it.next();
                                LegoApp.ctx().grantUriPermission(tmpInfo.activityInfo.packageName, apkUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    }
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");

                    // From API 26 on, if this app may not request package installs, the
                    // unknown-sources settings screen opens. The install intent below is still
                    // started afterwards.
                    if (Build.VERSION.SDK_INT >= 26
                            && !LegoApp.ctx().getPackageManager().canRequestPackageInstalls()) {
                        startInstallPermissionSettingActivity(LegoApp.ctx());
                    }

                } else {
                    // Before N, a file Uri is used, with the MIME type that MimeTypeMap gives for
                    // the "apk" extension.
                    install.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
                }

                try {
                    // If no activity can take the intent, the failure is logged and the dismiss
                    // listener is notified.
                    LegoApp.ctx().startActivity(install);
                } catch (Exception e) {
                    if (null != mThis.mOnDismissListener) {
                        mThis.mOnDismissListener.onDismiss(null);
                    }
                    LogEx.e("", "install apk failed: " + e.toString());
                }
            } else {
                Toast.makeText(LegoApp.ctx(),
                        LegoApp.ctx().getString(R.string.update_install_openfailed), Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * NEW_TASK is required because the call is made from the application context and not from
         * an activity.
         */
        private void startInstallPermissionSettingActivity(Context context) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    };

    /**
     * Handles both buttons of the confirm dialog: OK moves on toward the download and Cancel ends
     * the flow.
     */
    private final View.OnClickListener mUpdateConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (R.id.app_dialog_ok == id) {
                // On mobile data a second, non-cancelable dialog asks for confirmation first. On
                // any other connection the download starts at once.
                if (checkStat(Stat.CONFIRM_UPDATE)) {
                    if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.MOBILE) {
                        Resources res = mCaller.getResources();
                        mConfirm3gDlg = new AppDialog(mCaller);
                        mConfirm3gDlg.setTitle(R.string.update_title);
                        mConfirm3gDlg.setMessage(R.string.update_use_3g);
                        mConfirm3gDlg.setPositiveText(R.string.update_ok);
                        mConfirm3gDlg.setPositiveTextColor(res.getColor(R.color.app_highlight_color));
                        mConfirm3gDlg.setPositiveListener(mNetworkConfirmListener);
                        mConfirm3gDlg.setNegativeText(R.string.update_delay);
                        mConfirm3gDlg.setNegativeListener(mNetworkConfirmListener);
                        mConfirm3gDlg.setNegativeTextColor(res.getColor(R.color.app_dialog_btn_text_color));
                        mConfirm3gDlg.setCancelable(false);
                        mConfirm3gDlg.show();
                        setStat(Stat.CONFIRM_3G);
                    } else {
                        startDownload();
                    }
                }

                // The confirm dialog is dismissed on OK in every branch, but the field is not
                // cleared, so reset() dismisses it again later.
                if (null != mConfirmUpdateDlg) {
                    mConfirmUpdateDlg.dismiss();
                }
            } else if (R.id.app_dialog_cancel == id) {
                // Only when the caller set the "next day" text does Cancel record the time through
                // UpdateChecker, which delays the next prompt.
                if (mNegativeTextResId == com.taobao.motou.share.R.string.update_next_day) {
                    UpdateChecker.getInst().saveLastUpdateTime();
                }
                reset();
            }

        }

    };

    private void startDownload() {
        LogEx.i(tag(), "hit");
        // The progress dialog and the HTTP request are started in
        // mStoragePermissionReq.onFinished, after the permission flow returns.
        mCaller.commitPermissionReq(mStoragePermissionReq);
        sendUtEvt("start_download");
    }

    /**
     * Ends the flow from any state. The state is set to FINISHED first, so that handlers and
     * listeners reached during the teardown see a state they reject.
     */
    private void reset() {
        LogEx.i(tag(), "hit");
        setStat(Stat.FINISHED);
        mCaller = null;
        mShowUpdateInfo = null;
        mNegativeTextResId = -1;
        if (null != mConfirmUpdateDlg) {
            mConfirmUpdateDlg.dismiss();
            mConfirmUpdateDlg = null;
        }

        if (null != mConfirm3gDlg) {
            mConfirm3gDlg.dismiss();
            mConfirm3gDlg = null;
        }

        if (null != mProgressDlg) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
        // Cancelling by callback makes isCanceling() true in the read loop, which stops the
        // download after at most one more chunk.
        OkHttp.getInst().cancel(mOkHttpCb);
        // Clears every queued message kind, so no progress, success or failure message is handled
        // after reset.
        mProgressHandler.removeMessages(MSG_WHAT_DOWNLOAD_PROG);
        mProgressHandler.removeMessages(MSG_WHAT_DOWNLOAD_COMPLETE);
        mProgressHandler.removeMessages(MSG_WHAT_DOWNLOAD_ERR);
        // The listener is called with null because the flow, not one dialog, is ending.
        if (null != mOnDismissListener) {
            mOnDismissListener.onDismiss(null);
        }
    }

    private final DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Compares by identity, so only a cancel of the confirm dialog while it is still
            // pending resets the flow.
            if (mConfirmUpdateDlg == dialog && checkStat(Stat.CONFIRM_UPDATE)) {
                reset();
            }
        }

    };

    private final View.OnClickListener mDlCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // The progress dialog is not cancelable, so its neutral button is the only way to stop
            // a running download.
            if (R.id.app_dialog_neutral == id) {
                if (checkStat(Stat.DOWNLOAD)) {
                    reset();
                }
            }
        }

    };

    private UiAppDef.IPermissionReq mStoragePermissionReq = new UiAppDef.IPermissionReq() {

        @Override
        public String getExpectedPermission() {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        @Override
        public void onFinished(BasePermissionActivity owner, boolean allGranted, Object... param) {
            LogEx.i(tag(), "hit, all granted: " + allGranted);
            // Asserts that no progress dialog exists yet, so this callback must run only once per
            // flow.
            AssertEx.logic(null == mProgressDlg);
            mProgressDlg = new AppProgressDialog(mCaller);
            mProgressDlg.setTitle(R.string.update_downloading);
            mProgressDlg.setNeutralText(R.string.update_cancel);
            mProgressDlg.setNeutralListener(mDlCancelListener);
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
            setStat(Stat.DOWNLOAD);
            OkHttp.getInst().request(
                    new Request.Builder().url(UpdateChecker.getInst().getUpdateInfo().url).build(),
                    mOkHttpCb, null);
        }

        @Override
        public String getPermissionDescription() {
            return mCaller.getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_update_storage);
        }

    };

    /**
     * Writes the response to the download path while hashing it, then sends exactly one completion
     * or error message to mProgressHandler.
     */
    private OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb mOkHttpCb = new OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb() {

        @Override
        public void onHttpResp(Request request, Response response, Object param) {
            boolean downloadOk = false;
            File file = null;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            // do/while(false) lets each break skip straight to the final message send, with
            // downloadOk deciding which message is sent.
            do {
                if (null == response) {
                    break;
                }

                try {

                    byte[] buf = new byte[4096];
                    long nTotalReadBytes = 0;
                    downloadOk = false;
                    file = null;
                    // May throw IOException, which the outer catch logs. The download then reports
                    // an error.
                    determineDownloadFilePath();
                    // If UpdateChecker says no download is needed, the attempt counts as a success
                    // with file left null. Nothing is deleted, and the file already at the path is
                    // installed.
                    if (!UpdateChecker.getInst().needDownload()) {
                        downloadOk = true;
                        break;
                    }

                    file = new File(getDownloadFilePath());

                    try {
                        // Any earlier file is deleted first, so the MD5 covers only bytes from
                        // this response.
                        if (file.exists()) {
                            file.delete();
                        }

                        // The same bytes go to both the file and the digest. For example, a
                        // 10000-byte body read as 4096, 4096 and 1808 bytes sends progress
                        // messages with 4096, 8192 and 10000.
                        MessageDigest digest = MessageDigest.getInstance("MD5");
                        fileOutputStream = new FileOutputStream(file);
                        inputStream = response.body().byteStream();
                        boolean cancelled = false;
                        while (true) {
                            int read = inputStream.read(buf);
                            if (read == -1)
                                break;
                            fileOutputStream.write(buf, 0, read);
                            digest.update(buf, 0, read);
                            nTotalReadBytes += read;
                            // The cancel check comes after the write, so a cancelled chunk is
                            // still on disk. The outer finally deletes it because downloadOk stays
                            // false.
                            if (OkHttp.getInst().getReqStat(this).isCanceling()) {
                                LogEx.e(tag(), "has been cancelled");
                                cancelled = true;
                                break;
                            }

                            Message progMsg = mProgressHandler.obtainMessage(MSG_WHAT_DOWNLOAD_PROG);
                            // The content length is cast to int for the message argument and sent
                            // as the dialog's maximum.
                            progMsg.arg1 = (int) response.body().contentLength();
                            progMsg.arg2 = (int) nTotalReadBytes;
                            mProgressHandler.sendMessage(progMsg);
                        }

                        // once the stream has ended, verify the hash over everything that was written
                        if (!cancelled) {
                            // The digest, converted by StrUtil.hex2String, is compared
                            // case-insensitively with the md5 given in the update info. A mismatch
                            // leaves downloadOk false.
                            String md5 = StrUtil.hex2String(digest.digest());
                            if (!md5.equalsIgnoreCase(UpdateChecker.getInst().getUpdateInfo().md5)) {
                                LogEx.e(tag(), "hash verify failed");
                            } else {
                                downloadOk = true;
                            }
                        }

                    } catch (IOException e) {
                        LogEx.w(tag(), "IOException: " + e.toString());
                    } catch (GeneralSecurityException e) {
                        LogEx.e(tag(), "GeneralSecurityException: " + e.toString());
                    } finally {
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                LogEx.w(tag(), "IOException while close input stream: " + e);
                            }
                        }
                        if (null != fileOutputStream) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                LogEx.w(tag(), "IOException while close file stream: " + e);
                            }
                        }

                    } // end of try
                } catch (IOException e) {
                    // Catches the IOException that determineDownloadFilePath() may throw.
                    LogEx.w(tag(), "IOException: " + e.toString());
                } finally {
                   // Removes a partial, cancelled or hash-failed file, so the install step can
                   // never pick it up.
                   if (!downloadOk && null != file) {
                        file.delete();
                    }
                }
            } while (false);

            mProgressHandler.sendEmptyMessage(downloadOk ? MSG_WHAT_DOWNLOAD_COMPLETE
                    : MSG_WHAT_DOWNLOAD_ERR);
        }

    };

    private void setStat(Stat stat) {
        // Logs only real transitions, so setting the same state twice is silent.
        if (mStat != stat) {
            LogEx.i(tag(), "old stat: " + mStat + ", new stat: " + stat);
            mStat = stat;
        }
    }

    /**
     * Logs a warning on a mismatch and returns false, so callers drop the event instead of
     * failing.
     */
    private boolean checkStat(Stat checked) {
        boolean ok = mStat == checked;
        if (!ok) {
            LogEx.w(tag(), "expected stat is " + checked + ", but current stat is "
                    + mStat);
        }
        return ok;
    }

    private void loadShowUpdateInfo() {
        AssertEx.logic(null == mShowUpdateInfo);
        // Reads the JSON stored under SP_KEY_SHOWUPDATEINFO. If the value is empty or cannot be
        // parsed, a fresh object with ticks 0 is used, so the first prompt always shows.
        String s = SpMgr.getInst().getString(SpMgr.getInst().versionSp(), SP_KEY_SHOWUPDATEINFO, "", false);
        mShowUpdateInfo= JsonUtil.safeParseObject(s, ShowUpdateInfo.class);
        if (null == mShowUpdateInfo) {
            mShowUpdateInfo= new ShowUpdateInfo();
        }

        LogEx.i(tag(), "show update info: " + mShowUpdateInfo);
    }

    /**
     * Returns true when at least SHOW_UPDATE_INFO_DURATION seconds have passed since the last
     * prompt, and records the current time when it does. Example: last shown 300000 ms ago gives
     * diff 300, which is below 600, so it returns false.
     */
    private boolean needShowUpdateNow() {
        AssertEx.logic(null != mShowUpdateInfo);
        boolean ok = true;
        long curTick = System.currentTimeMillis();
        long diff = (curTick - mShowUpdateInfo.mLastShowTicks) / 1000;
        LogEx.i(tag(), "duration after previous show: " + diff + " seconds");
        if (diff < SHOW_UPDATE_INFO_DURATION) {
            ok = false;
        }

        // Only a prompt that will show updates the saved time, so skipped checks never extend the
        // wait.
        if (ok) {
            mShowUpdateInfo.mLastShowTicks = curTick;
            SharedPreferences.Editor edit = SpMgr.getInst().newVersionSpEditor();
            SpMgr.getInst().putString(edit, SP_KEY_SHOWUPDATEINFO, JSON.toJSONString(mShowUpdateInfo), false);
            edit.apply();
        }

        return ok;
    }

    private void determineDownloadFilePath() throws IOException {
        mDownloadPath = UpdateChecker.getInst().getDownloadFilePath();
    }

    /**
     * Asserts a non-empty path, so determineDownloadFilePath() must have run first.
     */
    private String getDownloadFilePath() {
        AssertEx.logic(StrUtil.isValidStr(mDownloadPath));
        return mDownloadPath;
    }

    private void sendUtEvt(String args) {
        AssertEx.logic(StrUtil.isValidStr(args));
        UiTrunkDef.AppUpdateInfo info = UpdateChecker.getInst().getUpdateInfo();
        // Sends the event name, the update's version name (empty when there is no update info) and
        // the current connectivity type as key/value pairs under the "update_ui" event.
        Properties properties = PropUtil.get(new Properties(), "update_evt", args,
            "update_ver", null != info ? info.verName : "",
            "update_network", ConnectivityMgr.getInst().getCurrentConnectivity().name());
        SupportApiBu.api().ut().commitEvt("update_ui", properties);
    }

    /**
     * IDLE is set only by the constructor and FINISHED only by reset(). Dialogs and handler
     * messages check the middle states before acting.
     */
    private enum Stat {
        IDLE,
        CONFIRM_UPDATE,
        CONFIRM_3G,
        DOWNLOAD,
        FINISHED
    }

    /**
     * Saved as JSON through fastjson in the version shared preferences. Its single public field
     * holds the last prompt time in epoch milliseconds.
     */
    private static class ShowUpdateInfo {

        public long mLastShowTicks;

        @Override
        public String toString() {
            return "[ticks: " + mLastShowTicks + "]";
        }

    }

}
