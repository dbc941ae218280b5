/*
 * Shows a popup telling the user Wi-Fi is not connected, with an optional Wi-Fi name line, and
 * tracks the newest instance through a static weak reference. Each constructor call dismisses the
 * previous instance and records itself; hideLast and the close button clear the record. The name
 * may be set before or after the content view exists, and setWifiName applies it once the text
 * view is bound.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.util.Utils;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.trunk.R;

import java.lang.ref.WeakReference;

public class WifiNotConnectPopup extends PopupBase {

    private final static String TAG = "MorePopup";
    /**
     * Weak, so the static field does not keep a popup or its context in memory.
     */
    private static WeakReference<WifiNotConnectPopup> last;

    public static WifiNotConnectPopup getLast() {
        WifiNotConnectPopup ret = null;
        if (last != null) {
            ret = last.get();
        }

        return ret;
    }

    public static void hideLast() {
        if (last != null) {
            WifiNotConnectPopup ret = last.get();
            if (ret != null) {
                ret.dismissIf();
            }
            last = null;
        }
    }

    public WifiNotConnectPopup(Context ctx, String wifiName) {
        mCtx = ctx;

        // Runs before last is reassigned, so it dismisses the older popup rather than this one.
        hideLast();
        last = new WeakReference<>(this);
        mWifiName = wifiName;
    }

    private Context mCtx;
    private View mClose;
    private TextView mWifiNameTextView;
    private String mWifiName;

    public void setWifiName(String name) {
        mWifiName = name;
        if (mWifiNameTextView != null) {
            // A null or empty name hides the line instead of showing blank text.
            if (TextUtils.isEmpty(mWifiName)) {
                mWifiNameTextView.setVisibility(View.GONE);
            } else {
                mWifiNameTextView.setText(mWifiName);
                mWifiNameTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.vc_wifi_popup,container);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View view) {
        mClose = view.findViewById(R.id.vc_wifi_close);
        TextView textView = (TextView) view.findViewById(R.id.vc_wifi_title);
        Utils.setTextBold(textView,true);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIf();
                last = null;
            }
        });
        mWifiNameTextView = (TextView)view.findViewById(R.id.vc_wifi_name);
        // Applies a name passed to the constructor or set before the view existed.
        setWifiName(mWifiName);
    }
}
