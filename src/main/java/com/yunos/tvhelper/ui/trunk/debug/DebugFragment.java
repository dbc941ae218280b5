/*
 * Builds a debug page that shows the app version, the raw and processed taid, the utdid and a
 * debug string for every OrangeNamespace, each filled in once when the view is created. A single
 * click listener serves three buttons and acts on the debug_rcs_diag id. For that id it asks the
 * device bridge to launch a diagnostic activity on the connected device. The launch happens only
 * when a connection is established and the device reports a new enough version; otherwise a toast
 * is shown.
 */
package com.yunos.tvhelper.ui.trunk.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;

public class DebugFragment extends PageFragment {

    /**
     * Taken from the manager singleton once, when the fragment is constructed, and then reused by
     * every click for connection and version checks.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clicks that arrive after the view is gone are dropped, so nothing below runs against
            // a destroyed page.
            if (!stat().haveView()) {
                return;
            }

            if (R.id.debug_rcs_diag == v.getId()) {
                showRcsDiagIf();
            }
        }

        // Runs three checks in order: an established connection, a minimum device version, and
        // then the remote launch. A failed check stops the chain.
        private void showRcsDiagIf() {
            // With no established connection it returns silently, without a toast.
            if (!mDeviceBridge.isIdcEstablished()) {
                return;
            }

            // mVer comes from the established connection's info. Any value below the fixed
            // threshold 2100200600 gets the not-supported toast instead of a launch attempt.
            if (mDeviceBridge.getEstablishedDevIdcInfo().mVer < 2100200600) {
                Toast.makeText(LegoApp.ctx()
                        , DebugFragment.this.getString(R.string.debug_rcs_not_support), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // The action string names the remote activity to start, and no extra data is passed.
            mDeviceBridge.launchRemoteActivity(
                    "com.yunos.tv.intent.RemoteControlServer.ACTION_DIAGNOSTIC", null);
        }

    };

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both elements must be placed before the next line, because center(TitleElem_title.class)
        // fetches the element put in the CENTER room.
        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.debug_title));

        // These setters look up their TextViews through view(), so they run here, after the page
        // content has been inflated.
        setVerInfo();
        setTaidInfo();
        setUtdidInfo();
        setOrangeInfo();

        // The same listener is attached to all three buttons and tells them apart by view id.
        view().findViewById(R.id.debug_rcs_diag).setOnClickListener(mClickListener);
        view().findViewById(R.id.debug_clear_poplayer_cnt).setOnClickListener(mClickListener);
        view().findViewById(R.id.debug_test).setOnClickListener(mClickListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void setVerInfo() {
        // The version name and version code fill the two placeholders of the debug_ver_info format
        // string.
        String str = getString(R.string.debug_ver_info, LegoApp.verName(), LegoApp.verCode());
        TextView tv = (TextView) view().findViewById(R.id.debug_ver_info);
        tv.setText(str);
    }

    private void setTaidInfo() {
        // The raw and processed taid are shown side by side. Only the processed one is logged.
        String str = getString(R.string.debug_taid_info
                , SupportApiBu.api().taid().getRawTaid(), SupportApiBu.api().taid().getTaid());
        TextView editView = (TextView) view().findViewById(R.id.debug_taid_info);
        editView.setText(str);
        LogEx.i(tag(), "taid: " + SupportApiBu.api().taid().getTaid());
    }

    private void setUtdidInfo() {
        String str = getString(R.string.debug_utdid_info
                , SupportApiBu.api().ut().utdid());
        TextView editView = (TextView) view().findViewById(R.id.debug_utdid_info);
        editView.setText(str);
        LogEx.i(tag(), str);
    }

    private void setOrangeInfo() {

        // Collects one debug string per namespace, separated by newlines.
        StringBuilder sbMsg = new StringBuilder();

        // A newline is added only once the builder already holds text, so there is no leading
        // separator. For example, "a" then "b" gives "a\nb". If the first string is empty and the
        // second is "x", the result is just "x".
        for (OrangePublic.OrangeNamespace n : OrangePublic.OrangeNamespace.values()) {
            if (StrUtil.isValidStr(sbMsg.toString())) {
                sbMsg.append('\n');
            }

            sbMsg.append(SupportApiBu.api().orange().getCfgDebugStr(n));
        }

        TextView editView = (TextView) view().findViewById(R.id.debug_orange);
        editView.setText(sbMsg.toString());
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // The page layout is inflated straight into the container that PageFragment supplies,
        // rather than returned.
        inflater.inflate(R.layout.fragment_debug, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Reports this page to UT as the DEBUG page.
        return UtPublic.UtPage.DEBUG;
    }

}
