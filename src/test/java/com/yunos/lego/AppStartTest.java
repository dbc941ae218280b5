package com.yunos.lego;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.View;
import android.os.Looper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.taobao.motou.SingleThread;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.localdev.biz.CurrentDeviceStorage;
import com.taobao.motou.share.os.BuildProperties;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.yunos.tvhelper.support.biz.ut.FirstHurlScreenUT;
import com.yunos.tvhelper.ui.trunk.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The privacy policy accepted the way the welcome screen's positive button does, on a phone on
     * Wi-Fi whose DLNA search the setting points at this machine, as the start against the stand-ins
     * runs. The DLNA stack keeps the Wi-Fi of the first start in a sandbox, so every start is this one.
     */
    public static void acceptPrivacyPolicy() {
        onTestWifi();
        SharedPreferenceUtils.commit("user_privacy_policy", false);
        SharedPreferenceUtils.commit("user_privacy_has_update", false);
        MyApplication.getInstance().checkInit();
        // the system's (sticky) connectivity broadcast, which reaches the app's receivers after they register
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone on Wi-Fi with the DLNA search on this machine, before the policy is accepted. */
    public static void onTestWifi() {
        ShadowSystemProperties.override("debug.motou.ssdp.addr", "127.0.0.1");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Every test's end: the app ends as it does on terminate (its bundles freed), and what the
     * sandbox keeps past it and a new process would not have is dropped: the system properties the
     * app cached (each test points the settings at its own stand-ins), the chosen device in the
     * store's memory (a new process reads it back from the per-test preferences) and the first-cast
     * events in memory.
     */
    public static void endApp() {
        boolean loaded = LegoBundles.haveInst();
        MyApplication.getInstance().onTerminate();
        try {
            Field props = BuildProperties.class.getDeclaredField("mProperties");
            props.setAccessible(true);
            ((Map<?, ?>) props.get(BuildProperties.getInstance())).clear();
            if (loaded) { // the store is made with the bundles
                Field current = CurrentDeviceStorage.class.getDeclaredField("mCurrentDevice");
                current.setAccessible(true);
                current.set(CurrentDeviceStorage.getInstance(), null);
                DevBridgeManager.getInstance().getDeviceBridge().reset(); // its play status is static
                Field page = MiracastManager.class.getDeclaredField("mListener");
                page.setAccessible(true);
                page.set(MiracastManager.getInstance(), null); // late device answers reach no ended page
            }
            Field events = FirstHurlScreenUT.class.getDeclaredField("mEvent");
            events.setAccessible(true);
            ((StringBuilder) events.get(null)).setLength(0);
            // The store's thread outlives the test: its last write ends before the host resets the
            // preferences' writer, else that write never returns and the store stalls for good.
            CountDownLatch written = new CountDownLatch(1);
            SingleThread.run(written::countDown);
            assertTrue("the store's writes", written.await(5, TimeUnit.SECONDS));
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, letting the app's time pass 100 ms a step, until cond holds; fails after millis. */
    public static void waitLettingTimePass(String what, long millis, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits, running the main looper, until cond holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        for (shadowOf(Looper.getMainLooper()).idle(); !cond.getAsBoolean(); shadowOf(Looper.getMainLooper()).idle()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device of udn found by a search and followed on 127.0.0.1, as the app follows the current device. */
    public static IDeviceBridge follow(String udn) {
        IDeviceBridge bridge = DevBridgeManager.getInstance().getDeviceBridge();
        bridge.search();
        waitFor("found", () -> null != bridge.getDeviceByUuid(udn));
        DeviceKey key = new DeviceKey();
        key.setUUID(udn);
        key.setIP("127.0.0.1");
        bridge.pollDevice(key);
        waitFor("followed", () -> null != bridge.getPollDevice());
        return bridge;
    }

    /** The view under view whose text is text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void end() {
        endApp();
    }

    @Test
    public void withoutConsentNoBundleIsLoaded() {
        assertFalse(LegoBundles.haveInst());
    }

    @Test
    public void consentLoadsTheListedBundlesInOrder() {
        acceptPrivacyPolicy();

        assertTrue(LegoBundles.haveInst());
        Map<String, List<String>> lists = JSON.parseObject(
                StrUtil.readStringFromAssets(LegoApp.ctx(), "lego_bundles.json"),
                new TypeReference<Map<String, List<String>>>() {});
        List<String> listed = lists.get(LegoApp.ctx().getPackageName());
        List<String> created = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            int at = item.msg.indexOf("create bundle: ");
            if (at >= 0) {
                created.add(item.msg.substring(at + "create bundle: ".length()));
            }
        }
        assertEquals(listed, created);
        for (String name : listed) {
            assertTrue(name, LegoBundles.getInst().getBundle(name) != null);
        }
        assertEquals("魔投", LegoApp.appName());
    }
}
