/*
 * Base for pairing sub-pages that sit inside a PageFragment: it reads PairData from its arguments,
 * configures the enclosing page's title bar, and forwards navigation to an enclosing
 * DonglePairContainerFragment when there is one. Subclasses change its behaviour by overriding its
 * title, FAQ, scan, data-check and lifecycle hooks. If PairData is missing and checkPairData
 * allows it, the activity is finished before any title-bar work. page() lookups are wrapped in
 * try/catch, so a lookup that throws is treated as no parent.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_faq;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;

public class DongleBaseFragment extends BaseFragment {
    static final String TAG = "DongleBaseFragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Finishing does not stop the rest of this method, so it returns here; the title bar code
        // below needs PairData for getTitle().
        if (getPairData() == null && checkPairData()) {
            Log.e(TAG, "getPairData null " + getClass().getSimpleName());
            getActivity().finish();
            return;
        }

        // A failed page() lookup is swallowed, leaving pageFragment null so all title-bar setup is
        // skipped.
        PageFragment pageFragment = null;

        try {
            pageFragment = this.page(PageFragment.class);
        } catch (Exception e) {
        }

        if (pageFragment != null) {
            pageFragment.titlebar().center(TitleElem_title.class).setTitle(getTitle());

            // Clearing the slot first means a hook that returns false also removes any button
            // already there.
            pageFragment.titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
            if (showBarFaq()) {
                pageFragment.titlebar().setElemAt(new TitleElem_faq(), TitlebarDef.TitlebarRoomId.RIGHT_1);
            }

            pageFragment.titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_2);
            if (showBarScan()) {
                // useOldMode picks the scan control: an icon button, or else a highlighted "change
                // dongle" text with right padding of 20; both call onClickScan.
                if (SupportApiBu.api().orange().motou().useOldMode) {
                    pageFragment.titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_2);
                    pageFragment.titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.ic_statusbar_scan);
                    pageFragment.titlebar().r2(TitleElem_imgbtn.class).setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickScan();
                        }
                    });
                } else {
                    pageFragment.titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.RIGHT_2);
                    String title = getContext().getString(R.string.dongle_change_dongle);
                    pageFragment.titlebar().r2(TitleElem_title.class).setTitle(title);
                    pageFragment.titlebar().r2(TitleElem_title.class).setColor(R.color.dongle_color_highlight);
                    pageFragment.titlebar().r2(TitleElem_title.class).setPadingRight(20);
                    pageFragment.titlebar().r2(TitleElem_title.class).setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickScan();
                        }
                    });
                }

            }
        }
    }

    /**
     * Changes only the centre title; a null title or a missing enclosing page is ignored.
     */
    public void updateTitle(String t) {
        PageFragment pageFragment = null;

        try {
            pageFragment = this.page(PageFragment.class);
        } catch (Exception e) {
        }

        if (pageFragment != null && t != null) {
            pageFragment.titlebar().center(TitleElem_title.class).setTitle(t);
        }
    }

    /**
     * Hook for the scan control added when showBarScan returns true; empty by default.
     */
    protected void onClickScan() {

    }

    protected boolean showBarFaq() {
        return true;
    }

    protected boolean showBarScan() {
        return false;
    }


    /**
     * Needs PairData; a subclass whose checkPairData returns false and that may lack the data
     * needs its own title.
     */
    protected String getTitle() {
        return getPairData().getDisplayName();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onEnter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        onExit();
    }

    /**
     * No PairData counts as not hotel mode.
     */
    public boolean isHotelMode() {
        final PairData pd = getPairData();
        return null == pd ? false : pd.hotelMode;
    }

    /**
     * Decoded from the arguments on each call rather than cached.
     */
    public PairData getPairData() {
        return PairData.restoreBundle(getArgumentsEx(false));
    }

    /**
     * True while attached and not being removed; subclasses can check this before touching views
     * from late callbacks.
     */
    protected final boolean isActive() {
        return this.isAdded() && !this.isRemoving();
    }

    /**
     * Forwards to the enclosing container, which must implement IPairPageManager for the cast to
     * work; without such a container the call does nothing.
     */
    protected void moveToState(IPairPageManager.State state, PairData data) {
        if (isParentPairPageManager()) {
            PageFragment f = page(DonglePairContainerFragment.class);
            if (f != null) {
               ((IPairPageManager)f).moveToState(state, data);
            }
        }
    }

    protected void gotoPair(PairData pd) {
        if (isParentPairPageManager()) {
            PageFragment pageFragment = page(DonglePairContainerFragment.class);
            if (pageFragment != null) {
                ((IPairPageManager)pageFragment).gotoPair(pd);
            }
        }
    }

    /**
     * Probes with page(); this returns false only when the lookup throws.
     */
    private boolean isParentPairPageManager() {
        try {
            page(DonglePairContainerFragment.class);
            return true;
        } catch (Exception e) {
            Log.i(TAG, "isParentPairPageManager false");
        }

        return false;
    }


    /**
     *
     * @return 如果为true， 则在getPairData为null时finish掉当前页面
     */
    protected boolean checkPairData() {
        return true;
    }

    /**
     * Called at the end of onActivityCreated; onExit is called after onDestroy's super call.
     */
    protected void onEnter() {

    }

    protected void onExit() {

    }
}
