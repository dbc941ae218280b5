package com.yunos.tvhelper.ui.dongle;

import static com.yunos.lego.AppStartTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.yunos.tvhelper.ui.dongle.activity.CaptivePortalLoginActivity;
import com.yunos.tvhelper.ui.trunk.control.DeviceControlActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleBindActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairEntryActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleEnvActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairBleSettingFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairContainerFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairInputFragment;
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
 * Dongle pairing from the app's own entry points: the bundle loaded as the app loads it, screens
 * opened through UiApiBu.dongle() and the intents the screens send, against a dongle whose
 * Bluetooth, probe and DLNA sides are stand-ins on this machine. The dongle's AP address
 * (debug.motou.dongle.ap.ip) is this machine too; the test plays the phone's Wi-Fi, which joins
 * the network the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class DonglePairTest {
    private static final String HOME = "HomeNet";
    private static final String HOME_PW = "home-pass-1";
    /**
     * The dongle's name. Its AP uses this SSID and its pairing AP this plus -pz.
     */
    private static final String DONGLE = "motou(1234)";

    private Activity mCaller;
    private DongleBleStandin mBle;
    private volatile DongleProbeStandin mProbe;
    private volatile RendererStandIn mRenderer;
    private PortalStandin mPortal;

    @Before
    public void start() throws Exception {
        // Granted before the app starts, so permission checks during pairing pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the phone on the home Wi-Fi
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        setSsid(HOME);
        // the dongle's LAN side and AP, and the portal check on this machine
        ShadowSystemProperties.override("debug.motou.dongle.ap.ip", "127.0.0.1");
        ShadowSystemProperties.override("debug.motou.probe.group", "127.0.0.1");
        ShadowSystemProperties.override("debug.motou.probe.broadcast", "127.0.0.1");
        ShadowSystemProperties.override("debug.motou.probe.dongle.port", "" + DongleProbeStandin.PAIR_PORT);
        mPortal = new PortalStandin("127.0.0.1", 0);
        for (int i = 0; i < 3; ++i) {
            ShadowSystemProperties.override("debug.motou.portal.url" + i, mPortal.url());
        }
        // All overrides are already in place when this starts the app.
        AppStartTest.acceptPrivacyPolicy();
        // A plain activity to start screens from; startNext reads what it started.
        mCaller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // the local device store outlives the app in a sandbox: drop what a pairing bound
        LocalDevApiBu.api().unbindDevice();
        // The unbinding finishes asynchronously; waiting here means the next test starts with no
        // stored device.
        waitFor("the binding dropped", () -> LocalDevApiBu.api().getAllLocalDevices().isEmpty());
        if (null != mBle) {
            mBle.stop();
        }
        if (null != mProbe) {
            mProbe.stop();
        }
        if (null != mRenderer) {
            mRenderer.stop();
        }
        mPortal.stop();
        AppStartTest.endApp();
    }

    /** A dongle in pairing mode next to the phone; it sees the home Wi-Fi, and shows on the LAN once it joined. */
    private void dongleNearby() throws Exception {
        mBle = new DongleBleStandin("00:11:22:33:44:55");
        // The Wi-Fi networks the dongle sees: the home one with its password, and an open one.
        mBle.networks.put(HOME, HOME_PW);
        mBle.networks.put("Neighbour", "");
        // Runs once the dongle joined a network. Only then do its probe and renderer exist, so the
        // phone cannot find it on the LAN any earlier.
        mBle.onJoined = () -> {
            try {
                DongleProbeStandin probe = new DongleProbeStandin("127.0.0.1");
                // The probe reports the BLE side's name, so both sides describe one dongle.
                probe.name = mBle.name;
                mProbe = probe.start();
                mRenderer = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
            } catch (Exception e) {
                // The callback cannot throw checked exceptions, so they are wrapped.
                throw new IllegalStateException(e);
            }
        };
        mBle.start();
    }

    private static void setSsid(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // COMPLETED makes the Wi-Fi read as connected to ssid, not merely named.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The phone's Wi-Fi as the system moves it: off its network, then on ssid. */
    private static void phoneJoins(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        // First a disconnect, with a second of looper time, so the app sees the phone leave its
        // network before the new SSID shows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        setSsid(ssid);
        AppStartTest.onTestWifi();
        // A second broadcast reports the new network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Whether the app asks the phone to join a network (WifiAutoConnectManager's request). */
    private static boolean joinAsked() {
        // A registered network callback counts as the request; it is gone once the app gives the
        // network back.
        return !shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkCallbacks().isEmpty();
    }

    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // Waits up to 20000 ms while letting the looper's time pass.
        AppStartTest.waitLettingTimePass(what, 20000, cond);
    }

    private <T extends Activity> T startNext(Class<T> cls) {
        // Consumes what mCaller started, checks that it targets cls, starts it and makes it the
        // next caller. It fails if nothing was started.
        Intent intent = shadowOf(mCaller).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mCaller = activity;
        return activity;
    }

    /** The pairing screen, reached as the first start without devices reaches it. */
    private DonglePairActivity openPairing(int tile) {
        // "boot" is the entry the first start without devices uses.
        UiApiBu.dongle().openEnvSelectorActivity(mCaller, "boot");
        DongleEnvActivity env = startNext(DongleEnvActivity.class);
        env.findViewById(tile).performClick();
        return startNext(DonglePairActivity.class);
    }

    /** Home pairing over BLE up to the user giving the dongle the home Wi-Fi and its password. */
    private DonglePairActivity homePairingOverBle() throws InterruptedException {
        // Bluetooth on, so the first step is not the turn-on screen that the boot test reaches.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DonglePairActivity activity = openPairing(R.id.iv_env_home);
        // The list fills from the dongle over BLE. The click goes to the parent of the matching
        // text, the list row.
        waitFor("the dongle's Wi-Fi list", () -> null != find(activity.findViewById(R.id.rv_dongle_wifi_list), HOME));
        ((View) find(activity.findViewById(R.id.rv_dongle_wifi_list), HOME).getParent()).performClick();
        // The password dialog that opens is the top window.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) topWindow().findViewById(R.id.et_psd_input)).setText(HOME_PW);
        topWindow().findViewById(R.id.tv_wifi_psd_ok).performClick();
        return activity;
    }

    /**
     * The current step is the fragment in the container's dongle_pair_content; with no container
     * fragment this fails.
     */
    private static Fragment pairStep(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DonglePairContainerFragment) {
                return f.getChildFragmentManager().findFragmentById(R.id.dongle_pair_content);
            }
        }
        throw new AssertionError("no pair container");
    }

    /**
     * The newest window, such as a dialog over the activity.
     */
    private static View topWindow() {
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** Job 1: the first start without devices picks the network environment; home opens a new pairing. */
    @Test
    public void bootEnvSelectorOpensHomePairing() {
        UiApiBu.dongle().openEnvSelectorActivity(mCaller, "boot");
        DongleEnvActivity env = startNext(DongleEnvActivity.class);
        assertTrue(find(env.getWindow().getDecorView(), env.getString(R.string.dongle_first_select_network_env)).isShown());

        env.findViewById(R.id.iv_env_home).performClick();
        // Peeked, not consumed, so startNext below still takes it.
        Intent pair = shadowOf(env).peekNextStartedActivity();
        // Each default is the opposite of the expected value, so a missing extra fails.
        assertTrue(pair.getBooleanExtra("isNewPair", false));
        assertFalse(pair.getBooleanExtra("hotelMode", true));

        // Bluetooth off: the first step asks to turn it on
        BluetoothAdapter.getDefaultAdapter().disable();
        assertTrue(pairStep(startNext(DonglePairActivity.class)) instanceof DonglePairBleSettingFragment);
    }

    /**
     * Job 2: home pairing over BLE. The phone reads the dongle's Wi-Fi list, the user picks the home
     * Wi-Fi and gives its password; the dongle joins it, and the phone finds it there by DLNA.
     */
    @Test
    public void homePairingGivesTheDongleTheHomeWifiAndFindsIt() throws Exception {
        dongleNearby();
        DonglePairActivity activity = homePairingOverBle();

        // Once the dongle has the credentials, onJoined brings up its LAN side and the DLNA search
        // finds it.
        waitFor("the pairing to succeed", () -> pairStep(activity) instanceof DonglePairSucceedFragment);
        // What the dongle received over BLE.
        assertEquals(HOME, mBle.received.get(DongleBleStandin.SSID));
        assertEquals(HOME_PW, mBle.received.get(DongleBleStandin.SECRET));
        // The bound device is the renderer the search found.
        assertEquals(mRenderer.udn(), LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());
        // The phone reports its DLNA result back to the dongle's probe.
        waitFor("the DLNA result at the dongle", () -> mProbe.pairMessages.contains("dlnaDevice option=1 result=1"));
    }

    /**
     * Jobs 3 and 6: a scanned dongle QR code opens the pairing of that dongle; the user gives the
     * phone's Wi-Fi password, the dongle gets it over BLE, and its control page opens.
     */
    @Test
    public void qrPairingGivesTheScannedDongleThePhonesWifi() throws Exception {
        dongleNearby();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // BLE is on and declared, so the QR path pairs over Bluetooth.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        // as the QR processor sends it
        Intent qr = new Intent("com.yunos.intent.action.QUICK_MOTOU_PAIR").putExtra("deviceName", mBle.name)
                .putExtra("rename", false).putExtra("displayName", mBle.displayName).putExtra("mac", "00:11:22:33:44:55");
        // The QR action has to resolve to the pairing screen through the manifest.
        assertEquals(DonglePairActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(qr, 0).activityInfo.name);
        DonglePairActivity activity = Robolectric.buildActivity(DonglePairActivity.class, qr).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A QR pairing starts at the password input for the phone's current Wi-Fi, HOME from
        // start().
        assertTrue(pairStep(activity) instanceof DonglePairInputFragment);
        assertEquals(HOME, ((TextView) activity.findViewById(R.id.current_connected_wifi_ssid)).getText().toString());

        ((EditText) activity.findViewById(R.id.wifiSecretEdt)).setText(HOME_PW);
        // Only the password is typed; the SSID sent is the phone's own.
        activity.findViewById(R.id.start_connect).performClick();

        waitFor("the pairing to succeed", () -> pairStep(activity) instanceof DonglePairSucceedFragment);
        assertEquals(HOME, mBle.received.get(DongleBleStandin.SSID));
        assertEquals(HOME_PW, mBle.received.get(DongleBleStandin.SECRET));
        assertEquals(mRenderer.udn(), LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());

        // job 6: once the phone sees the dongle, its control page opens and the pairing closes
        waitFor("the control button", () -> activity.findViewById(R.id.btn_succeed).isEnabled());
        activity.findViewById(R.id.btn_succeed).performClick();
        Intent control = shadowOf(activity).getNextStartedActivity();
        // The control intent may be implicit; if so, the manifest resolves it.
        assertEquals(DeviceControlActivity.class.getName(), null != control.getComponent() ? control.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(control, 0).activityInfo.name);
        // Opening the control page closes the pairing.
        assertTrue(activity.isFinishing());
    }

    /** Job 4 and 5: "add device" opens the pair entry; binding step by step lists a dongle already on the LAN. */
    @Test
    public void addDeviceEntryListsADongleOnTheLan() throws Exception {
        // The dongle is already on the LAN, so only its renderer runs: no BLE and no probe.
        mRenderer = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
        UiApiBu.dongle().openNewDeviceEntry((BaseActivity) mCaller);
        DonglePairEntryActivity entry = startNext(DonglePairEntryActivity.class);
        entry.findViewById(R.id.dongle_start_bind).performClick();
        DongleBindActivity bind = startNext(DongleBindActivity.class);
        // Listed under its DLNA label, not the dongle name.
        waitFor("the dongle listed", () -> null != find(bind.findViewById(R.id.dev_list), "魔投投屏器"));
    }

    /** Job 12: when the phone joins a dongle's Wi-Fi behind a captive portal, the portal's login page opens. */
    @Test
    public void aCaptivePortalOnTheDonglesWifiOpensTheLoginPage() throws Exception {
        mPortal.captive = true;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the phone leaves the home Wi-Fi and joins the dongle's
        shadowOf(cm).setActiveNetworkInfo(null);
        // Null network and a second of looper time, so the app handles the loss before the
        // dongle's Wi-Fi comes up.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("motou(1234)");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitFor("the login page", () -> {
            // Started from the application context, not from mCaller.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return null != next && CaptivePortalLoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * Job: a scanned dongle QR code on a phone without Bluetooth LE pairs over Wi-Fi: the phone joins
     * the dongle's pairing AP and gives it its own Wi-Fi and the new name; the dongle joins that
     * Wi-Fi, where the phone finds and binds it.
     */
    @Test
    public void qrPairingWithoutBluetoothGivesTheDongleThePhonesWifiOverItsAp() throws Exception {
        // Only the probe, in AP mode: the dongle is reachable only through its pairing AP until it
        // joins, and then onJoined brings up DLNA.
        mProbe = new DongleProbeStandin("127.0.0.1");
        mProbe.name = DONGLE;
        mProbe.onJoined = () -> {
            try {
                mRenderer = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        mProbe.startAp();
        // Bluetooth off, so the QR pairing goes over the dongle's AP.
        BluetoothAdapter.getDefaultAdapter().disable();
        Intent qr = new Intent("com.yunos.intent.action.QUICK_MOTOU_PAIR").putExtra("deviceName", DONGLE)
                .putExtra("rename", true).putExtra("displayName", "客厅魔投").putExtra("mac", "00:11:22:33:44:55");
        DonglePairActivity activity = Robolectric.buildActivity(DonglePairActivity.class, qr).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.wifiSecretEdt)).setText(HOME_PW);
        ((TextView) activity.findViewById(R.id.current_device_name)).setText("卧室魔投");
        // Sends the phone's Wi-Fi, the password and the typed name.
        activity.findViewById(R.id.start_connect).performClick();

        // Order: the app asks for the pairing AP, the phone joins it, the app hands the network
        // back, then the phone returns to HOME, where the dongle has appeared.
        waitFor("the phone to ask for the dongle's pairing AP", DonglePairTest::joinAsked);
        phoneJoins(DONGLE + "-pz");
        waitFor("the phone to give the AP back", () -> !joinAsked());
        phoneJoins(HOME);

        waitFor("the pairing to succeed", () -> pairStep(activity) instanceof DonglePairSucceedFragment);
        // The first message at the AP carries everything the dongle needs.
        JsonObject sent = JsonParser.parseString(mProbe.apMessages.get(0)).getAsJsonObject();
        assertEquals(HOME, sent.get("ssid").getAsString());
        assertEquals(HOME_PW, sent.get("password").getAsString());
        assertEquals("卧室魔投", sent.get("rename").getAsString());
        assertEquals(mRenderer.udn(), LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());
        waitFor("the DLNA result at the dongle", () -> mProbe.pairMessages.contains("dlnaDevice option=1 result=1"));
    }

    /**
     * Job: home pairing over BLE whose DLNA search finds nothing falls back to the dongle's AP: the
     * user gives the AP's password, the phone joins it and finds the dongle at the AP address.
     */
    @Test
    public void homePairingFallsBackToTheDonglesAp() throws Exception {
        // No onJoined, so the dongle never appears on the LAN. The DLNA search finds nothing and
        // the app falls back to the AP.
        mBle = new DongleBleStandin("00:11:22:33:44:55");
        mBle.name = DONGLE;
        mBle.networks.put(HOME, HOME_PW);
        mBle.start();
        DonglePairActivity activity = homePairingOverBle();

        // The prompt names the dongle's AP, formatted the same way the app formats it.
        String apTips = String.format(activity.getString(R.string.input_special_wifi_tips), DONGLE);
        waitFor("the AP password asked", () -> null != find(topWindow(), apTips));
        ((EditText) topWindow().findViewById(R.id.et_psd_input)).setText(mBle.apPassword);
        topWindow().findViewById(R.id.tv_wifi_psd_ok).performClick();
        waitFor("the phone to ask for the dongle's AP", DonglePairTest::joinAsked);
        // on its own network the phone reaches the dongle: its probe (in AP mode) and DLNA sides
        mProbe = new DongleProbeStandin("127.0.0.1");
        mProbe.name = DONGLE;
        // Both the AP side and the probe's usual side run.
        mProbe.startAp().start();
        mRenderer = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
        phoneJoins(DONGLE);

        waitFor("the pairing to succeed", () -> pairStep(activity) instanceof DonglePairSucceedFragment);
        assertEquals(mRenderer.udn(), LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());
        // Found at the AP address, which debug.motou.dongle.ap.ip set in start().
        assertEquals("127.0.0.1", LocalDevApiBu.api().getCurrentDevice().getIp());
    }
}
