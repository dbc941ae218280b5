/*
 * Collects a password for a named network in a popup. Once the content view is inflated, the
 * prompt is filled with the name, and 300 ms later the input is focused and the soft keyboard
 * shown. The OK button and the keyboard's Done or Enter key both lead to onPsdInputOk, which hands
 * the text to ApPsdCallback.onOk and dismisses. Cancel calls onCancel and dismisses.
 * HomePairStepPopup opens it when pairing falls back to the device's own access point.
 */
package com.yunos.tvhelper.ui.dongle.popup;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.motou.DevicesUtils;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.dongle.R;

public class ApPsdPopup extends PopupBase {
    private String mWifiName;
    private ApPsdCallback mPopupListener;
    private TextView mWifiNameTips;
    private TextView mBtnCancel, mBtnOk;
    private EditText mEtPsdView;

    public ApPsdPopup(String wifiName, ApPsdCallback callback) {
        mWifiName = wifiName;
        mPopupListener = callback;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.dongle_ap_psd_layout, viewGroup);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater layoutInflater, View contentView) {
        initUI(contentView);
        initData();
    }

    private void initUI(View contentView) {
        mWifiNameTips = (TextView)contentView.findViewById(R.id.tv_input_psd_tips);
        mBtnCancel = (TextView)contentView.findViewById(R.id.tv_wifi_psd_cancel);
        mBtnOk = (TextView)contentView.findViewById(R.id.tv_wifi_psd_ok);
        mEtPsdView = (EditText) contentView.findViewById(R.id.et_psd_input);

        mBtnOk.setOnClickListener(mOnClickListener);
        mBtnCancel.setOnClickListener(mOnClickListener);
        mEtPsdView.setOnEditorActionListener(mEditActonListener);
    }

    private void initData() {
        // The string resource is a format pattern, and mWifiName fills its placeholder, so the
        // name passed to the constructor appears in the tip.
        final String tips = String.format(mCaller.getString(R.string.input_special_wifi_tips), mWifiName);
        mWifiNameTips.setText(tips);
        showKeyIME(300);
    }

    private void showKeyIME(int delayMillis) {
        // The focus and keyboard request run later on the shared LegoApp handler, not inside
        // onContentViewCreated; initData passes a 300 ms delay.
        LegoApp.handler().postDelayed(showIME, delayMillis);
    }

    private Runnable showIME = new Runnable() {
        @Override
        public void run() {
            mEtPsdView.requestFocus();
            DevicesUtils.showIME(mCaller, mEtPsdView);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons share this listener, so the clicked view's id picks the action; any
            // other id does nothing.
            final int viewId = view.getId();
            if (viewId == R.id.tv_wifi_psd_cancel) {
                mPopupListener.onCancel();
                dismissIf();
            } else if (viewId == R.id.tv_wifi_psd_ok) {
                onPsdInputOk();
            }
        }
    };

    private TextView.OnEditorActionListener mEditActonListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // A soft keyboard Done arrives through actionId, while a hardware Enter arrives as a
            // KeyEvent; event may be null for editor actions, hence the check. Returning true
            // marks the action as consumed, and false leaves it to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Only the keyboard path hides the input method here; the OK-button path goes
                // straight to onPsdInputOk.
                DevicesUtils.hideInputMethod(mEtPsdView, mCaller);
                onPsdInputOk();
                return true;
            }
            return false;
        }
    };


    private void onPsdInputOk() {
        final String psd = mEtPsdView.getText().toString();
        if (psd.length() < 0) {
            Toast.makeText(mCaller, "\u5bc6\u7801\u9519\u8bef", Toast.LENGTH_SHORT).show();
        } else {
            // The listener receives the password before dismissIf closes the popup.
            mPopupListener.onOk(psd);
            dismissIf();
        }
    }

    /**
     * Implemented by whoever opens the popup: OK delivers the entered text to onOk, and Cancel
     * calls onCancel with no text.
     */
    public interface ApPsdCallback {

        void onOk(String psd);

        void onCancel();
    }
}
