package com.yunos.tvhelper.ui.dongle;

import static com.yunos.lego.AppStartTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.youku.motou.standin.DongleBleStandin;
import com.youku.motou.standin.DongleProbeStandin;
import com.youku.motou.standin.PortalStandin;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleEnvActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairContainerFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairSucceedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Dongle pairing through the dongle's access point (AP): the Wi-Fi pairing of a phone without
 * Bluetooth LE, and the home pairing's fall-back to the AP. The dongle's AP address
 * (debug.motou.dongle.ap.ip) is this machine; the test plays the phone's Wi-Fi, which joins the
 * network the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleWifiPairTest {
    private static final String HOME = "HomeNet";
    private static final String HOME_PW = "home-pass-1";
    private static final String DONGLE = "motou(1234)";

    private Activity mCaller;
    private volatile DongleProbeStandin mDongle;
    private volatile RendererStandIn mRenderer;
    private DongleBleStandin mBle;
    private PortalStandin mPortal;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        setSsid(HOME);
        ShadowSystemProperties.override("debug.motou.dongle.ap.ip", "127.0.0.1");
        ShadowSystemProperties.override("debug.motou.probe.group", "127.0.0.1");
        ShadowSystemProperties.override("debug.motou.probe.broadcast", "127.0.0.1");
        ShadowSystemProperties.override("debug.motou.probe.dongle.port", "" + DongleProbeStandin.PAIR_PORT);
        mPortal = new PortalStandin("127.0.0.1", 0);
        for (int i = 0; i < 3; ++i) {
            ShadowSystemProperties.override("debug.motou.portal.url" + i, mPortal.url());
        }
        AppStartTest.acceptPrivacyPolicy();
        mCaller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        LocalDevApiBu.api().unbindDevice();
        waitFor("the binding dropped", () -> LocalDevApiBu.api().getAllLocalDevices().isEmpty());
        if (null != mBle) {
            mBle.stop();
        }
        if (null != mDongle) {
            mDongle.stop();
        }
        if (null != mRenderer) {
            mRenderer.stop();
        }
        mPortal.stop();
        AppStartTest.endApp();
    }

    private static void setSsid(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The phone's Wi-Fi as the system moves it: off its network, then on ssid. */
    private static void phoneJoins(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        setSsid(ssid);
        AppStartTest.onTestWifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Whether the app asks the phone to join a network (WifiAutoConnectManager's request). */
    private static boolean joinAsked() {
        return !shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkCallbacks().isEmpty();
    }

    /** Waits, letting the app's time pass, until cond holds. */
    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static Fragment pairStep(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DonglePairContainerFragment) {
                return f.getChildFragmentManager().findFragmentById(R.id.dongle_pair_content);
            }
        }
        throw new AssertionError("no pair container");
    }

    private static View topWindow() {
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    private <T extends Activity> T startNext(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, shadowOf(mCaller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mCaller = activity;
        return activity;
    }

    /**
     * Job: a scanned dongle QR code on a phone without Bluetooth LE pairs over Wi-Fi: the phone joins
     * the dongle's pairing AP and gives it its own Wi-Fi and the new name; the dongle joins that
     * Wi-Fi, where the phone finds and binds it.
     */
    @Test
    public void qrPairingWithoutBluetoothGivesTheDongleThePhonesWifiOverItsAp() throws Exception {
        mDongle = new DongleProbeStandin("127.0.0.1");
        mDongle.name = DONGLE;
        mDongle.onJoined = () -> {
            try {
                mRenderer = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        mDongle.startAp();
        BluetoothAdapter.getDefaultAdapter().disable();
        Intent qr = new Intent("com.yunos.intent.action.QUICK_MOTOU_PAIR").putExtra("deviceName", DONGLE)
                .putExtra("rename", true).putExtra("displayName", "客厅魔投").putExtra("mac", "00:11:22:33:44:55");
        DonglePairActivity activity = Robolectric.buildActivity(DonglePairActivity.class, qr).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.wifiSecretEdt)).setText(HOME_PW);
        ((TextView) activity.findViewById(R.id.current_device_name)).setText("卧室魔投");
        activity.findViewById(R.id.start_connect).performClick();

        waitFor("the phone to ask for the dongle's pairing AP", DongleWifiPairTest::joinAsked);
        phoneJoins(DONGLE + "-pz");
        waitFor("the phone to give the AP back", () -> !joinAsked());
        phoneJoins(HOME);

        waitFor("the pairing to succeed", () -> pairStep(activity) instanceof DonglePairSucceedFragment);
        JsonObject sent = JsonParser.parseString(mDongle.apMessages.get(0)).getAsJsonObject();
        assertEquals(HOME, sent.get("ssid").getAsString());
        assertEquals(HOME_PW, sent.get("password").getAsString());
        assertEquals("卧室魔投", sent.get("rename").getAsString());
        assertEquals(mRenderer.udn(), LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());
        waitFor("the DLNA result at the dongle", () -> mDongle.pairMessages.contains("dlnaDevice option=1 result=1"));
    }

    /**
     * Job: home pairing over BLE whose DLNA search finds nothing falls back to the dongle's AP: the
     * user gives the AP's password, the phone joins it and finds the dongle at the AP address.
     */
    @Test
    public void homePairingFallsBackToTheDonglesAp() throws Exception {
        mBle = new DongleBleStandin("00:11:22:33:44:55");
        mBle.name = DONGLE;
        mBle.networks.put(HOME, HOME_PW);
        mBle.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UiApiBu.dongle().openEnvSelectorActivity(mCaller, "boot");
        startNext(DongleEnvActivity.class).findViewById(R.id.iv_env_home).performClick();
        DonglePairActivity activity = startNext(DonglePairActivity.class);
        waitFor("the dongle's Wi-Fi list", () -> null != find(activity.findViewById(R.id.rv_dongle_wifi_list), HOME));
        ((View) find(activity.findViewById(R.id.rv_dongle_wifi_list), HOME).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) topWindow().findViewById(R.id.et_psd_input)).setText(HOME_PW);
        topWindow().findViewById(R.id.tv_wifi_psd_ok).performClick();

        String apTips = String.format(activity.getString(R.string.input_special_wifi_tips), DONGLE);
        waitFor("the AP password asked", () -> null != find(topWindow(), apTips));
        ((EditText) topWindow().findViewById(R.id.et_psd_input)).setText(mBle.apPassword);
        topWindow().findViewById(R.id.tv_wifi_psd_ok).performClick();
        waitFor("the phone to ask for the dongle's AP", DongleWifiPairTest::joinAsked);
        // on its own network the phone reaches the dongle: its probe (in AP mode) and DLNA sides
        mDongle = new DongleProbeStandin("127.0.0.1");
        mDongle.name = DONGLE;
        mDongle.startAp().start();
        mRenderer = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
        phoneJoins(DONGLE);

        waitFor("the pairing to succeed", () -> pairStep(activity) instanceof DonglePairSucceedFragment);
        assertEquals(mRenderer.udn(), LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());
        assertEquals("127.0.0.1", LocalDevApiBu.api().getCurrentDevice().getIp());
    }
}
