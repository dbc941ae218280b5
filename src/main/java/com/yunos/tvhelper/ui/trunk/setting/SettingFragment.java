/*
 * Builds the settings page: it inflates its layout into the page container, puts a centered title
 * and a back element in the title bar, and wires the about and debug preference items to one click
 * listener. While the view exists, the fragment also listens on PrefMgr. When the vibrate or
 * showmsg key changes, it reports that key's boolean value through the ut() API. The value
 * listener is registered in onViewCreated and removed in onDestroyView, so reports only happen
 * between those two calls.
 */
package com.yunos.tvhelper.ui.trunk.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.DebugActivity;
import com.yunos.tvhelper.ui.trunk.view.pref.PrefItemView;
import com.yunos.tvhelper.utils.pref.PrefDef;
import com.yunos.tvhelper.utils.pref.PrefMgr;

import java.util.Properties;

public class SettingFragment extends PageFragment {

    // ===========================================================
    // Member
    // ===========================================================

    private UiTrunkDef.IPrefItemClickListener mPrefClickListener = new UiTrunkDef.IPrefItemClickListener() {
        @Override
        public void onPrefItemClicked(PrefItemView pref) {
            if (R.id.setting_about == pref.getId()) {
                SupportApiBu.api().ut().ctrlClicked("about");
                AboutActivity.open(activity());

            } else if (R.id.setting_debug == pref.getId()) {
                DebugActivity.open(activity());

            } else {
                AssertEx.logic(false);
            }
        }
    };

    private PrefDef.IPrefValueListener mPrefValueListener = new PrefDef.IPrefValueListener() {
        @Override
        public void onPrefValueChanged(String key) {
            // Maps a changed key to a report name by comparing it, ignoring case, against the
            // string resources. For example, the vibrate key set to true gives
            // ctrlClicked("vibrate") with setting_val "true". Any other key leaves the name null,
            // and nothing is reported.
            String subPageName = null;

            if (key.equalsIgnoreCase(getString(R.string.pref_key_vibrate))) {
                subPageName = "vibrate";

            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_showmsg))) {
                subPageName = "showmsg";
            }

            if (StrUtil.isValidStr(subPageName)) {
                Properties p = new Properties();
                // The value is read back from PrefMgr by key rather than passed in, so it is
                // whatever is stored when the callback runs.
                p.setProperty("setting_val", String.valueOf(PrefMgr.getInst().getBoolean(key)));
                SupportApiBu.api().ut().ctrlClicked(subPageName, p);
            }
        }
    };

    // ===========================================================
    // Override
    // ===========================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1) ;
        // center(...) looks up the title element placed in the CENTER room just above, so the
        // setElemAt calls must come first.
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.setting_title));

        ((PrefItemView)view().findViewById(R.id.setting_about))
                .setPrefItemClickListener(mPrefClickListener);
        PrefItemView debugPref = (PrefItemView)view().findViewById(R.id.setting_debug);
        // Outside dev mode the debug item is hidden and gets no listener, so its id never reaches
        // mPrefClickListener.
        if (Appcfgs.getInst().isDevMode()) {
            debugPref.setPrefItemClickListener(mPrefClickListener);
        } else {
            debugPref.setVisibility(View.GONE);
        }

        PrefMgr.getInst().registerListener(mPrefValueListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PrefMgr.getInst().unregisterListenerIf(mPrefValueListener);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_setting, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.SETTING;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private String tag() {
        return LogEx.tag(this);
    }
}
