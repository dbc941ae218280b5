/*
 * Dialog built from the background_dialog layout whose view with id background can have its
 * drawable replaced at runtime through setBackground.
 */
package com.taobao.motou.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taobao.motou.common.R;
import com.taobao.motou.dialog.AppDialog;

public class BackgroundDialog extends AppDialog {

    private View mBackground;

    public BackgroundDialog(@NonNull Context context) {
        super(context);
        mBackground = findViewById(R.id.background);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.background_dialog;
    }

    /**
     * Any exception while applying the resource is caught and ignored, so the dialog keeps its
     * current background; this includes an invalid id or a null mBackground.
     */
    public void setBackground(int resId) {
        try {
            mBackground.setBackgroundResource(resId);
        }catch (Exception e) {

        }
    }
}
