/*
 * Base for handling one non-empty QR code string on behalf of an activity. start binds the
 * activity and the result listener once, then hands over to the subclass. The subclass reports
 * back through notifyQrcodeProcessed, which runs onFinish and delivers the result to the listener
 * at most once. cancel runs the subclass's cancel and finish hooks without notifying the listener.
 */
package com.yunos.tvhelper.ui.app.qrcode;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public abstract class BaseQrcodeProcessor {
    private String tag() {
        return LogEx.tag(this);
    }

    public BaseQrcodeProcessor(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));
        mQrcode = qrcode;
    }

    public final void start(BaseActivity caller, final UiAppDef.IOnQrcodeProcessed listener) {
        AssertEx.logic(caller != null);
        // start may run only once per instance. The listener may be null, in which case results
        // are dropped.
        AssertEx.logic("duplicated called", mCaller == null);
        mCaller = caller;
        mQrcodeProcessedListener = listener;

        onStartProcess();
    }

    public final void cancel() {
        // Cancel runs before finish, so the subclass can stop its work before it releases shared
        // resources in onFinish.
        onCancelProcess();
        onFinish();
    }

    abstract protected void onStartProcess();

    abstract protected void onCancelProcess();

    abstract protected void onFinish();

    final public String qrcode() {
        AssertEx.logic(StrUtil.isValidStr(mQrcode));
        return mQrcode;
    }

    final protected BaseActivity caller() {
        AssertEx.logic(mCaller != null);
        return mCaller;
    }

    final protected void notifyQrcodeProcessed(boolean success) {
        notifyQrcodeProcessed(success, null);
    }

    final protected void notifyQrcodeProcessed(boolean success, Object result) {
        // onFinish runs before the listener, so cleanup is done even when no listener is set.
        onFinish();

        if (null != mQrcodeProcessedListener) {
            // The listener is cleared before the call, so a second notification, even one made
            // from inside the callback, delivers nothing.
            final UiAppDef.IOnQrcodeProcessed listener = mQrcodeProcessedListener;
            mQrcodeProcessedListener = null;

            listener.onQrcodeProcessed(this, success, result);
        }
    }

    private String mQrcode;
    private BaseActivity mCaller;
    private UiAppDef.IOnQrcodeProcessed mQrcodeProcessedListener;
}
