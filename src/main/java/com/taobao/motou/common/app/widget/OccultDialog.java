/*
 * Two-button dialog using the AppDialog style. The constructor inflates the layout and finds the
 * open and cancel views, and callers attach click handlers through the setters. The dialog adds no
 * behaviour of its own to either view, so a handler that should close it has to call dismiss
 * itself.
 */
package com.taobao.motou.common.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.taobao.motou.common.R;

public class OccultDialog extends Dialog {

    private TextView mPositiveText;
    private TextView mNegativeText;

    public OccultDialog(@NonNull Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.occult_dialog);
        mPositiveText = (TextView) findViewById(R.id.open);
        mNegativeText = (TextView) findViewById(R.id.cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveText.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeText.setOnClickListener(listener);
    }
}
