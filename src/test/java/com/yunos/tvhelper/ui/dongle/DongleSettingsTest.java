package com.yunos.tvhelper.ui.dongle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.dev.funif.DeviceKey;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleAboutActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleRemoteControlActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleRenameActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleResolutionSelectActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleSettingActivity;
import com.yunos.tvhelper.ui.dongle.pair.DLNADetector;
import com.yunos.tvhelper.ui.rc.RcActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * The screens of a paired dongle: its remote, its settings (resolution, about) and the rename
 * page, against the dongle's DLNA side as a stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleSettingsTest {
    /**
     * startNext reads the next started intent from this activity and then replaces it with the
     * activity it built. Tests that return to an earlier screen must set it back themselves.
     */
    private Activity mCaller;
    /**
     * This stays null unless pairedDongle ran, and stop() uses that to decide whether there is a
     * binding to drop.
     */
    private RendererStandIn mDongle;

    @Before
    public void start() throws Exception {
        // The privacy policy is accepted before the first activity is built.
        AppStartTest.acceptPrivacyPolicy();
        mCaller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        if (null != mDongle) {
            // The device is unbound before the renderer stops. The wait then lets the local device
            // store empty, so the next test starts with no bound device.
            LocalDevApiBu.api().unbindDevice();
            waitFor("the binding dropped", () -> LocalDevApiBu.api().getAllLocalDevices().isEmpty());
            mDongle.stop();
        }
        AppStartTest.endApp();
    }

    /** The dongle found and made the current device, as the last step of a pairing does. */
    private void pairedDongle() throws Exception {
        mDongle = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
        // Becoming current is asynchronous, so the wait loops until the current device's UUID
        // equals the renderer's udn.
        DLNADetector.getInstance().selectDevice("127.0.0.1", "motou(1234)");
        waitFor("the dongle current", () -> null != LocalDevApiBu.api().getCurrentDevice()
                && mDongle.udn().equals(LocalDevApiBu.api().getCurrentDevice().getDeviceUuid()));
        // followed, the way PlayController follows the current device (PlayController is not in the build yet)
        IDeviceBridge bridge = DevBridgeManager.getInstance().getDeviceBridge();
        // The key carries the renderer's udn and address. pollDevice then follows it, and the next
        // wait confirms that the polled device is this renderer.
        DeviceKey key = new DeviceKey();
        key.setUUID(mDongle.udn());
        key.setIP("127.0.0.1");
        bridge.pollDevice(key);
        waitFor("following the dongle", () -> null != bridge.getPollDevice() && mDongle.udn().equals(bridge.getPollDevice().getDeviceUuid()));
    }

    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // The timeout is 10000 ms.
        AppStartTest.waitLettingTimePass(what, 10000, cond);
    }

    private <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(mCaller).getNextStartedActivity();
        // An implicit intent has no component. It is resolved through the package manager so that
        // the class name can be compared; if nothing resolves, resolveActivity gives null and this
        // throws.
        if (null == intent.getComponent()) {
            intent.setClassName(mCaller, RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name);
        }
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling the main looper runs the work the new activity posted during setup before the
        // test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        mCaller = activity;
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Jobs 11 and 8: with a dongle current the now-bar's remote opens the dongle's remote; its setting key opens the settings. */
    @Test
    public void theRemoteOfACurrentDongleOpensItsSettings() throws Exception {
        pairedDongle();
        assertTrue(UiApiBu.dongle().openRC((BaseActivity) mCaller));
        DongleRemoteControlActivity rc = startNext(DongleRemoteControlActivity.class);

        rc.findViewById(R.id.rc_keypad_setting).performClick();
        startNext(DongleSettingActivity.class);
    }

    /** The paired dongle's settings, once its about entry has started the about page (the system info has come). */
    private DongleSettingActivity settingsWithAboutStarted() throws Exception {
        pairedDongle();
        UiApiBu.dongle().openDongleSetting((BaseActivity) mCaller);
        DongleSettingActivity settings = startNext(DongleSettingActivity.class);
        // The click repeats on every poll because the about entry only starts the about page once
        // the system info has arrived. Peeking leaves the queued intent for the next startNext.
        waitFor("the system info", () -> {
            settings.findViewById(R.id.about_dongle).performClick();
            return null != shadowOf(settings).peekNextStartedActivity();
        });
        return settings;
    }

    /** Jobs 9 and 10: the settings show the dongle's own system info and change its output resolution. */
    @Test
    public void settingsShowAboutAndChangeTheResolution() throws Exception {
        DongleSettingActivity settings = settingsWithAboutStarted();
        DongleAboutActivity about = startNext(DongleAboutActivity.class);
        assertEquals("V2.0.1", text(about, R.id.tv_about_firmware));
        assertEquals("02:00:00:00:00:01", text(about, R.id.tv_about_mac));
        // The serial shown is the eight characters at indexes 5 to 12 of the renderer's udn.
        assertEquals(mDongle.udn().substring(5, 13), text(about, R.id.tv_about_sn));

        // startNext moved the caller to the about page, so it is reset to settings to read the
        // intent that settings starts.
        mCaller = settings;
        settings.findViewById(R.id.tv_resolution).performClick();
        ListView list = startNext(DongleResolutionSelectActivity.class).findViewById(R.id.content_list);
        // The list fills asynchronously. The click then picks the third of its three rows, at
        // position 2.
        waitFor("the resolutions", () -> list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("4K", ((TextView) list.getChildAt(2).findViewById(R.id.title_tv)).getText().toString());

        // the dongle keeps it: the page opened again shows 4K chosen
        mCaller = settings;
        settings.findViewById(R.id.tv_resolution).performClick();
        ListView again = startNext(DongleResolutionSelectActivity.class).findViewById(R.id.content_list);
        // The reopened page must mark row 2 as selected and row 1 as not. This shows the choice
        // was read back from the device rather than kept on the page.
        waitFor("the resolutions", () -> again.getChildCount() == 3
                && again.getChildAt(2).findViewById(R.id.selected_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.getChildAt(1).findViewById(R.id.selected_iv).getVisibility());
    }

    /** Job 9: leaving the about page before the dongle answers its net diagnosis closes it quietly. */
    @Test
    public void leavingAboutBeforeTheDiagnosisAnswers() throws Exception {
        DongleSettingActivity settings = settingsWithAboutStarted();
        ActivityController<DongleAboutActivity> about = Robolectric.buildActivity(DongleAboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The log is cleared so the wait below sees only the answer to these clicks.
        ShadowLog.clear();
        // Three clicks on the uuid row are what starts the net diagnosis here. The page is then
        // destroyed before the answer comes.
        for (int i = 0; i < 3; ++i) {
            about.get().findViewById(R.id.dongle_uuid_ll).performClick();
        }
        about.pause().stop().destroy();
        waitFor("the dongle's answer", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("startNetDiagnosis onSucceed")) {
                    return true;
                }
            }
            return false;
        });
        // Idling runs any callback that was posted for the answer after the page was destroyed.
        // The test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 7: the device settings' rename page hands back the new name, without spaces or symbols. */
    @Test
    public void renameHandsBackTheNewName() {
        // The surrounding spaces are given on purpose; the edit field shows the name trimmed.
        Intent intent = UiApiBu.dongle().getRenameEntryIntent((BaseActivity) mCaller, " 客厅魔投 ");
        DongleRenameActivity rename = Robolectric.buildActivity(DongleRenameActivity.class, intent).setup().get();
        EditText edit = rename.findViewById(R.id.rename_edt);
        assertEquals("客厅魔投", edit.getText().toString());

        edit.setText("");
        // A space and a '#' are typed between the two parts. The name handed back drops them,
        // leaving only the two parts joined.
        for (String typed : new String[]{"卧室", " ", "#", "魔投"}) {
            edit.append(typed);
        }
        // The save button is found by its label text.
        AppStartTest.find(rename.getWindow().getDecorView(), rename.getString(R.string.dongle_rename_save)).performClick();
        ShadowActivity result = shadowOf(rename);
        assertTrue(rename.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("卧室魔投", result.getResultIntent().getStringExtra("rename"));
    }

    /** The now-bar's remote group (for a device that is no dongle) sends each key to the followed device. */
    @Test
    public void theRemoteGroupSendsKeysToTheFollowedDevice() throws Exception {
        pairedDongle();
        UiApiBu.rc().openRcGroup(mCaller);
        RcActivity rc = startNext(RcActivity.class);
        // The log is cleared so the wait below matches only the answer to this volume-up click.
        ShadowLog.clear();
        rc.findViewById(R.id.rc_keypad_volup).performClick();
        // the device's answer to the key click
        waitFor("the key at the device", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("sendClickEventIf onSuccessed")) {
                    return true;
                }
            }
            return false;
        });
    }
}
