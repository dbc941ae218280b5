/*
 * Builds a popup from a layout holding a close control, a title and a body text.
 * onContentViewCreated caches those three views and makes the close control call dismissIf, so
 * setTitle and setContext can only be used after the content view has been created.
 */
package com.taobao.motou.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.yunos.tvhelper.ui.app.popup.PopupBase;

public class CommonPopup extends PopupBase {
    private View mClose;
    private TextView mTitle;
    private TextView mContent;

    @Override
    protected View createContentView(LayoutInflater inf, final ViewGroup parent) {
        return inf.inflate(R.layout.common_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, final View contentView) {
        mClose = contentView.findViewById(R.id.close);
        mTitle = (TextView) contentView.findViewById(R.id.title);
        mContent = (TextView) contentView.findViewById(R.id.content);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIf();
            }
        });
    }

    public void setTitle(int resId){
        // A resource id of zero or less is ignored, and the text already shown stays in place.
        if(resId > 0){
            mTitle.setText(resId);
        }
    }

    public void setContext(int resId){
        if(resId > 0){
            mContent.setText(resId);
        }
    }
}
