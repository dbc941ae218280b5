/*
 * Routes player statistics either to the UT and AppMonitor SDKs, when their classes are present at
 * runtime, or to a UtEventSender supplied by the caller. A static probe sets two flags once at
 * class load, and every public method branches on them. The fallback path needs init to be called
 * first: init stores the identity values that register, commit and sendCustomEvent copy into each
 * outgoing map, and it hands UtHelperProxy an adapter that reaches the same sender. The fallback
 * register and commit use the same ten extra keys, so what a fallback commit sends matches what
 * its register declared.
 */
package com.youku.playerservice.statistics.proxy;

import android.app.Application;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTTeamWork;
import com.youku.upsplayer.util.UtHelperProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class UtProxy {

    public static final String APPKEY_YOUKU = "YOUR_APP_KEY";
    /**
     * Written as the "event_id" value of every fallback custom event; the caller's own eventId
     * goes under "event_name" instead.
     */
    private static int CUSTOM_EVENT_ID = 19999;

    /**
     * Identity values set by init; they stay empty strings until then and are copied into every
     * fallback event and commit.
     */
    private String mCcode = "";
    private String mAppId = "";
    private String mAppVersion = "";
    private String mClientIp = "";
    private String mUtdid = "";
    /**
     * Fallback receiver; while it is null, every fallback branch drops its data without any log.
     */
    private UtEventSender mUtEventSender;


    private static boolean sIsUseUt = false;
    private static boolean sIsUseAppMonitor = false;
    static {
        try {
            Class.forName("com.ut.mini.UTHitBuilders");
            sIsUseUt = true;
        } catch (ClassNotFoundException e) {
            sIsUseUt = false;
        }
        try {
            Class.forName("com.alibaba.mtl.appmonitor.AppMonitor");
            sIsUseAppMonitor = true;
        } catch (ClassNotFoundException e) {
            sIsUseAppMonitor = false;
        }
    }

    /**
     * The nested class is loaded on the first getInstance call, and JVM class initialization
     * creates the single instance exactly once, even when first calls run concurrently.
     */
    private static class Holder {
        private static final UtProxy instance = new UtProxy();
    }

    private UtProxy() {
    }

    public static UtProxy getInstance() {
        return Holder.instance;
    }

    /**
     * Call this before any fallback send. With a null sender the fields are still replaced, but
     * UtHelperProxy is not initialized again.
     */
    public void init(String ccode, String appId, String appVersion, String clientIp, String utdid, UtEventSender UtRecordSender) {
        mCcode = ccode;
        mAppId = appId;
        mAppVersion = appVersion;
        mClientIp = clientIp;
        mUtdid = utdid;
        mUtEventSender = UtRecordSender;
        if (mUtEventSender != null) {
            // The adapter reads mUtEventSender at call time instead of capturing it, so a later
            // init with a null sender makes this adapter drop calls too.
            UtHelperProxy.getInstance().init(mCcode, mAppId, mAppVersion, mClientIp, mUtdid, new UtHelperProxy.UtEventSender(){

                @Override
                public void register(Set<String> dimensions, Set<String> measures) {
                    if (mUtEventSender != null) {
                        mUtEventSender.register(dimensions,measures);
                    }
                }

                @Override
                public void commit(Map<String, String> dimensionValues,
                                   Map<String, Double> measureValues) {
                    if (mUtEventSender != null) {
                        mUtEventSender.commit(dimensionValues,measureValues);
                    }
                }

                @Override
                public void sendEvent(Map<String, String> params) {
                    if (mUtEventSender != null) {
                        mUtEventSender.sendEvent(params);
                    }
                }
            });
        }
    }

    /**
     * With UT present, builds a custom hit and sends it through the tracker for appKey, or through
     * the default tracker when appKey is null. Otherwise it writes the identity values and the
     * call arguments into the caller's own arg map, replacing any keys with the same names, and
     * passes that map to the sender; for example, arg3 = 1500 is sent as "arg3" = "1500".
     */
    public void sendCustomEvent(String appKey, String page, String eventId, String arg1, long arg3, Map<String,String> arg) {
        if (sIsUseUt) {
            UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventId);
            builder.setEventPage(page);
            builder.setDurationOnEvent(arg3);
            builder.setProperties(arg);
            if (appKey == null) {
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
            } else {
                UTAnalytics.getInstance().getTrackerByAppkey(appKey).send(builder.build());
            }
        } else {
            if (mUtEventSender != null) {
                arg.put("ccode", mCcode);
                arg.put("app_id", mAppId);
                arg.put("app_version", mAppVersion);
                arg.put("client_ip", mClientIp);
                arg.put("utdid", mUtdid);

                arg.put("app_key", appKey);
                arg.put("page_name", page);
                arg.put("event_id", String.valueOf(CUSTOM_EVENT_ID));
                arg.put("event_name", eventId);
                arg.put("arg2", arg1);
                arg.put("arg3", String.valueOf(arg3));
                mUtEventSender.sendEvent(arg);
            }
        }
    }

    /**
     * In the fallback branch the ten names are added to the caller's dimensions set itself, so the
     * passed set grows; they are exactly the keys that the fallback commit fills.
     */
    public void register(String module, String monitorPoint, Set<String> measures, Set<String> dimensions) {
        if (sIsUseAppMonitor) {
            AppMonitor.register(module, monitorPoint, MeasureSet.create(measures), DimensionSet.create(dimensions));
        } else {
            if (mUtEventSender != null) {
                dimensions.add("ccode");
                dimensions.add("page");
                dimensions.add("monitor_point");
                dimensions.add("event_id");
                dimensions.add("app_id");
                dimensions.add("app_version");
                dimensions.add("client_ip");
                dimensions.add("utdid");
                dimensions.add("count");
                dimensions.add("noise");

                mUtEventSender.register(dimensions,measures);
            }
        }
    }

    /**
     * AppMonitor path: the dimension set is always created, and stays empty when dimensionValues
     * is null, while measures stays null when measureValues is null or empty. Fallback path: ten
     * fixed keys are written into the caller's dimensionValues map, replacing caller values under
     * those names, and then both maps go to the sender.
     */
    public void commit(String module, String monitorPoint, Map<String, String> dimensionValues, Map<String, Double> measureValues) {
        if (sIsUseAppMonitor) {
            DimensionValueSet dimensions = DimensionValueSet.create();
            if (dimensionValues != null) {
                dimensions.setMap(dimensionValues);
            }
            MeasureValueSet measures = null;
            if (measureValues != null && measureValues.size() > 0) {
                measures = MeasureValueSet.create();
                Set<String> keys = measureValues.keySet();
                for (String key:keys) {
                    measures.setValue(key, measureValues.get(key));
                }
            }
            AppMonitor.Stat.commit(module, monitorPoint, dimensions, measures);
        } else {
            if (mUtEventSender != null) {
                dimensionValues.put("page", module);
                dimensionValues.put("monitor_point", monitorPoint);
                dimensionValues.put("event_id", "65503");
                dimensionValues.put("ccode", mCcode);
                dimensionValues.put("app_id", mAppId);
                dimensionValues.put("app_version", mAppVersion);
                dimensionValues.put("client_ip", mClientIp);
                dimensionValues.put("utdid", mUtdid);
                dimensionValues.put("count", "1");
                dimensionValues.put("noise", "0");

                mUtEventSender.commit(dimensionValues, measureValues);
            }
        }
    }



    /**
     * VpmProxy uses this to choose between the Motu monitor and its own register-then-commit path.
     */
    public static boolean isIsUseAppMonitor() {
        return sIsUseAppMonitor;
    }

    /**
     * 开启UT实时调试
     */
    public static void utTestInit(){
        // Turns on UT real-time debugging with APPKEY_YOUKU as the debug key; does nothing when UT
        // is absent.
        if (sIsUseUt) {
            Map<String, String> configMap = new HashMap<String, String>();
            configMap.put("debug_api_url", "http://debug.example/online/UploadRecords.do");
            configMap.put("debug_key", APPKEY_YOUKU);
            UTTeamWork.getInstance().turnOnRealTimeDebug(configMap);
        }
    }

    /**
     * 初始化
     * @param context
     */
    public static void utInit(Application context, final String appkey){
        // Without UT, nothing is configured and appkey is unused. The callbacks below keep the UT
        // crash handler enabled and logging on, and each getUTRequestAuthInstance call builds a
        // new authentication object from appkey.
        if (!sIsUseUt) return;
        //init UT
        UTAnalytics.getInstance().setAppApplicationInstance(context  , new IUTApplication() {
            @Override
            public boolean isUTCrashHandlerDisable() {
                return false;
            }

            @Override
            public boolean isUTLogEnable() {
                return true;
            }

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                return new UTSecuritySDKRequestAuthentication(appkey);
            }

            @Override
            public String getUTChannel() {
                return "自定义的发布渠道";
            }

            @Override
            public String getUTAppVersion() {
                return "你应用的版本号";
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }
        });
    }

    public static void ut3init(Application context) {
    }

    /**
     * Implemented by the host to receive fallback data: register gets the dimension and measure
     * names of a monitor point, commit gets their values, and sendEvent gets custom events as flat
     * string maps.
     */
    public static interface UtEventSender {
        public void register(Set<String> dimensions, Set<String> measures);
        public void commit(Map<String, String> dimensionValues, Map<String, Double> measureValues);

        /**
         * 发送自定义事件
         * @param params
         */
        public void sendEvent(Map<String, String> params);
    }
}
