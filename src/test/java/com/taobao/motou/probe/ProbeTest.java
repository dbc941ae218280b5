package com.taobao.motou.probe;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.youku.motou.standin.DongleProbeStandin;
import com.youku.motou.standin.PortalStandin;
import com.yunos.lego.AppStartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Dongle discovery and the portal check through the probe bundle the app loads, against the
 * dongle and portal stand-ins on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    private DongleProbeStandin mDongle;
    private PortalStandin mPortal;
    /**
     * Set only by onSucceed; stays null when the probe fails.
     */
    private final AtomicReference<List<ProbePublic.Device>> mFound = new AtomicReference<>();
    /**
     * Volatile because the listener runs on the probe's thread while waitFor polls.
     */
    private volatile boolean mFailed;

    private final ProbePublic.IProbeResultListener mListener = new ProbePublic.IProbeResultListener() {
        @Override public void onSucceed(List<ProbePublic.Device> devices) { mFound.set(devices); }
        @Override public void onFail() { mFailed = true; }
    };

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("debug.motou.probe.group", "127.0.0.1");
        ShadowSystemProperties.override("debug.motou.probe.broadcast", "127.0.0.1");
        ShadowSystemProperties.override("debug.motou.probe.dongle.port", "" + DongleProbeStandin.PAIR_PORT);
        mPortal = new PortalStandin("127.0.0.1", 0);
        // All three portal URLs go to the same local portal, so whichever one the check uses
        // answers from it.
        for (int i = 0; i < 3; ++i) {
            ShadowSystemProperties.override("debug.motou.portal.url" + i, mPortal.url());
        }
        mDongle = new DongleProbeStandin("127.0.0.1").start();
        // Accepted after the overrides and the servers are up, so the bundles start with them in
        // place.
        AppStartTest.acceptPrivacyPolicy();
    }

    @After
    public void tearDown() {
        mDongle.stop();
        mPortal.stop();
        AppStartTest.endApp();
    }

    @Test
    public void probeFindsTheDongle() throws Exception {
        assertTrue(ProbeApiBu.api().startDetect(mDongle.name, 3000, 500, false, mListener));
        // Waiting for either outcome ends the wait as soon as a failure is reported, instead of
        // running out the time.
        waitFor("probe result", () -> null != mFound.get() || mFailed);

        assertFalse(mFailed);
        assertEquals(1, mFound.get().size());
        ProbePublic.Device dev = mFound.get().get(0);
        assertEquals(mDongle.name, dev.deviceName);
        assertEquals(mDongle.displayName, dev.getDisplayName());
        assertEquals(mDongle.ssid, dev.bindSSID);
        assertEquals(mDongle.uuid, dev.dlnaUUID);
        assertEquals("127.0.0.1", dev.getIp());
        // The found device is also what the bundle keeps as detected.
        assertEquals(dev, ProbeApiBu.api().getDetectedDevices().get(0));
    }

    @Test
    public void aBoundDongleIsLeftOutSoTheProbeFails() throws Exception {
        // A dongle in this pair state is left out of the results, so no device is found and onFail
        // is called.
        mDongle.pairState = ProbePublic.PAIR_STATE_PROBE;
        ProbeApiBu.api().startDetect(mDongle.name, 1000, 500, false, mListener);
        waitFor("probe result", () -> null != mFound.get() || mFailed);

        assertTrue(mFailed);
        assertNull(mFound.get());
        assertTrue(ProbeApiBu.api().getDetectedDevices().isEmpty());
    }

    @Test
    public void theDlnaResultReachesTheDongle() throws Exception {
        // The message is sent to the loopback address, where the dongle listens.
        assertTrue(ProbeApiBu.api().sendSingleMsg("127.0.0.1", ProbePublic.Message.getDLNAResultMsg(true)));
        waitFor("the message at the dongle", () -> !mDongle.pairMessages.isEmpty());

        // Option and result both 1 for a successful DLNA result, and the dongle's pair state is
        // then the probe state.
        assertEquals("dlnaDevice option=1 result=1", mDongle.pairMessages.get(0));
        assertEquals(ProbePublic.PAIR_STATE_PROBE, mDongle.pairState);
    }

    @Test
    public void portalCheckTellsAnOpenNetworkFromACaptiveOne() {
        // The portal answers as an open network first, then as a captive one once captive is set,
        // and the check follows each answer.
        assertFalse(ProbeApiBu.api().checkWhetherNeedDoPortal());

        mPortal.captive = true;
        assertTrue(ProbeApiBu.api().checkWhetherNeedDoPortal());
    }
}
