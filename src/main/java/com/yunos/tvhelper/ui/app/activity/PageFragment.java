/*
 * An abstract page fragment that builds every page from a shared layout: an optional nowbar, a
 * background chosen from the arguments, and a content container that subclasses fill. Options are
 * set before the fragment is created, through chained calls that write into the arguments bundle;
 * onCreateView reads them back. Resume and pause report page entry and exit to the UT service, and
 * also set or clear a static reference to the current page. A frost-glass background bitmap is
 * written into the activity's saved fragment state and read back from there when the view is
 * rebuilt.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.nowbar.NowbarFragment;
import com.taobao.motou.nowbar.PageNowbarContainer;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

import java.util.Properties;

public abstract class PageFragment extends BaseFragment {
    public static final String ACTION_DEVICE_CONNECT = "action.device.connect";

    public static final String ACTION_DEVICE_DISCONNECT = "action.device.disconnect";

    public static final int DEV_STATE_CONNECT = 0X02;

    private final int DEVICE_SEARCH_TIME_OUT = 10000;

    private PageNowbarContainer mNowbarContainer;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Bitmap mFrostBgBitmap;

    /**
     * Set when a page resumes and cleared when any page pauses, so it is null between pages.
     */
    private static PageFragment mCurrentPageFagment = null;

    private String tag() {
        return LogEx.tag(this);
    }

    private static final String EXTRA_NEED_NOWBAR = "need_nowbar";

    private static final String EXTRA_BG_TYPE = "bg_type";

    private static final String EXTRA_FROST_BG_BITMAP = "frost_bg_bitmap";

    /**
     * Called from onCreateView with the page content container, after the nowbar and background
     * have been applied.
     */
    @CallSuper
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup pageContentContainer) {
    }

    /**
     * Returning null turns off enter and leave reporting for this page.
     */
    protected abstract UtPublic.UtPage getUtPage();

    /**
     * Receives a fresh Properties for each page entry; implementations add to it and return it.
     */
    protected Properties getUtPageProp(@NonNull Properties prop) {
        return prop;
    }

    /**
     * Like setBgType, this must be called before the fragment is created, because
     * getArgumentsEx(true) asserts that. It stores only the flag.
     */
    public PageFragment requestNowbar(UiAppDef.NowbarParam param) {
        getArgumentsEx(true).putSerializable(EXTRA_NEED_NOWBAR, true);

        return this;
    }

    public PageFragment setBgType(UiAppDef.PageBgType bgType) {
        AssertEx.logic(null != bgType);
        getArgumentsEx(true).putSerializable(EXTRA_BG_TYPE, bgType);

        return this;
    }

    /**
     * Final, so subclasses supply content only through onCreatePageContentView.
     */
    @Override
    @CallSuper
    public final @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_layout, container, false);

        mNowbarContainer = (PageNowbarContainer) rootView.findViewById(R.id.page_nowbar_container);

        // Reading with false avoids attaching an arguments bundle at this stage.
        if (getArgumentsEx(false).getBoolean(EXTRA_NEED_NOWBAR, false)) {
            inflater.inflate(R.layout.nowbar_fragment, mNowbarContainer);
        }

        // If no background type was set, bgType is null and neither branch runs, so the layout's
        // own background stays.
        UiAppDef.PageBgType bgType = (UiAppDef.PageBgType) getArgumentsEx(false).getSerializable(EXTRA_BG_TYPE);
        if (UiAppDef.PageBgType.TRANSPARENT == bgType) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else if (UiAppDef.PageBgType.FROST_GLASS == bgType) {
            // On a first launch the saved-state bundle is empty, so this is null. A bitmap is
            // found only after the activity was recreated and a page had saved one.
            mFrostBgBitmap = tryGetFrostBgFromBundle();
        }

        this.onCreatePageContentView(inflater, (ViewGroup) rootView.findViewById(R.id.page_content));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCurrentPageFagment = this;

        if (null != this.getUtPage()) {
            // getUtPage is called once for the check and again for the report.
            SupportApiBu.api().ut().enterPage(this, this.getUtPage(), this.getUtPageProp(new Properties()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mCurrentPageFagment = null;

        if (null != this.getUtPage()) {
            SupportApiBu.api().ut().leavePage(this);
        }
    }

    @CallSuper
    @Override
    public void onSaveStateToActivity(@NonNull Bundle bundle) {
        super.onSaveStateToActivity(bundle);

        // Writes into the shared activity bundle; onSaveInstanceState in BaseActivity stores it
        // only if something was written.
        if (null != mFrostBgBitmap) {
            bundle.putParcelable(EXTRA_FROST_BG_BITMAP, mFrostBgBitmap);
        }
    }

    private Bitmap tryGetFrostBgFromBundle() {
        // activity() asserts the fragment is attached; onCreateView, the only caller, runs while
        // it is.
        return (Bitmap) activity().fragmentSavedStat().getParcelable(EXTRA_FROST_BG_BITMAP);
    }

    public boolean haveTitlebar() {
        // Looks only among this page's child fragments, so a titlebar belonging to a nested page
        // does not count.
        return null != getChildFragmentManager().findFragmentById(R.id.page_titlebar);
    }

    public boolean haveNowbar() {
        return null != getChildFragmentManager().findFragmentById(R.id.page_nowbar);
    }

    public @NonNull
    TitlebarFragment titlebar() {
        TitlebarFragment fragment = (TitlebarFragment) getChildFragmentManager().findFragmentById(
                R.id.page_titlebar);
        AssertEx.logic(this.getClass().getSimpleName() + " didn't have titlebar", null != fragment);
        return fragment;
    }

    public @NonNull
    NowbarFragment nowbar() {
        NowbarFragment fragment = (NowbarFragment) getChildFragmentManager().findFragmentById(
                R.id.page_nowbar);
        AssertEx.logic(this.getClass().getSimpleName() + " didn't have nowbar", null != fragment);
        return fragment;
    }

    public @NonNull
    PageNowbarContainer nowbarContainer() {
        // Null until onCreateView has run.
        return mNowbarContainer;
    }

}
