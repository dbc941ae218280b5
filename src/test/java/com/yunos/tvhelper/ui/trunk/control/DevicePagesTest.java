/*
 * Robolectric tests of the followed device's pages, driving the real device bridge against
 * TvStandin and RendererStandIn. The @Before method searches until the renderer's UDN is known,
 * then polls that device by UUID and IP until its settings module reports online. The @After
 * method stops both and searches again until the bridge drops the polled device, so the next test
 * starts without one. Pages are opened from the device settings activity with
 * SettingPagesTest.next. Every check waits with waitFor because the device's answers arrive
 * asynchronously.
 */
package com.yunos.tvhelper.ui.trunk.control;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DeviceKey;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.youku.motou.standin.TvStandin;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.DeviceSettingActivity;
import com.yunos.tvhelper.ui.trunk.setting.SettingPagesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The pages of the followed device, from its settings page: its about page, its output
 * resolution and the picture size, against the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
    /**
     * Set in followTheTv and used by teardown and the tests. The bridge comes from the
     * DevBridgeManager singleton.
     */
    private IDeviceBridge mBridge;
    private TvStandin mTv;
    private RendererStandIn mRenderer;

    /** The TV found and followed, its settings module online, as the control page follows it. */
    @Before
    public void followTheTv() throws Exception {
        AppStartTest.acceptPrivacyPolicy();
        mBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mTv = new TvStandin("127.0.0.1").start();
        mRenderer = new RendererStandIn(RendererStandIn.Kind.TV).start();
        mBridge.search();
        waitFor("the TV found", () -> null != mBridge.getDeviceByUuid(mRenderer.udn()));
        // The key combines the UUID the search found with the IP. pollDevice makes it the device
        // that isDevOnLine and getPollDevice report on.
        DeviceKey key = new DeviceKey();
        key.setUUID(mRenderer.udn());
        key.setIP("127.0.0.1");
        mBridge.pollDevice(key);
        waitFor("settings module online", mBridge::isDevOnLine);
    }

    @After
    public void tvLeaves() throws Exception {
        mRenderer.stop();
        mTv.stop();
        // Searching again after both stop lets the bridge notice they are gone. Waiting for the
        // polled device to clear keeps it from leaking into the next test.
        mBridge.search();
        waitFor("the followed device dropped", () -> null == mBridge.getPollDevice());
        AppStartTest.endApp();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The device's settings page, opened by its URI as the control screen's more menu opens it. */
    private static Activity settings() throws Exception {
        Activity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        DeviceSettingActivity.open(host);
        return SettingPagesTest.next(host);
    }

    @Test
    public void theAboutPageShowsTheDevicesInfo() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.vc_setting_about_wrapper).performClick();
        Activity about = SettingPagesTest.next(settings);
        // The about page fills in only after the device answers, so the uuid field is polled until
        // it is no longer empty.
        waitFor("the system info", () -> !text(about, R.id.vc_about_uuid).isEmpty());
        assertEquals(mTv.devUuid, text(about, R.id.vc_about_uuid));
        assertEquals(mTv.devModel, text(about, R.id.vc_about_model));
        assertEquals("3.2.0", text(about, R.id.device_home_version));
    }

    @Test
    public void pickingAResolutionAndZoomingSetThemOnTheDevice() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.vc_setting_ratio_down).performClick();
        // A single step smaller is expected to bring mTv.size to 99.
        waitFor("the picture a step smaller", () -> 99 == mTv.size);

        settings.findViewById(R.id.vc_setting_resolution_wrapper).performClick();
        Activity page = SettingPagesTest.next(settings);
        ListView list = page.findViewById(R.id.content_list);
        // The list fills once the device's resolutions arrive; three rows are expected.
        waitFor("the resolutions", () -> list.getAdapter().getCount() == 3);
        // A layout pass is forced so the adapter's rows exist as child views. Without children,
        // getChildAt(0) would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Row 0 is expected to be 720P, which the TV records as resolution 0.
        waitFor("720P on the TV", () -> 0 == mTv.resolution);
        // an info the TV sent before the change can come after it and reset the mark: wait for its info after it
        String[] current = new String[1];
        DevInfocallback told = info -> current[0] = info.getCurrentResolution();
        mBridge.registerSystemInfoCallback(told);
        mBridge.getSysInfo();
        // The check passes only once the TV's own info reports 720P and row 0 shows its tick, so a
        // late older info cannot leave the mark wrong.
        waitFor("720P marked after the TV's info", () -> "720P".equals(current[0])
                && View.VISIBLE == list.getChildAt(0).findViewById(R.id.selected_iv).getVisibility());
        // Unregistered so the callback does not outlive this test.
        mBridge.unregisterSystemInfoCallback(told);
    }
}
