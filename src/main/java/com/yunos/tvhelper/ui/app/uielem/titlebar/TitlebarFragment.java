/*
 * Hosts the titlebar. onInflate reads size, style, divider style and background from the layout
 * XML, and onViewCreated applies all but style to TitlebarView. It then places BaseTitleElem child
 * fragments into the seven slots. setElemAt and removeElemAt commit child-fragment transactions
 * into a slot's container view and mirror each placement in mElems, which haveElemAt and the typed
 * accessors read. mElems is emptied with the view, so elements must be set again after the view is
 * recreated.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef.TitlebarDividerStyle;
import com.yunos.tvhelper.ui.app.UiAppDef.TitlebarSize;
import com.yunos.tvhelper.ui.app.UiAppDef.TitlebarStyle;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef.TitlebarRoomId;

import java.util.HashMap;

public class TitlebarFragment extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        if (null != attrs) {

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitlebarFragment);

            // -1 marks an absent attribute, and the existing default is kept. Any other value is
            // used as an enum ordinal; for example, 1 picks TitlebarSize.values()[1], the second
            // constant, so the XML values must follow declaration order.
            int size = ta.getInt(R.styleable.TitlebarFragment_titlebarSize, -1);

            if (size >= 0) {
                mTitlebarSize = TitlebarSize.values()[size];
            }

            int style = ta.getInt(R.styleable.TitlebarFragment_titlebarStyle, -1);

            if (style >= 0) {
                mTitlebarStyle = TitlebarStyle.values()[style];
            }

            int divider = ta.getInt(R.styleable.TitlebarFragment_titlebarDividerStyle, -1);

            if (divider >= 0) {
                mTitlebarDividerStyle = TitlebarDividerStyle.values()[divider];
            }

            // Yields null when the attribute is absent, which the fallback below then covers, as
            // it also does when attrs is null.
            mTitlebarBg = ta.getDrawable(R.styleable.TitlebarFragment_titlebarBg);

            ta.recycle();
        }

        if (null == mTitlebarBg) {
            mTitlebarBg = getResources().getDrawable(R.drawable.titlebar_default_bg);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.titlebar_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only DEFAULT and LARGE set a height. Any other size fails the assertion and leaves the
        // view's height at zero, and TitlebarView.onMeasure asserts on that.
        if (TitlebarSize.DEFAULT == mTitlebarSize) {
            view(TitlebarView.class).setTitlebarHeight(
                    getResources().getDimensionPixelSize(R.dimen.titlebar_height));
        }
        else if (TitlebarSize.LARGE == mTitlebarSize) {
            view(TitlebarView.class).setTitlebarHeight(
                    getResources().getDimensionPixelSize(R.dimen.titlebar_height_large));
        }
        else {
            AssertEx.logic(false);
        }

        // DEFAULT and NO_DIVIDER both draw no divider; only DIVIDER_STD installs one.
        if (TitlebarDividerStyle.DEFAULT != mTitlebarDividerStyle
                && TitlebarDividerStyle.NO_DIVIDER != mTitlebarDividerStyle) {

            if (TitlebarDividerStyle.DIVIDER_STD == mTitlebarDividerStyle) {
                view(TitlebarView.class).setTitlebarDivider(
                        getResources().getDrawable(R.drawable.divider_default));
            }
            else {
                AssertEx.logic(false);
            }
        }

        view().setBackgroundDrawable(mTitlebarBg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the map is emptied, haveElemAt reports false for every slot, so setElemAt's
        // duplicate check passes when the slots are filled again on a new view.
        mElems.clear();
    }

    @NonNull
    public TitlebarStyle style() {
        // Style is not applied by this fragment; it is only exposed, with DEFAULT when XML gives
        // none.
        AssertEx.logic(null != mTitlebarStyle);
        return mTitlebarStyle;
    }

    public void enter(boolean anim) {
        view(TitlebarView.class).enter(anim);
    }

    public void leave(boolean anim) {
        view(TitlebarView.class).leave(anim);
    }

    @SuppressLint("CommitTransaction")
    public TitlebarFragment setElemAt(BaseTitleElem c, TitlebarRoomId pos) {

        AssertEx.logic(null != c);
        // A slot can be filled only once; call removeElemAt first to swap its element.
        AssertEx.logic("duplicated set elem at " + pos, !haveElemAt(pos));

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().replace(pos.mViewId, c);

        // commit can throw IllegalStateException depending on the fragment manager's state. It is
        // only logged, and the element is recorded in mElems below either way.
        try {
            ft.commit();
        }
        catch (IllegalStateException e) {
            LogEx.w(tag(), "IllegalArgumentException: " + e.toString() + ", fragment stat: " + stat());
        }

        mElems.put(pos, c);

        // Returning this allows chains such as setElemAt(...).requestMargin(...).
        return this;
    }

    @SuppressLint("CommitTransaction")
    public void removeElemAt(TitlebarRoomId pos) {

        // The lookup goes through the fragment manager by container id, not through mElems, so
        // whatever fragment sits in that container is removed.
        BaseTitleElem c = (BaseTitleElem)getChildFragmentManager().findFragmentById(pos.mViewId);

        if (null != c) {

            FragmentTransaction ft = getChildFragmentManager().beginTransaction().remove(c);

            try {
                ft.commit();
            }
            catch (IllegalStateException e) {
                LogEx.w(tag(), "IllegalArgumentException: " + e.toString() + ", fragment stat: " + stat());
            }
        }

        // The map entry goes whether or not a fragment was found or the commit succeeded.
        mElems.remove(pos);
    }

    public boolean haveElemAt(TitlebarRoomId pos) {
        return mElems.containsKey(pos);
    }

    /**
     * Each accessor asserts that its slot is filled and casts to the requested type; Class.cast
     * throws ClassCastException if the element is of another type.
     */
    @NonNull public<T extends BaseTitleElem> T center(Class<T> c)    { return elemAt(TitlebarRoomId.CENTER, c); }
    @NonNull public<T extends BaseTitleElem> T l1    (Class<T> c)    { return elemAt(TitlebarRoomId.LEFT_1, c); }
    @NonNull public<T extends BaseTitleElem> T l2    (Class<T> c)    { return elemAt(TitlebarRoomId.LEFT_2, c); }
    @NonNull public<T extends BaseTitleElem> T l3    (Class<T> c)    { return elemAt(TitlebarRoomId.LEFT_3, c); }
    @NonNull public<T extends BaseTitleElem> T r1    (Class<T> c)    { return elemAt(TitlebarRoomId.RIGHT_1, c); }
    @NonNull public<T extends BaseTitleElem> T r2    (Class<T> c)    { return elemAt(TitlebarRoomId.RIGHT_2, c); }
    @NonNull public<T extends BaseTitleElem> T r3    (Class<T> c)    { return elemAt(TitlebarRoomId.RIGHT_3, c); }

    public TitlebarFragment requestMargin(TitlebarRoomId pos) {

        // Needs the view to exist, and needs the slot's layout params to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)(view().findViewById(pos.mViewId).getLayoutParams());

        // Only the second and third slots on each side take the gap: a left margin on the left
        // side and a right margin on the right. CENTER, LEFT_1 and RIGHT_1 fail the assertion and
        // leave the margins unchanged.
        if (TitlebarRoomId.LEFT_2 == pos || TitlebarRoomId.LEFT_3 == pos) {
            lp.leftMargin = LegoApp.ctx().getResources().getDimensionPixelSize(R.dimen.titlebar_elem_gap);
        }
        else if (TitlebarRoomId.RIGHT_2 == pos || TitlebarRoomId.RIGHT_3 == pos) {
            lp.rightMargin = LegoApp.ctx().getResources().getDimensionPixelSize(R.dimen.titlebar_elem_gap);
        }
        else {
            AssertEx.logic("cannot set margin to " + pos, false);
        }

        return this;
    }

    @NonNull
    private<T extends BaseTitleElem> T elemAt(TitlebarRoomId pos, Class<T> c) {
        BaseTitleElem elem = mElems.get(pos);
        AssertEx.logic("no elem at " + pos, null != elem);
        return c.cast(elem);
    }

    /**
     * These initial values stand whenever the XML omits the matching attribute.
     */
    private TitlebarSize mTitlebarSize = TitlebarSize.DEFAULT;
    private TitlebarStyle mTitlebarStyle = TitlebarStyle.DEFAULT;
    private TitlebarDividerStyle mTitlebarDividerStyle = TitlebarDividerStyle.DEFAULT;
    private Drawable mTitlebarBg;
    private HashMap<TitlebarRoomId, BaseTitleElem> mElems = new HashMap<TitlebarRoomId, BaseTitleElem>();
}
