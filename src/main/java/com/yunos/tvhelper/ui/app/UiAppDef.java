/*
 * Shared definitions for the app UI layer: fonts, account, titlebar and avatar styles, operation
 * cell data, and callback interfaces for QR codes, permissions, online configs, device ability and
 * fragment events. Several enums carry a resource id or a default text fixed in their constructor.
 * FragmentStat depends on the declaration order of its constants for every comparison it makes.
 */
package com.yunos.tvhelper.ui.app;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.io.Serializable;

public class UiAppDef {

    /**
     * Each font constant carries its font file name in mPath.
     */
    public enum AppFont {
        DEFAULT(""),
        DIN_OFFC_PRO("DINOffcPro.ttf"),
        FZ_FENG_YA_SONG("FZFengYaSong.ttf");

        public final String mPath;

        AppFont(final String path) {
            mPath = path;
        }
    }

    // 三种账号类型：淘宝、优酷、混合
    public enum AvatarAcctType {
        TAOBAO,
        YOUKU,
        HYBRID
    }

    /**
     * This is the upper end of the 0 to 10000 range used for Android Drawable levels.
     */
    public static final int DRAWABLE_LEVEL = 10000;

    ////////////////////////////////////////////////////////////////
    // about nowbar
    ////////////////////////////////////////////////////////////////

    public enum NowbarMode {
        NORMAL,
    }

    /**
     * The class is Serializable, so it can be put into Intent or Bundle extras.
     */
    public static class NowbarParam implements Serializable {

        public NowbarMode mMode = NowbarMode.NORMAL;

        /**
         * Null is rejected through AssertEx.logic, and the method returns this so calls can be
         * chained.
         */
        public NowbarParam setMode(final NowbarMode mode) {
            AssertEx.logic(null != mode);
            mMode = mode;
            return this;
        }

        @Override
        public String toString() {
            return "[mode: " + mMode + "]";
        }
    }

    ////////////////////////////////////////////////////////////////
    // about titlebar
    ////////////////////////////////////////////////////////////////

    public enum TitlebarStyle {
        DEFAULT,
        DARK
    }

    public enum TitlebarSize {
        DEFAULT,
        LARGE
    }

    public enum TitlebarDividerStyle {
        DEFAULT,
        NO_DIVIDER,
        DIVIDER_STD
    }

    public enum PageBgType {
        TRANSPARENT,
        FROST_GLASS
    }

    /**
     * Each style stores a mipmap resource id in mDefaultAvatar.
     */
    public enum AvatarStyle {

        DEFAULT(R.mipmap.ic_avatar),
        DARK(R.mipmap.ic_avatar_dark);

        public int mDefaultAvatar;

        AvatarStyle(final int res) {
            mDefaultAvatar = res;
        }
    }

    public static final int SCROLLER_CONST = 1000;

    /**
     * Plain data holder for one operation cell; its fields are public and callers set them
     * directly.
     */
    public static class OpCellParam {
        public OpDef.OpUtParam ut;
        public OpBizType bizType;
        public String img;
        public String title;
        public String description;
        public String mark;
        public String extra;
        public int ratio;
    }

    /**
     * Business type of an operation cell, each paired with a default image id in mDefaultImgResId.
     * The video types point to a drawable and the others to mipmaps.
     */
    public enum OpBizType {

        URL(R.mipmap.ic_default_image),
        WEEX_URL(R.mipmap.ic_default_image),
        VIDEO_DETAIL(R.drawable.ic_default_movie),
        VIDEO_LIST(R.drawable.ic_default_movie),
        GAME_DETAIL(R.mipmap.ic_default_game),
        GAME_LIST(R.mipmap.ic_default_game),
        APP_DETAIL(R.mipmap.ic_default_app),
        APP_LIST(R.mipmap.ic_default_app),
        MSG_CENTER(R.mipmap.ic_default_app),
        COLLECT_CENTER(R.mipmap.ic_default_app),
        SEARCH(R.mipmap.ic_default_app),
        SETTING(R.mipmap.ic_default_app),
        DEV_PICKER(R.mipmap.ic_default_app),
        PHONE_APP(R.mipmap.ic_default_app);

        public int mDefaultImgResId;

        OpBizType(final int defImgResId) {
            mDefaultImgResId = defImgResId;
        }

        @Nullable
        public static OpBizType safeValueOf(final String textBizType) {
            try {
                return StrUtil.isValidStr(textBizType) ? valueOf(textBizType) : null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    public interface IOnQrcodeProcessed {
        void onQrcodeProcessed(final BaseQrcodeProcessor processor, final boolean succ, final Object param);
    }

    /**
     * One permission request: getExpectedPermission names the permission to ask for. onFinished
     * receives the activity, an interrupted flag and free-form params.
     */
    public interface IPermissionReq {
        String getPermissionDescription();
        String getExpectedPermission();
        void onFinished(final BasePermissionActivity self, final boolean interrupted, Object... params);
    }

    public interface IOnlineCfgsListener {
        void onOnlineCfgsReady();
    }

    public interface IDevAbilityListener {
        void onDevAbilityUpdated();
    }

    public static final String DEV_ABILITY_ONLINE_PROJ = "online_proj";

    /**
     * Online config keys, each holding its default value as text. A boolean key like
     * ENABLE_LOCAL_APP_INSTALL therefore stores "false" as a string that callers must parse.
     */
    public enum OnlineCfgKey {
        ENABLE_LOCAL_APP_INSTALL("false"),
        LOCAL_APP_INSTALL_SEARCH_URL("");
        public final String mDefValue;
        OnlineCfgKey(final String defVal) {
            mDefValue = defVal;
        }
    }

    public enum PermissionUiOp {
        CANCEL,
        REQUEST
    }

    /**
     * The ripple geometry comes as ints from innerR, maxR and step. drawRipple draws one frame
     * from a radius, a relax factor and an alpha, and onStart and onStop bracket the animation.
     */
    public interface IDrawRipplePlugin {
        int animDuration();

        int innerR();
        int maxR();
        int step();
        void drawRipple(Canvas canvas, int innerR, float relaxFctr, int alpha);

        void onStart();
        void onStop();
    }

    /**
     * Fragment lifecycle stages in order. The checks below compare ordinals, so each stage implies
     * every earlier one. For example, RESUMED.isCreated() is true and ATTACHED.haveView() is
     * false. A new constant must be inserted in its lifecycle position or those checks change
     * meaning.
     */
    public enum FragmentStat {
        IDLE,
        ATTACHED,
        CREATED,
        VIEW_CREATED,
        RESUMED;

        /**
         * Returns the stage declared just before this one; IDLE has none and trips the assertion.
         * For example, VIEW_CREATED.prevStat() gives CREATED.
         */
        public FragmentStat prevStat() {
            AssertEx.logic("have no prev stat", ordinal() > 0);
            return values()[ordinal() - 1];
        }

        /**
         * True for ATTACHED and every later stage; IDLE is the only stage that returns false.
         */
        public boolean isActivityAttached() {
            return ordinal() >= ATTACHED.ordinal();
        }

        public boolean isCreated() {
            return ordinal() >= CREATED.ordinal();
        }

        public boolean haveView() {
            return ordinal() >= VIEW_CREATED.ordinal();
        }

        public boolean isResumed() {
            return ordinal() >= RESUMED.ordinal();
        }
    }

    public interface IFragmentEvtListener {
        void onFragmentViewCreated(final BaseFragment fragment);
        void onFragmentDestroyView(final BaseFragment fragment);
        void onFragmentResume(final BaseFragment fragment);
        void onFragmentPause(final BaseFragment fragment);
    }

    /**
     * This adds callbacks for saving fragment state into the activity and for configuration
     * changes.
     */
    public interface IFragmentEvtListenerEx extends IFragmentEvtListener {
        /**
         * The savedInstState bundle is marked non-null, so implementations can write to it without
         * a null check.
         */
        void onFragmentSaveStateToActivity(final BaseFragment fragment, @NonNull Bundle savedInstState);
        void onFragmentConfigurationChanged(final BaseFragment fragment, final Configuration newConfig);
    }
}
