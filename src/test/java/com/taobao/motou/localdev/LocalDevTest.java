/*
 * Exercises the local device store through the app's loaded bundle: binding probed dongles,
 * loading the bound list, choosing the current device and unbinding, with a restart of the bundles
 * in between. Bind and change listeners log events as strings into mEvents, which the test
 * compares as a whole list. load bridges the asynchronous loadLocalDevices callback into a
 * blocking call by spinning the main looper.
 */
package com.taobao.motou.localdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.api.ProbePublic;
import com.youku.dlnadmc.api.DmrDevice;
import com.yunos.lego.AppStartTest;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The local device store through the bundle the app loads: bound dongles and the current one,
 * kept across a restart of the app's bundles.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDevTest {
    /**
     * Events as "bind name", "unbind name" or "change name"; a change whose device is null, or has
     * no name, shows as "change null".
     */
    private final List<String> mEvents = new ArrayList<>();

    private final LocalDevPublic.DevBindListener mBind = new LocalDevPublic.DevBindListener() {
        @Override public void onBind(LocalDevPublic.LocalDevice dev) { mEvents.add("bind " + dev.deviceName); }
        @Override public void onUnBind(LocalDevPublic.LocalDevice dev) { mEvents.add("unbind " + dev.deviceName); }
    };
    private final LocalDevPublic.DevChangeListener mChange = new LocalDevPublic.DevChangeListener() {
        @Override public void onChange(LocalDevPublic.LocalDevice dev) { mEvents.add("change " + (null == dev ? null : dev.deviceName)); }
        @Override public void onUpdate(LocalDevPublic.LocalDevice dev, int type) { }
    };

    /** What loadLocalDevices hands the welcome screen. */
    private static List<LocalDevPublic.LocalDevice> load() throws InterruptedException {
        // The callback may arrive on the main looper, so load idles it between checks; the
        // reference carries the group across threads.
        AtomicReference<LocalDevPublic.LocalDeviceGroup> group = new AtomicReference<>();
        LocalDevApiBu.api().loadLocalDevices(group::set);
        // Five seconds at most, checked every 10 ms; the assert fails the test once the time is
        // up.
        long end = System.currentTimeMillis() + 5000;
        while (null == group.get()) {
            assertTrue("waiting for the load", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return group.get().bindDevices;
    }

    private static ProbePublic.Device probed(String name, String displayName, String ip) {
        // A probe reply line, parsed as the probe bundle would parse it, with HomeWiFi as the
        // bound SSID; e.g. name MagicCast-1 gives uuid "uuid:MagicCast-1".
        return ProbePublic.Device.parser("dongle_MagicCast apMode=0 pairState=0 ip=" + ip + " name=" + name
                + " deviceName=" + displayName + " version=2.0.0 uuid=uuid:" + name, "HomeWiFi");
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void bindListChooseAndUnbindAcrossARestart() throws Exception {
        AppStartTest.acceptPrivacyPolicy();
        LocalDevApiBu.api().registerDevBindListener(mBind);
        LocalDevApiBu.api().registerDevChangeListener(mChange);
        // The store starts empty, so anything loaded later comes from this test.
        assertTrue(load().isEmpty());

        LocalDevApiBu.api().bindDevice(probed("MagicCast-1", "Study", "10.0.0.21"));
        // The binds are 5 ms apart, so MagicCast-2 is unambiguously the newer one in the
        // newest-first order checked after the restart.
        Thread.sleep(5);
        LocalDevApiBu.api().bindDevice(probed("MagicCast-2", "Hall", "10.0.0.22"));
        assertEquals("[bind MagicCast-1, bind MagicCast-2]", mEvents.toString());
        // The last bound dongle becomes the current selection.
        assertEquals("MagicCast-2", LocalDevApiBu.api().getCurrentSelectDevice().deviceName);

        // the app restarts its bundles once its writes are done; the bound dongles come back from
        // storage, newest first
        load();
        // The bundles are freed and the app initialized again, so the following load reads the
        // devices back from storage.
        LegoApp.freeIf();
        MyApplication.getInstance().checkInit();
        List<LocalDevPublic.LocalDevice> devices = load();
        assertEquals(2, devices.size());
        assertEquals("MagicCast-2", devices.get(0).deviceName);
        assertEquals("Study", devices.get(1).displayName);
        assertEquals("10.0.0.21", devices.get(1).ip);

        // the device list's choice becomes the current device
        mEvents.clear();
        DmrDevice dmr = new DmrDevice();
        dmr.setFriendlyName("Study");
        dmr.setIp("10.0.0.21");
        dmr.setUdn("uuid:MagicCast-1");
        DeviceClient client = new DeviceClient();
        client.setClient(dmr);
        LocalDevApiBu.api().setCurrentDevice(client);
        // The choice raises one change event, whose device has no name.
        assertEquals("[change null]", mEvents.toString());
        assertEquals("Study", LocalDevApiBu.api().getCurrentSelectDevice().displayName);

        mEvents.clear();
        // Registered again before the unbind, so its event is recorded after the restart.
        LocalDevApiBu.api().registerDevBindListener(mBind);
        LocalDevApiBu.api().unbindDevice();
        // The unbind reports MagicCast-2, though Study was chosen as current just before, and
        // MagicCast-1 remains bound.
        assertEquals("[unbind MagicCast-2]", mEvents.toString());
        devices = load();
        assertEquals(1, devices.size());
        assertEquals("MagicCast-1", devices.get(0).deviceName);
    }
}
