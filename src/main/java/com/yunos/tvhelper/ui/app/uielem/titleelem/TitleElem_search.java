/*
 * Search button in the titlebar. It picks a search icon by titlebar style. A click opens search
 * with the primary target first, so setPrimaryTarget has to be called before the first click. The
 * click first reports a "search_" event carrying the target name to the support api's ut()
 * tracker, then hands the ordered target list to UiApiBu.trunk().openSearch.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

public class TitleElem_search extends TitleElem_imgbtn {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);

        TitlebarFragment t = titlebar();
        // A style other than DEFAULT and DARK, or no titlebar, leaves the image unset.
        if (t != null) {
            if (UiAppDef.TitlebarStyle.DEFAULT == t.style()) {
                setImg(R.mipmap.ic_search);
            } else if (UiAppDef.TitlebarStyle.DARK == t.style()) {
                setImg(R.mipmap.ic_search_dark);
            }
        }

        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setPrimaryTarget(IUiApi_trunk.SearchTarget target) {
        AssertEx.logic(target != null);
        mPrimaryTarget = target;
    }

    private IUiApi_trunk.SearchTarget mPrimaryTarget;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!stat().haveView()) {
                return;
            }

            IUiApi_trunk.SearchTarget[] targets = null;
            // The primary target goes first and the other two follow; for example, GAME gives
            // GAME, VIDEO, APP.
            if (IUiApi_trunk.SearchTarget.VIDEO == mPrimaryTarget) {
                targets = new IUiApi_trunk.SearchTarget[]{IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.GAME, IUiApi_trunk.SearchTarget.APP};
            } else if (IUiApi_trunk.SearchTarget.GAME == mPrimaryTarget) {
                targets = new IUiApi_trunk.SearchTarget[]{IUiApi_trunk.SearchTarget.GAME, IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.APP};
            } else if (IUiApi_trunk.SearchTarget.APP == mPrimaryTarget) {
                targets = new IUiApi_trunk.SearchTarget[]{IUiApi_trunk.SearchTarget.APP, IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.GAME};
            } else {
                // Without a primary target this assertion fires and the list stays null.
                AssertEx.logic("no primary target", false);
            }

            // The event name is built from the enum's string form, for example "search_VIDEO".
            SupportApiBu.api().ut().ctrlClicked("search_" + mPrimaryTarget);
            UiApiBu.trunk().openSearch(activity(), targets);

        }
    };
}
