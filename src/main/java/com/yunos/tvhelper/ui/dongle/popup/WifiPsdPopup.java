/*
 * Asks for a Wi-Fi password in a popup with the same flow as ApPsdPopup. After inflation the
 * prompt shows the network name, and 300 ms later the input is focused and the soft keyboard
 * raised. OK, or Done and Enter on the keyboard, pass the typed text unchanged to PsdCallback.onOk
 * and dismiss. Cancel calls onCancel and dismisses. It differs from ApPsdPopup in its layout, and
 * in that onPsdInputOk has no branch before calling onOk.
 */
package com.yunos.tvhelper.ui.dongle.popup;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.dongle.R;

public class WifiPsdPopup extends PopupBase {
    private String mWifiName;
    private PsdCallback mPopupListener;
    private TextView mWifiNameTips;
    private TextView mBtnCancel, mBtnOk;
    private EditText mEtPsdView;

    public WifiPsdPopup(String wifiName, PsdCallback callback) {
        mWifiName = wifiName;
        mPopupListener = callback;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // initUI looks up the tip, button and input ids in this layout, so each must exist there
        // or the later casts and setters fail.
        return layoutInflater.inflate(R.layout.dongle_wifi_psd_layout, viewGroup);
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
        // The name given to the constructor fills the placeholder in the format resource.
        final String tips = String.format(mCaller.getString(R.string.input_special_wifi_tips), mWifiName);
        mWifiNameTips.setText(tips);
        showKeyIME(300);
    }

    private void showKeyIME(int delayMillis) {
        // The focus and keyboard request are deferred on the shared LegoApp handler; initData
        // passes 300 ms.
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
            // One listener serves both buttons, and the view id selects the action; other ids are
            // ignored.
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
            // Done comes through actionId and hardware Enter through a non-null KeyEvent.
            // Returning true consumes the action; false leaves it to the default editor handling.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                DevicesUtils.hideInputMethod(mEtPsdView, mCaller);
                onPsdInputOk();
                return true;
            }
            return false;
        }
    };


    private void onPsdInputOk() {
        // The text is sent unchanged, so an empty field reaches onOk as an empty string. The
        // listener runs before dismissIf.
        String psd = mEtPsdView.getText().toString();
        mPopupListener.onOk(psd);
        dismissIf();
    }


    /**
     * Implemented by the opener: onOk gets the entered password, and onCancel is called when
     * Cancel is pressed.
     */
    public interface PsdCallback {

        void onOk(String psd);

        void onCancel();
    }
}
