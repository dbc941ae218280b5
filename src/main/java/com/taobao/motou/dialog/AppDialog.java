/*
 * Builds a dialog from a fixed frame layout holding a title, a message line, a content slot and a
 * button bar, and lets callers fill those parts through setters. The constructor installs the
 * frame and caches its views. After that, the setContentView overrides add into the content slot
 * instead of replacing the window content, so subclasses and callers stack their own layouts under
 * the frame. The button bar has two modes: a lone neutral button, or a positive/negative pair with
 * a divider. Each text setter switches the mode, so the last text setter called decides which
 * buttons show.
 */
package com.taobao.motou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.R;

public class AppDialog extends Dialog {
    protected TextView mTitleView;
    protected TextView mPositiveText;
    protected TextView mNegativeText;
    protected TextView mNeutralText;
    protected View mBtnDivider;
    protected TextView mMsgView;
    protected ImageView mGuideView;

    private ViewGroup mContentLayout;

    /**
     * Calls super.setContentView on purpose, because this class's own overrides redirect into
     * mContentLayout, which is still null at this point. The overridable getContentViewResId runs
     * here before any subclass field initializer, so an override must return a constant and not
     * read subclass fields.
     */
    public AppDialog(@NonNull Context context) {
        super(context, R.style.AppDialog);

        super.setContentView(getContentViewResId());

        // Each lookup assumes the layout from getContentViewResId defines these ids; a layout
        // missing one leaves that field null and the matching setter then throws.
        mTitleView = (TextView) findViewById(R.id.app_dialog_title);
        mNeutralText = (TextView) findViewById(R.id.app_dialog_neutral);
        mPositiveText = (TextView) findViewById(R.id.app_dialog_ok);
        mNegativeText = (TextView) findViewById(R.id.app_dialog_cancel);
        mContentLayout = (ViewGroup) findViewById(R.id.app_dialog_content);
        mBtnDivider = findViewById(R.id.app_dialog_btn_divider);
        mMsgView = (TextView) findViewById(R.id.app_dialog_msg);
    }

    protected int getContentViewResId() {
        return R.layout.app_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes into the frame's own title view and does not call the Dialog implementation, so the
     * standard window title area is not used.
     */
    @Override
    public void setTitle(@Nullable CharSequence title) {
        mTitleView.setText(title);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        mTitleView.setText(titleId);
    }

    /**
     * Inflates with attach, so each call appends the layout to the content slot rather than
     * replacing what is there; AppProgressDialog relies on this.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(getContext()).inflate(layoutResID, mContentLayout);
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams
        lp) {
        mContentLayout.addView(view, lp);
    }

    public void setMessage(@StringRes int messageId) {
        mMsgView.setText(messageId);
        mMsgView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        mMsgView.setText(message);
        mMsgView.setVisibility(View.VISIBLE);
    }

    public void setMessageColor(@ColorInt int color) {
        mMsgView.setTextColor(color);
    }

    public void setMessageGravity(int gravity) {
        mMsgView.setGravity(gravity);
    }

    public void setNeutralText(@StringRes int textId) {
        mNeutralText.setText(textId);
        showNeutral(true);
    }

    public void setNeutralText(String text) {
        mNeutralText.setText(text);
        showNeutral(true);
    }

    public void setNeutralTextColor(@ColorInt int color) {
        mNeutralText.setTextColor(color);
    }

    /**
     * A plain click listener on the button view; nothing in this class dismisses the dialog, so
     * the listener must call dismiss itself if that is wanted.
     */
    public void setNeutralListener(View.OnClickListener listener) {
        mNeutralText.setOnClickListener(listener);
    }

    public void setPositiveText(@StringRes int textId) {
        mPositiveText.setText(textId);
        showNeutral(false);
    }

    public void setPositiveText(String text) {
        mPositiveText.setText(text);
        showNeutral(false);
    }

    public void setPositiveTextColor(@ColorInt int color) {
        mPositiveText.setTextColor(color);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveText.setOnClickListener(listener);
    }

    public void setNegativeText(@StringRes int textId) {
        mNegativeText.setText(textId);
        showNeutral(false);
    }

    public void setNegativeText(String text) {
        mNegativeText.setText(text);
        showNeutral(false);
    }

    public void setNegativeTextColor(@ColorInt int color) {
        mNegativeText.setTextColor(color);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeText.setOnClickListener(listener);
    }

    /**
     * true shows only the neutral button; false shows positive, negative and divider together.
     * Example: setPositiveText followed by setNeutralText leaves only the neutral button visible,
     * though the positive text is kept.
     */
    private void showNeutral(boolean show) {
        if (show) {
            mNeutralText.setVisibility(View.VISIBLE);
            mPositiveText.setVisibility(View.GONE);
            mNegativeText.setVisibility(View.GONE);
            mBtnDivider.setVisibility(View.GONE);
        } else {
            mNeutralText.setVisibility(View.GONE);
            mPositiveText.setVisibility(View.VISIBLE);
            mNegativeText.setVisibility(View.VISIBLE);
            mBtnDivider.setVisibility(View.VISIBLE);
        }
    }
}
