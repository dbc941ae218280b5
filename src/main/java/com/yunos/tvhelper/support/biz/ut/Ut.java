/*
 * Wraps the UT analytics library for page, custom, control-click and exposure reporting. The
 * constructor registers two app configurations, one for the app itself and one for events whose
 * names contain "tp_". It also turns off automatic page tracking, so pages are recorded only
 * through enterPage and leavePage. Each reporting method first merges the shared properties from
 * UtCommonProp, when an instance exists, into the caller's Properties, then copies the String
 * entries into the hit and picks a tracker by event name through utTracker.
 */
package com.yunos.tvhelper.support.biz.ut;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ta.utdid2.device.UTUtdid;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.UTTracker;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.ut.mini.internal.UTTeamWork;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

import java.util.HashMap;
import java.util.Properties;

public class Ut implements UtPublic.IUt {
    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Asserts that no instance exists yet; getInst creates one lazily instead.
        AssertEx.logic(null == mInst);
        mInst = new Ut();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Ut inst = mInst;
            mInst = null;

            inst.closeObj();
        }
    }

    public static Ut getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private Ut() {
        // The two configurations differ only in the key used to sign requests; see mUtApp and
        // mUtSdkApp.
        UTAnalytics.getInstance().setAppApplicationInstance(LegoApp.ctx(), mUtApp);
        UTAnalytics.getInstance().setAppApplicationInstance4sdk(LegoApp.ctx(), mUtSdkApp);
        UTAnalytics.getInstance().turnOffAutoPageTrack();

        // 默认不开启实时debug模式

        if (DEBUG && Appcfgs.getInst().isDevMode()) {
            // In dev mode, real-time debug is keyed by the device serial through utDebugKey.
            HashMap<String, String> debugParams = new HashMap<>();
            debugParams.put("debug_api_url", "http://muvp.example/online/UploadRecords.do");
            debugParams.put("debug_key", utDebugKey());
            UTTeamWork.getInstance().turnOnRealTimeDebug(debugParams);
        }
    }

    // 开启当前设备的实时debug模式(不推荐用)
    //
    @Override
    public void turnOnRealTimeDebug() {
        // Does nothing unless DEBUG is set.
        if (!DEBUG) {
            return;
        }

        HashMap<String, String> debugParams = new HashMap<>();
        debugParams.put("debug_api_url", "https://service-usertrack.example/upload_records_from_client");
        String rawUtdid = utdid();
        if (!TextUtils.isEmpty(rawUtdid)) {
            // Non-alphanumeric characters are stripped, so "ab-12:cd" becomes "ab12cd"; an empty
            // id falls back to "123456".
            debugParams.put("debug_key", rawUtdid.replaceAll("[^a-zA-Z0-9]", ""));
        } else {
            debugParams.put("debug_key", "123456");
        }
        debugParams.put("debug_sampling_option", "true");

        UTTeamWork.getInstance().turnOnRealTimeDebug(debugParams);
    }

    // 关闭实时debug模式(不推荐用)
    //
    @Override
    public void turnOffRealTimeDebug() {
        UTTeamWork.getInstance().turnOffRealTimeDebug();
    }

    @Override
    public String utdid() {
        return UTUtdid.instance(LegoApp.ctx()).getValue();
    }

    @Override
    public int bucket() {
        // Java's % keeps the sign of the dividend, so the bucket lies in -9999..9999: a hash of
        // 123456 gives 3456, and -123456 gives -3456.
        int utdHashCode = utdid().hashCode();
        int remainder = utdHashCode % 10000;
        return remainder;
    }

    @Override
    public void enterPage(Object o, UtPublic.UtPage page, @Nullable Properties props) {
        AssertEx.logic(null != o);
        AssertEx.logic(null != page);

        HashMap<String, String> propsMap = new HashMap<>();
        // A null props is replaced by a fresh Properties; a non-null one is changed in place and
        // gains the common properties and ut_msg_index.
        if (null == props) {
            props = new Properties();
        }
        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(props);
        }

        // stringPropertyNames yields only entries whose key and value are both Strings, so other
        // entries never reach the map.
        for (String p : props.stringPropertyNames()) {
            propsMap.put(p, props.getProperty(p));
        }

        // An empty name never contains "tp_", so page hits always use the default tracker.
        utTracker("").pageAppear(o, page.name());
        utTracker("").updatePageProperties(o, propsMap);
    }

    // 如果是在 Activity 等组件中, 应对 lifecycle 进行拦截, 即 onResume() 中调用 enterPage(), 而 onPause() 中调用 leavePage()
    //
    @Override
    public void leavePage(Object o) {
        AssertEx.logic(null != o);
        // Uses the default tracker, matching enterPage.
        utTracker("").pageDisAppear(o);
    }

    @Override
    public void commitEvt(UtPublic.UtEvt evt, @Nullable Properties props) {
        // The enum constant's name becomes the event name.
        commitEvt(evt.name(), props);
    }

    // note: 事件名一律小写, UT 上区分事件名大小写
    //
    @Override
    public void commitEvt(String evtName, @Nullable Properties props) {
        AssertEx.logic(ThreadUtil.isMainThread()); // 建议用 ut 接口时不要开子线程, 以便确定调用时机
        AssertEx.logic(StrUtil.isValidStr(evtName));

        if (null == props) {
            props = new Properties();
        }
        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(props);
        }

        // The name is lowercased for the hit, and utTracker also lowercases it when matching
        // "tp_", so "Tp_Open" is sent as "tp_open" on the SDK tracker.
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(evtName.toLowerCase());
        String currentPageName = UTPageHitHelper.getInstance().getCurrentPageName();
        // Tags the event with the page that the UT page helper reports as current.
        builder.setEventPage(currentPageName);

        for (String p : props.stringPropertyNames()) {
            builder.setProperty(p, props.getProperty(p));
        }

        utTracker(evtName).send(builder.build());
    }

    @Override
    public void ctrlClicked(String ctrlName) {
        // Passes an empty Properties, since the overload requires a non-null one.
        ctrlClicked(ctrlName, new Properties());
    }

    @Override
    public void ctrlClicked(String ctrlName, Properties props) {
        // 建议用 UT 接口时不要开子线程, 以便确定调用时机
        //
        AssertEx.logic(ThreadUtil.isMainThread());

        AssertEx.logic(StrUtil.isValidStr(ctrlName));
        AssertEx.logic(null != props);

        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(props); // 添加公共属性, 方便问题追踪
        }

        // An IllegalArgumentException while building or sending the hit is logged here and not
        // passed to the caller.
        try {
            UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(ctrlName.toLowerCase());
            for (String p : props.stringPropertyNames()) { // 免得有 key 但没有 value 的 props
                builder.setProperty(p, props.getProperty(p));
            }

            utTracker(ctrlName).send(builder.build());

        } catch (IllegalArgumentException e) {
            LogEx.e(tag(), "ctrl: " + ctrlName + ", IllegalArgumentException: " + e.toString());
        }
    }

    @Override
    public void commitExposureEvt(String evtName, Properties props) {
        // 建议用 UT 接口时不要开子线程, 以便确定调用时机
        //
        AssertEx.logic(ThreadUtil.isMainThread());

        AssertEx.logic(StrUtil.isValidStr(evtName));
        AssertEx.logic(null != props);

        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(props); // 添加公共属性, 方便问题追踪
        }

        try {
            // Built on the current page name; unlike commitEvt, the event name is passed as given,
            // without lowercasing.
            UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(
                    UTPageHitHelper.getInstance().getCurrentPageName(), 2201,
                    evtName, "", "", null);
            for (String p : props.stringPropertyNames()) { // 免得有 key 但没有 value 的 props
                builder.setProperty(p, props.getProperty(p));
            }

            utTracker(evtName).send(builder.build());

        } catch (IllegalArgumentException e) {
            LogEx.e(tag(), "evt: " + evtName + ", IllegalArgumentException: " + e.toString());
        }
    }

    // 含 "tp_" 的事件使用 SDK 专用 AppKey 的 tracker
    //
    private UTTracker utTracker(String evtName) {
        // Matching ignores case and looks anywhere in the name: "play_tp_x" and "TP_seek" go to
        // the SDK tracker, and "play" goes to the default one.
        if (evtName.toLowerCase().contains("tp_")) {
            String sdkAppKey = TP_SDK_APP_KEY;
            return UTAnalytics.getInstance().getTrackerByAppkey(sdkAppKey);
        } else {
            return UTAnalytics.getInstance().getDefaultTracker();
        }
    }

    @SuppressLint("HardwareIds")
    private String utDebugKey() {
        // Builds the real-time debug key from the device serial; the lint check on hardware ids is
        // suppressed for this read.
        return "android-tvhelper-" + Build.SERIAL;
    }

    private void closeObj() {

    }

    private static Ut mInst;

    /**
     * Configuration for the app's own tracker. Version and channel come from LegoApp, requests are
     * signed with the app key from SecGuard, UT's crash handler is disabled with no crash
     * listener, and UT logging is off.
     */
    private IUTApplication mUtApp = new IUTApplication() {
        @Override
        public String getUTAppVersion() {
            return LegoApp.verName();
        }

        @Override
        public String getUTChannel() {
            return LegoApp.ttid();
        }

        @Override
        public IUTRequestAuthentication getUTRequestAuthInstance() {
            return new UTSecuritySDKRequestAuthentication(SecGuard.getInst().appKey());
        }

        @Override
        public IUTCrashCaughtListner getUTCrashCraughtListener() {
            return null;
        }

        @Override
        public boolean isAliyunOsSystem() {
            return false;
        }

        @Override
        public boolean isUTCrashHandlerDisable() {
            return true;
        }

        @Override
        public boolean isUTLogEnable() {
            return false;
        }

    };

    // 对 "tp_" 事件配置的 App
    //
    private IUTApplication mUtSdkApp = new IUTApplication() {
        @Override
        public String getUTAppVersion() {
            return LegoApp.verName();
        }

        @Override
        public String getUTChannel() {
            return LegoApp.ttid();
        }

        // This is the only difference from mUtApp: requests for "tp_" events are signed with
        // TP_SDK_APP_KEY.
        @Override
        public IUTRequestAuthentication getUTRequestAuthInstance() {
            return new UTSecuritySDKRequestAuthentication(TP_SDK_APP_KEY);
        }

        @Override
        public IUTCrashCaughtListner getUTCrashCraughtListener() {
            return null;
        }

        @Override
        public boolean isAliyunOsSystem() {
            return false;
        }

        @Override
        public boolean isUTCrashHandlerDisable() {
            return true;
        }

        @Override
        public boolean isUTLogEnable() {
            return false;
        }
    };

    private static final String TP_SDK_APP_KEY = "YOUR_UT_SDK_APP_KEY";

    private static boolean DEBUG;
}
