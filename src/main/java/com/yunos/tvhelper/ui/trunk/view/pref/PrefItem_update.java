/*
 * Settings row that shows the update status and, when clicked, either opens the update UI or
 * starts a new check. While the hosting fragment's view exists, it keeps a listener registered
 * with the UpdateChecker singleton, and registering replays the current state into the row text.
 * Destroying the view unregisters the listener, because UpdateChecker.closeObj treats leftover
 * listeners as a logic error, and also closes any open update UI.
 */
package com.yunos.tvhelper.ui.trunk.view.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.ui.trunk.update.ui.UpdateUiLogic;

public class PrefItem_update extends PrefItem_text {
    private String tag() {
        return LogEx.tag(this);
    }

    public PrefItem_update(Context context) {
        super(context);
        constructor();
    }

    public PrefItem_update(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public PrefItem_update(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
        }
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        super.onFragmentViewCreated(fragment);
        // Registration immediately replays the current state, so the text is correct as soon as
        // the view exists.
        UpdateChecker.getInst().registerUpdateListener(mUpdateListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        super.onFragmentDestroyView(fragment);
        UpdateChecker.getInst().unregisterUpdateListenerIf(mUpdateListener);
        // Also releases any update UI this row opened.
        closeUpdateIf();
    }

    @Override
    protected void onPrefItemClicked() {
        super.onPrefItemClicked();

        // A known update opens the UI directly; otherwise a new check starts and its outcome
        // reaches mUpdateListener.
        if (UpdateChecker.getInst().isUpdateAvailable()) {
            showUpdateUi();
        } else {
            UpdateChecker.getInst().checkUpdate();
        }

        SupportApiBu.api().ut().ctrlClicked("update");
    }

    private void showUpdateUi() {
        // Closes any previous instance so at most one UpdateUiLogic is open from this row.
        closeUpdateIf();

        // The cast requires the view's context to be a BaseActivity.
        mUpdateUiLogic = new UpdateUiLogic((BaseActivity) getContext());
        mUpdateUiLogic.start(true);
    }

    private void closeUpdateIf() {
        if (null != mUpdateUiLogic) {
            mUpdateUiLogic.closeObj();
            mUpdateUiLogic = null;
        }
    }

    private void constructor() {
    }

    private UpdateUiLogic mUpdateUiLogic;
    private boolean mOnFinishInflateCalled;

    private UiTrunkDef.IUpdateCheckerListener mUpdateListener = new UiTrunkDef.IUpdateCheckerListener() {
        @Override
        public void onStartChecking() {
            wgt(TextView.class).setText(R.string.setting_update_checking);
            wgt(TextView.class).setSelected(false);
        }

        @Override
        public void onUpdateAvailable() {
            wgt(TextView.class).setText(UpdateChecker.getInst().determineUpdatePromptTitle());
            // The selected state marks the row when an update is available; every other outcome
            // clears it.
            wgt(TextView.class).setSelected(true);
        }

        @Override
        public void onNoUpdate() {
            wgt(TextView.class).setText(R.string.setting_update_latest);
            wgt(TextView.class).setSelected(false);
        }

        @Override
        public void onCheckFailed() {
            // A failed check is shown the same way as being up to date.
            onNoUpdate();
        }
    };
}
