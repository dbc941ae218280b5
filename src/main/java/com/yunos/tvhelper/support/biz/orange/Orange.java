/*
 * Keeps one typed config object per Orange namespace and refreshes it from the Orange
 * remote-config SDK, with a shared-preferences copy so objects start from the last saved values.
 * The constructor loads the saved map mRawCfgs and initialises OrangeConfig for the app
 * environment. It then builds each namespace's config object through cfg, which feeds it the saved
 * Properties, and registers for updates and app-foreground events. Update callbacks arrive on an
 * SDK thread and are posted through MyHandler to the thread that built the instance. There they
 * refresh mRawCfgs, rewrite the saved copy and call onUpdated on the cached object.
 */
package com.yunos.tvhelper.support.biz.orange;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AppStatObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ArrUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.SharedPrefUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.ocfg.AppOCfg_h5cast;
import com.yunos.tvhelper.support.api.ocfg.AppOCfg_multiscreen;
import com.yunos.tvhelper.support.api.ocfg.AppOcfg_motou;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@SuppressWarnings("unused")
public class Orange implements OrangePublic.IOrange {

    // --------------------------------------------------
    // region internal methods

    private static final String SPKEY_ORANGE_ONLINE_CFGS = "orange_online_cfgs";

    private String tag() {
        return LogEx.tag(this);
    }

    // endregion

    // --------------------------------------------------
    // region life cycle

    private static Orange mInst;

    public static void createInst() {
        // Asserts a single instance. getInst creates one lazily, so the first getInst caller also
        // triggers SDK initialisation.
        AssertEx.logic(null == mInst);
        mInst = new Orange();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Orange inst = mInst;
            // mInst is cleared before closeObj, so a message reaching handleMessage afterwards
            // sees haveInst() false and is ignored.
            mInst = null;
            inst.closeObj();
        }
    }

    public static Orange getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    static boolean haveInst() {
        return null != mInst;
    }

    /**
     * Field initialisers such as mSpUtil, mCfgObjs, mHandler and both listeners run before this
     * body, so they are ready when loadOnlineCfgsFromSp and cfg use them.
     */
    private Orange() {
        LogEx.i(tag(), "hit");

        loadOnlineCfgsFromSp();
        loadOnlineCfgsFromSp();

        // Maps the app environment to the SDK's: DAILY to TEST, PREPARE to PREPARE, ONLINE to
        // ONLINE. Any other value hits AssertEx.logic(false) and leaves env null, which skips SDK
        // init.
        OConstant.ENV env = null;
        if (LegoPublic.LegoAppEnv.DAILY == LegoApp.env()) {
            env = OConstant.ENV.TEST;
        } else if (LegoPublic.LegoAppEnv.PREPARE == LegoApp.env()) {
            env = OConstant.ENV.PREPARE;
        } else if (LegoPublic.LegoAppEnv.ONLINE == LegoApp.env()) {
            env = OConstant.ENV.ONLINE;
        } else {
            AssertEx.logic(false);
        }

        if (null != env) {
            OConfig config = new OConfig.Builder()
                    .setAppKey(SupportApiBu.api().secguard().appKey())
                    .setAppVersion(getOrangeVersion())
                    .setEnv(env.getEnvMode())
                    .setServerType(OConstant.SERVER.YOUKU.ordinal())
                    .setIndexUpdateMode(OConstant.UPDMODE.O_ALL.ordinal())
                    .build();
            OrangeConfig.getInstance().init(LegoApp.ctx(), config);
        }

        // Each namespace enum names its config class in mCls. The class is loaded by name and must
        // implement IAppOCfg; a missing class aborts construction with a RuntimeException.
        @SuppressWarnings("unchecked")
        OrangePublic.OrangeNamespace[] nss = OrangePublic.OrangeNamespace.values();
        for (OrangePublic.OrangeNamespace ns : nss) {
            try {
                @SuppressWarnings("unchecked")
                Class<OrangePublic.IAppOCfg> cls = (Class<OrangePublic.IAppOCfg>) Class.forName(ns.mCls)
                        .asSubclass(OrangePublic.IAppOCfg.class);
                // cfg caches the new object in mCfgObjs, and that cache entry is what lets
                // notifyUpdated accept later updates for this namespace.
                cfg(ns, cls);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        // The work-thread listener only forwards to mHandler; all state changes happen in the
        // main-thread listener.
        OrangeConfig.getInstance().registerListener(namespaces(), mOConfigListener_workThread, false);

        AppStatObserver.getInst().registerListener(mAppStatListener);
    }


    private String getOrangeVersion() {
        String version = LegoApp.verName();
        /*
         * 去除特殊字符,(后面的,如：1.9.12(06051025)-->1.9.12
         */
        if (!TextUtils.isEmpty(version)) {
            // The greedy pattern removes everything from the first "(" to the last ")", so
            // "2.0(a)b(c)" becomes "2.0"; a name without brackets is unchanged.
            try {
                version = version.replaceAll("\\(.*\\)", "");
            } catch (Exception e) {
            }

        }
        return version;
    }

    private AppStatObserver.IAppStatListener mAppStatListener = new AppStatObserver.IAppStatListener() {
        @Override
        public void onAppForeground() {
            LogEx.i(tag(), "hit");
            // On each return to the foreground the SDK is asked to check for updates, and the
            // results arrive through the registered listener.
            OrangeConfig.getInstance().forceCheckUpdate();
        }

        @Override
        public void onAppBackground() {
        }
    };

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // Queued update messages are removed before unregistering; any that still arrive find
        // mInst already null.
        mHandler.reset();
        OrangeConfig.getInstance().unregisterListener(namespaces());
        AppStatObserver.getInst().unregisterListenerIf(mAppStatListener);
    }

    // endregion

    // --------------------------------------------------
    // 配置缓存
    private Map<OrangePublic.OrangeNamespace, OrangePublic.IAppOCfg> mCfgObjs = new HashMap<OrangePublic.OrangeNamespace, OrangePublic.IAppOCfg>();

    // 存本地，用户第一次打开时使用
    private SharedPrefUtil mSpUtil = new SharedPrefUtil("multiscreen_orange", 1);

    /**
     * Saved Properties per namespace, loaded from the preference file and rewritten as one JSON
     * map on each update. It is never null after the constructor, because loadOnlineCfgsFromSp
     * falls back to an empty map.
     */
    private Map<OrangePublic.OrangeNamespace, Properties> mRawCfgs;

    // --------------------------------------------------
    // region public methods

    @Override
    @SuppressWarnings("unchecked")
    public <T extends OrangePublic.IAppOCfg> T cfg(OrangePublic.OrangeNamespace ns, Class<T> cls) {
        // If the namespace was seen before, returns the cached object cast to cls. Otherwise it
        // instantiates cls through its no-argument constructor, feeds it the saved Properties and
        // caches it. If instantiation fails, null is returned and nothing is cached, so the next
        // call tries again. A cls unrelated to the cached object makes cls.cast throw
        // ClassCastException.
        AssertEx.logic(null != ns);
        AssertEx.logic(null != cls);

        Map<String, String> rawCfgs = OrangeConfig.getInstance().getConfigs(ns.mNamespace);

        OrangePublic.IAppOCfg obj = null;
        if (mCfgObjs.containsKey(ns)) {
            obj = cls.cast(mCfgObjs.get(ns));

        } else {

            try {
                obj = cls.newInstance();
                obj.onUpdated(loadCfg(ns));
                mCfgObjs.put(ns, obj);

            } catch (InstantiationException e) {
                LogEx.e(tag(), "InstantiationException: " + e);
            } catch (IllegalAccessException e) {
                LogEx.e(tag(), "IllegalAccessException: " + e);
            }
        }
        return (T) obj;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String getCfgDebugStr(OrangePublic.OrangeNamespace ns) {
        OrangePublic.IAppOCfg cfg = null;
        try {
            // Goes through the public API, so the result is the active instance's cached object.
            // The text is ns's string form, " : ", then the object's toString, or "NULL" when the
            // class cannot be loaded.
            Class<? extends OrangePublic.IAppOCfg> clazz = (Class<? extends OrangePublic.IAppOCfg>) Class.forName(ns.mCls).asSubclass(OrangePublic.IAppOCfg.class);
            cfg = SupportApiBu.api().orange().cfg(ns, clazz);
        } catch (ClassNotFoundException e) {
            LogEx.e(tag(), "ClassNotFoundException: " + e.toString());
        }
        return ns + " : " + ((cfg != null) ? cfg.toString() : "NULL");
    }

    // endregion

    @Override
    public AppOCfg_multiscreen multiscreen() {
        // Each shortcut pairs a fixed namespace with its config class, so repeated calls return
        // the same cached object.
        return cfg(OrangePublic.OrangeNamespace.MULTISCREEN, AppOCfg_multiscreen.class);
    }

    @Override
    public AppOcfg_motou motou() {
        return cfg(OrangePublic.OrangeNamespace.TMALL_MOTOU, AppOcfg_motou.class);
    }

    @Override
    public AppOCfg_h5cast h5cast() {
        return cfg(OrangePublic.OrangeNamespace.MOTOU_H5CAST, AppOCfg_h5cast.class);
    }

    // --------------------------------------------------
    // region internal methods

    private Properties loadCfg(OrangePublic.OrangeNamespace ns) {
        AssertEx.logic(null != ns);
        // A namespace with nothing saved gets a fresh empty Properties, so onUpdated never
        // receives null.
        Properties cfg = mRawCfgs.get(ns);
        return (null == cfg) ? new Properties() : cfg;
    }

    private void loadOnlineCfgsFromSp() {
        LogEx.i(tag(), "hit");
        // Reads the whole saved map as one JSON string. A string StrUtil rejects, or one that
        // fails to parse, leaves mRawCfgs unchanged, and a still-null map is then replaced by an
        // empty HashMap.
        String raw = mSpUtil.getString(SPKEY_ORANGE_ONLINE_CFGS, "");

        if (!StrUtil.isValidStr(raw)) {
            LogEx.i(tag(), "no saved online cfgs");

        } else {
            try {
                mRawCfgs = JSON.parseObject(raw,
                        new TypeReference<Map<OrangePublic.OrangeNamespace, Properties>>() {
                        });

            } catch (JSONException e) {
                LogEx.e("", "JSONException: " + e.toString());
            }
        }

        if (null == mRawCfgs) {
            mRawCfgs = new HashMap<OrangePublic.OrangeNamespace, Properties>();
        }
    }

    private void updateAndSaveOnlineCfgsToSp(OrangePublic.OrangeNamespace ns) {
        AssertEx.logic(null != ns);

        // Copies the SDK's current values for the namespace into Properties. A null or empty
        // result keeps the previous entry, but the whole map is still written back, so an empty
        // update keeps the old values both in memory and on disk.
        Properties cfg = new Properties();
        Map<String, String> cfgs = OrangeConfig.getInstance().getConfigs(ns.mNamespace);
        if (null != cfgs) {
            cfg.putAll(cfgs);
        }

        // only save valid cfg
        LogEx.i(tag(), "hit: " + ns);
        if (!cfg.isEmpty()) {
            mRawCfgs.put(ns, cfg);
        }
        mSpUtil.startEdit()
                .putString(SPKEY_ORANGE_ONLINE_CFGS, JSON.toJSONString(mRawCfgs))
                .stopEditIf();
    }

    // endregion

    // --------------------------------------------------
    // region OConfigListener

    private OConfigListener mOConfigListener_workThread = new OConfigListener() {
        @Override
        public void onConfigUpdate(String namespace, Map<String, String> args) {
            // Runs on an SDK thread and only posts the namespace and args to mHandler, so the
            // update is handled on the handler's thread.
            LogEx.i(tag(), "hit, namespace: " + namespace);
            mHandler.threadSwitchCall(MyHandler.MethodType.OCONFIG_LISTENER, namespace, args);
        }
    };

    private OConfigListener mOConfigListener_mainThread = new OConfigListener() {
        @Override
        public void onConfigUpdate(String namespace, Map<String, String> args) {
            LogEx.i(tag(), "namespace: " + namespace + ", args: " + JSON.toJSONString(args));

            // Matches the SDK's namespace string against each enum's mNamespace and ignores an
            // unknown string. args are only logged; updateAndSaveOnlineCfgsToSp reads the values
            // again from the SDK.
            for (OrangePublic.OrangeNamespace ns : OrangePublic.OrangeNamespace.values()) {
                if (ns.mNamespace.equals(namespace)) {
                    notifyUpdated(ns);
                    break;
                }
            }
        }

        private void notifyUpdated(OrangePublic.OrangeNamespace ns) {
            AssertEx.logic(null != ns);
            LogEx.i(tag(), "namespace: " + ns);

            // Only namespaces whose object cfg has built are updated. Saving comes before
            // onUpdated, so the object sees the just-stored Properties through loadCfg.
            if (!mCfgObjs.containsKey(ns)) {
                LogEx.i(tag(), "namespace not existed");

            } else {
                updateAndSaveOnlineCfgsToSp(ns);
                mCfgObjs.get(ns).onUpdated(loadCfg(ns));
            }
        }
    };

    // endregion

    // --------------------------------------------------
    // region threadswitch

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created Orange. Each MethodType's ordinal becomes the message's what, and the arguments
     * travel as an Object[] in obj.
     */
    private static class MyHandler extends Handler {

        public static enum MethodType {
            OCONFIG_LISTENER,
        }

        private Orange mThis;

        MyHandler(Orange thiz) {
            super();
            AssertEx.logic(null != thiz);
            mThis = thiz;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The ordinal is mapped back through MethodType.values(), so what 0 is
            // OCONFIG_LISTENER; args[0] is the namespace and args[1] the config map.
            MethodType methodType = MethodType.values()[msg.what];
            Object[] args = (Object[]) msg.obj;
            LogEx.i("", "message: " + methodType);

            if (MethodType.OCONFIG_LISTENER == methodType) {
                if (Orange.haveInst()) {
                    mThis.mOConfigListener_mainThread.onConfigUpdate((String) args[0], (Map<String, String>) args[1]);
                }
            }
        }

        void threadSwitchCall(MethodType methodType, Object... args) {
            sendMessage(obtainMessage(methodType.ordinal(), args));
        }

        /**
         * Removes pending messages of every method type; closeObj calls it during teardown.
         */
        void reset() {
            MethodType[] methodTypes = MethodType.values();
            for (MethodType type : methodTypes) {
                removeMessages(type.ordinal());
            }
        }
    }

    // endregion

    // --------------------------------------------------
    // region misc

    private String[] namespaces() {
        // Builds the namespace strings in enum declaration order; the same array is used to
        // register and to unregister the SDK listener.
        List<String> list = new ArrayList<String>();

        OrangePublic.OrangeNamespace[] nss = OrangePublic.OrangeNamespace.values();
        for (OrangePublic.OrangeNamespace ns : nss) {
            list.add(ns.mNamespace);
        }

        return ArrUtil.safeConvertArr(list.toArray(), String.class);
    }

    // endregion

}
