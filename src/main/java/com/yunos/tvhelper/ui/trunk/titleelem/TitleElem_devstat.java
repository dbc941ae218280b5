/*
 * Shows the device status as a title. While a device traversal runs, it shows the searching text;
 * otherwise it shows a connected or disconnected text and icon based on the device bridge. The
 * status is computed once when the view is created, and again whenever a traversal starts or
 * finishes. The traversal listener is registered in onViewCreated and removed in onDestroyView.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.os.Bundle;
import android.view.View;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;

public class TitleElem_devstat extends TitleElem_title {
    // ===========================================================
    // Member
    // ===========================================================
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    /**
     * Only the start and finish events change what is shown; progress and per-device results are
     * ignored.
     */
    private IdcPublic.IIdcTraversalListener mIdcTraversalListener = new IdcPublic.IIdcTraversalListener() {
        @Override
        public void onStartDetect() {
            updateDevStat();
        }

        @Override
        public void onDetectProgress(int progress, int total) {

        }

        @Override
        public void onDevDetected(IdcPublic.IdcDevInfo devInfo) {

        }

        @Override
        public void onFinishDetectIf() {
            updateDevStat();
        }
    };

    // ===========================================================
    // Override
    // ===========================================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called before registering, so the title is correct even if no traversal event ever
        // arrives.
        updateDevStat();
        IdcApiBu.api().idcTraversal().registerTraversalListener(mIdcTraversalListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListener);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private String tag() {
        return LogEx.tag(this);
    }

    private void updateDevStat() {
        // Traversal state takes priority: while searching, the connection state is not consulted
        // and -1 is passed instead of an icon resource.
        if (IdcApiBu.api().idcTraversal().isTraversing()) {
            setTitle(LegoApp.ctx().getString(R.string.dev_searching));
            setLeftImg(-1);
            return ;
        }

        if (mDeviceBridge.isIdcEstablished()) {
            setTitle(LegoApp.ctx().getString(R.string.dev_connected));
            setLeftImg(R.mipmap.ic_dev_connected);

        } else {
            setTitle(LegoApp.ctx().getString(R.string.dev_disconnected));
            setLeftImg(R.mipmap.ic_dev_disconnected);
        }
    }
}
