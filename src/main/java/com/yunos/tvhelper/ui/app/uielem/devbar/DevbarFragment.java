/*
 * Shows a clickable status bar whose text says whether there is a network and, if there is,
 * whether the device bridge reports an established link, naming the linked device when it does.
 * update() is the only render path. onViewCreated calls it once, and the connectivity and comm
 * listeners call it again on every change. An auto-hide flag read from the layout XML hides the
 * bar whenever a link is established. A click records a "devbar" event and opens the device
 * picker.
 */
package com.yunos.tvhelper.ui.app.uielem.devbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class DevbarFragment extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        // A fragment added from code has no attributes, so it falls back to the same auto-hide
        // default as a tag that omits the attribute.
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DevbarFragment);
            // Defaults to true when the XML tag does not set devbarAutoHide.
            mAutoHide = ta.getBoolean(R.styleable.DevbarFragment_devbarAutoHide, true);
            ta.recycle();
        }
        else {
            mAutoHide = true;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.devbar_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view().setOnClickListener(mClickListener);
        // Registered here and unregistered in onDestroyView, so the listeners live exactly as long
        // as the view and update() never runs without one.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
        // Initial render; later renders come from connectivity and device connection changes.
        update();
    }

    @Override
    public void onDestroyView() {
        // Before the view goes: unregistering an established link calls onDisconnected at once.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        super.onDestroyView();
        // Connectivity is dropped last, after the superclass has torn the view down.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
    }

    private void update() {

        LogEx.i(tag(), "hit");

        // The network check comes first, so with no network the text reads "no network" even if
        // the bridge still reports a link; in that case auto-hide below still hides the bar, since
        // it looks only at the bridge.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.NONE) {

            if (mDeviceBridge.isIdcEstablished()) {
                // The selected state lets state-based drawables or colours in the layout mark the
                // connected case, and is cleared in both other branches.
                view(TextView.class).setSelected(true);
                view(TextView.class).setText(
                        getString(R.string.devbar_connected,
                                mDeviceBridge.getEstablishedDevIdcInfo().mDevName));
            }
            else {
                view(TextView.class).setSelected(false);
                view(TextView.class).setText(R.string.devbar_disconnected);
            }
        }
        else {
            view(TextView.class).setSelected(false);
            view(TextView.class).setText(R.string.devbar_no_network);
        }

        // With auto-hide off, visibility is never touched, so the bar stays as the layout declared
        // it.
        if (mAutoHide) {

            if (mDeviceBridge.isIdcEstablished()) {
                view().setVisibility(View.GONE);
            }
            else {
                view().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetched once, when the fragment object is constructed, and reused by every render.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private boolean mAutoHide;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks are acted on only while stat().haveView() holds; otherwise they are ignored.
            if (stat().haveView()) {
                SupportApiBu.api().ut().ctrlClicked("devbar");
                UiApiBu.trunk().openDevpicker(activity());
            }
        }
    };

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType newType) {

            // Any connectivity change, including to or from NONE, triggers a full re-render.
            LogEx.i(tag(), "conn type: " + newType);
            update();
        }
    };

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            // Both link transitions re-render, so text and auto-hide visibility follow the bridge
            // state.
            update();
        }

        @Override
        public void onDisconnected() {
            update();
        }
    };
}
