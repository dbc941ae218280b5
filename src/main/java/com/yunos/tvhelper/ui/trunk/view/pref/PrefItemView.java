/*
 * Base view for one row of a settings list. The constructor reads prefKey, prefIcon and prefName
 * from XML attributes and inflates the shared row layout into itself. onFinishInflate then fills
 * in the icon and name and locates the empty widget container. Subclasses put exactly one widget
 * into that container with setWgt and fetch it back with wgt. Clicks are handled only while a
 * fragment is attached through the fragment event callbacks: the row first calls the overridable
 * onPrefItemClicked hook, then the single external listener.
 */
package com.yunos.tvhelper.ui.trunk.view.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;

public class PrefItemView extends FrameLayout
        implements UiAppDef.IFragmentEvtListener {

    // ===========================================================
    // Member
    // ===========================================================
    protected BaseFragment mFragment;
    /* pref key */
    private String mPrefKey;
    /* 配置项左侧的小图标 */
    private Drawable mPrefIcon;
    /* 配置项的名称，包括图标，在 xml 中配置，不在 java 中配置 */
    private String mPrefName;
    /* 具体的配置项，在 xml 中配置，或在 PrefItemView 肚饿子类中表达，不在 java 中配置 */
    private ViewGroup mPrefWgtContainer;
    /* 防止 onFinishInflate 重复执行 */
    private boolean mOnFinishInflateCalled;
    /**
     * Set at most once, through setPrefItemClickListener, which asserts against a second call.
     */
    private UiTrunkDef.IPrefItemClickListener mPrefItemClickListener;

    // ===========================================================
    // Ctor
    // ===========================================================
    public PrefItemView(Context context) {
        super(context);
        this.constructor(null);
    }

    public PrefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.constructor(attrs);
    }

    public PrefItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.constructor(attrs);
    }

    // ===========================================================
    // Override
    // ===========================================================
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This flag is private to this class, so each subclass keeps its own guard for its own
        // additions.
        if (mOnFinishInflateCalled) {
            return ;
        }
        mOnFinishInflateCalled = true;

        ImageView prefIcon = (ImageView)findViewById(R.id.pref_item_icon);
        if (null != mPrefIcon) {
            prefIcon.setImageDrawable(mPrefIcon);
        } else {
            // With no prefIcon attribute, the icon view is removed from the layout instead of
            // being left empty.
            prefIcon.setVisibility(View.GONE);
        }

        TextView prefName = (TextView)findViewById(R.id.pref_item_name);
        if (StrUtil.isValidStr(mPrefName)) {
            prefName.setText(mPrefName);
        }

        mPrefWgtContainer = (ViewGroup) findViewById(R.id.pref_item_wgt);
        // Subclasses add their widget only after this runs, so the container must still be empty
        // here.
        AssertEx.logic(0 == mPrefWgtContainer.getChildCount());
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // mFragment is non-null only between the fragment's view creation and destruction; clicks
        // and subclass writes check it.
        mFragment = fragment;
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        mFragment = null;
    }

    /* do nothing */
    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    /* do nothing */
    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private String tag() {
        return LogEx.tag(this);
    }

    private void constructor(AttributeSet attrs) {
        if (null != attrs) {
            // Attributes are read only when the view comes from XML. A view built in code has no
            // key, icon or name, and key() would then fail its assertion.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PrefItem);
            mPrefKey = a.getString(R.styleable.PrefItem_prefKey);
            mPrefIcon = a.getDrawable(R.styleable.PrefItem_prefIcon);
            mPrefName = a.getString(R.styleable.PrefItem_prefName);
            a.recycle();
        }

        setBackgroundResource(R.drawable.app_content_only_pressed_selector);
        // mClickListener is already set here even though it is declared below, because field
        // initializers run before the constructor body.
        setOnClickListener(mClickListener);

        LayoutInflater.from(getContext()).inflate(R.layout.pref_item, this);
    }

    protected void onPrefItemClicked() {

    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AssertEx.logic(v == PrefItemView.this);

            // Clicks while no fragment is attached are dropped entirely, including the subclass
            // hook.
            if (null != mFragment) {
                onPrefItemClicked();
                if (null != mPrefItemClickListener) {
                    mPrefItemClickListener.onPrefItemClicked(PrefItemView.this);
                }
            }
        }
    };

    // ===========================================================
    // Get & Set
    // ===========================================================
    public String key() {
        AssertEx.logic("no pref key", StrUtil.isValidStr(mPrefKey));
        return mPrefKey;
    }

    public void setWgt(int layoutResId) {
        // A row takes one widget; a second call fails the assertion because the container already
        // has a child.
        AssertEx.logic("duplicated set wgt", 0 == mPrefWgtContainer.getChildCount());
        inflate(getContext(), layoutResId, mPrefWgtContainer);
    }

    @NonNull
    public <T extends View> T wgt(Class<T> clazz) {
        AssertEx.logic("should have one and only one wgt", 1 == mPrefWgtContainer.getChildCount());
        // The cast throws ClassCastException if the widget is not of the requested type.
        return clazz.cast(mPrefWgtContainer.getChildAt(0));
    }

    public void setPrefItemClickListener(UiTrunkDef.IPrefItemClickListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated called", null == mPrefItemClickListener);
        mPrefItemClickListener = listener;
    }
}
