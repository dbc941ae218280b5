/*
 * Adds a progress bar to the AppDialog frame. The constructor's setContentView goes through
 * AppDialog's override, so the progress layout is inflated into the content slot, and its bar is
 * then found and driven by setMax and setProgress.
 */
package com.taobao.motou.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;

import com.yunos.tvhelper.ui.app.R;

public class AppProgressDialog extends AppDialog {
    private ProgressBar mProgressBar;

    public AppProgressDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.app_dialog_progress);
        mProgressBar = (ProgressBar)findViewById(R.id.app_dialog_progress);
    }

    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }
}
