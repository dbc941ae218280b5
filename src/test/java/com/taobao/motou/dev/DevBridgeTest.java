package com.taobao.motou.dev;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.OccultManager;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.DiagnosisActionCallback;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.funif.MiracastStatusCallback;
import com.taobao.motou.dev.model.DevProjStat;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.youku.motou.standin.TvStandin;
import com.yunos.lego.AppStartTest;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device layer's jobs through the bridge the app hands out (DevBridgeBizBu loaded by the app's
 * start), against the renderer stand-ins (a dongle: single-way; a TV: triple-way, whose IDC and
 * input boost are the TV stand-in) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DevBridgeTest {
    /**
     * Body the video host sends for every path; its length goes out as the Content-Length, so a
     * renderer's fetch reads exactly these bytes.
     */
    private static final byte[] CLIP = "a few bytes of video".getBytes();

    private IDeviceBridge mBridge;
    private final List<RendererStandIn> mRenderers = new ArrayList<>();
    /**
     * Holds the text of each observer and callback call, such as "added uuid:…" or "cast ok".
     * Callbacks may add to it from other threads while waitFor polls it, and a copy-on-write list
     * keeps contains and containsAll from throwing ConcurrentModificationException.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    /**
     * Every PlayStatus the tracking listener got, oldest first; lastTracked reads the newest.
     */
    private final List<PlayStatus> mTracked = new CopyOnWriteArrayList<>();
    private TvStandin mTv;
    private HttpServer mVideoHost;

    private final IDeviceObserver mObserver = new IDeviceObserver() {
        @Override public void onAdded(DeviceClient dev) { mEvents.add("added " + dev.getDeviceUuid()); }
        @Override public void onUpdate(DeviceClient dev) { mEvents.add("update " + dev.getFriendlyName()); }
        @Override public void onRemove(DeviceClient dev) { mEvents.add("removed " + dev.getDeviceUuid()); }
    };
    private final List<DevSystemInfo> mInfos = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field because each evaluation of mInfos::add makes a new object, and tearDown must
     * unregister the very instance setUp registered; the lambdas below are held for the same
     * reason.
     */
    private final DevInfocallback mInfoKept = mInfos::add;
    private final DevRenameCallback mRename = name -> mEvents.add("renamed " + name);
    private final MiracastStatusCallback mMiracast = (status, ssid) -> mEvents.add("miracast " + status + " " + ssid);
    private final TrackPlayStatusCallback mTrack = new TrackPlayStatusCallback() {
        @Override public void onTrackPlayStatus(String udn, PlayStatus status) { mTracked.add(status); }
        @Override public void onTrackError(String udn, int errorCode) { }
    };
    private final DiagnosisActionCallback mDiagnosis = new DiagnosisActionCallback() {
        @Override public void onSucceed() { mEvents.add("diagnosis ok"); }
        @Override public void onFail() { mEvents.add("diagnosis failed"); }
    };

    @Before
    public void setUp() {
        // Each test starts the app afresh and endApp in tearDown ends it, so the bridge and
        // registrations here belong to this test's start.
        AppStartTest.acceptPrivacyPolicy();
        mBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mBridge.registerDeviceObserver(mObserver);
        mBridge.registerSystemInfoCallback(mInfoKept);
        mBridge.registerRenameCallback(mRename);
        mBridge.registerMiracastStatusCallback(mMiracast);
        mBridge.registerTrackPlayStatusListener(mTrack);
    }

    /** The devices leave; the app drops the one it follows, as it does when it sees it gone. */
    @After
    public void tearDown() {
        for (RendererStandIn r : mRenderers) {
            r.stop();
        }
        if (null != mTv) {
            mTv.stop();
        }
        if (null != mVideoHost) {
            mVideoHost.stop(0);
        }
        mBridge.stopTrackPlayStatus();
        mBridge.search();
        waitFor("the followed device dropped", () -> null == mBridge.getPollDevice());
        mBridge.unregisterDeviceObserver(mObserver);
        mBridge.unregisterSystemInfoCallback(mInfoKept);
        mBridge.unregisterRenameCallback(mRename);
        mBridge.unregisterMiracastStatusCallback(mMiracast);
        mBridge.unregisterTrackPlayStatusListener(mTrack);
        AppStartTest.endApp();
    }

    private void waitForEvent(String event) {
        // Removes only one occurrence of the event once seen, so the same event can be awaited
        // again later, as "diagnosis ok" is twice in a row.
        waitFor(event, () -> mEvents.contains(event));
        mEvents.remove(event);
    }

    private RendererStandIn found(RendererStandIn.Kind kind) throws Exception {
        return found(new RendererStandIn(kind));
    }

    private RendererStandIn found(RendererStandIn r) throws Exception {
        // Recorded for tearDown before searching; the search answer comes asynchronously, so the
        // wait polls until the bridge knows the udn.
        r.start();
        mRenderers.add(r);
        mBridge.search();
        waitFor("found " + r.udn(), () -> null != mBridge.getDeviceByUuid(r.udn()));
        return r;
    }

    /** The device chosen to work with, the way PlayController follows the current device. */
    private RendererStandIn follow(RendererStandIn.Kind kind) throws Exception {
        return follow(new RendererStandIn(kind));
    }

    private RendererStandIn follow(RendererStandIn standIn) throws Exception {
        RendererStandIn r = found(standIn);
        DeviceKey key = new DeviceKey();
        key.setUUID(r.udn());
        key.setIP("127.0.0.1");
        mBridge.pollDevice(key);
        // Compares the udn rather than checking for non-null, since a device followed earlier in
        // the same test stays followed until the new one takes its place.
        waitFor("following " + r.udn(), () -> null != mBridge.getPollDevice() && r.udn().equals(mBridge.getPollDevice().getDeviceUuid()));
        return r;
    }

    /** The TV followed, its IDC link (and settings module) up by the app's own doing. */
    private RendererStandIn followTv() throws Exception {
        mTv = new TvStandin("127.0.0.1").start();
        RendererStandIn r = follow(RendererStandIn.Kind.TV);
        waitFor("settings module online", mBridge::isDevOnLine);
        return r;
    }

    /** A video host the renderer fetches the cast URL from; the list gets each path it serves. */
    private String videoUrl(List<String> fetched) throws Exception {
        // Port 0 lets the system pick a free port; the returned URL uses the port actually bound.
        mVideoHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mVideoHost.createContext("/", x -> {
            // getPath leaves out the query, so a fetch of the returned URL records "/v/clip.mp4"
            // without "?mttk=trace1".
            fetched.add(x.getRequestURI().getPath());
            x.sendResponseHeaders(200, CLIP.length);
            try (OutputStream os = x.getResponseBody()) {
                os.write(CLIP);
            }
        });
        mVideoHost.start();
        return "http://127.0.0.1:" + mVideoHost.getAddress().getPort() + "/v/clip.mp4?mttk=trace1";
    }

    private HurlRequest cast(String url) {
        HurlRequest request = new HurlRequest().setClient(mBridge.getPollDevice()).setPlayUrl(url).setTitle("片名").setVid("v1");
        mBridge.start(request, new HurlScreenCallback() {
            @Override public void onSuccess(String udn) { mEvents.add("cast ok"); }
            @Override public void onFail(String msg, int code) { mEvents.add("cast failed"); }
        });
        return request;
    }

    /** Asks for the miracast status until the device reports the given one (calls may overtake each other). */
    private void miracastBecomes(String status) {
        String event = "miracast " + status + " standin-lan";
        waitFor(event, () -> {
            // Each poll asks again and that request must be accepted. The 50 ms sleep gives the
            // device time to answer, and idling the main looper delivers any answer posted there
            // before the check.
            assertTrue(mBridge.getMiracastStatus());
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            return mEvents.contains(event);
        });
        // Drops every event seen so far, including late answers to earlier polls, so the next
        // miracastBecomes can't be satisfied by a stale status.
        mEvents.clear();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so lambdas passed to waitFor, which cannot throw
            // InterruptedException, can call it.
            throw new AssertionError(e);
        }
    }

    private PlayStatus lastTracked() {
        // Throws IndexOutOfBoundsException on an empty list; callers check isEmpty first or wait
        // until some status has come.
        return mTracked.get(mTracked.size() - 1);
    }

    private DevSystemInfo sysInfo() {
        // Cleared first so the wait ends only on an answer to this request; get(0) is then the
        // first info delivered after it.
        mInfos.clear();
        assertTrue(mBridge.getSysInfo());
        waitFor("system info", () -> !mInfos.isEmpty());
        return mInfos.get(0);
    }

    @Test
    public void discoveryFillsTheListAndReportsAddedAndRemovedDevices() throws Exception {
        RendererStandIn dongle = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
        RendererStandIn tv = new RendererStandIn(RendererStandIn.Kind.TV).start();
        mRenderers.addAll(Arrays.asList(dongle, tv));

        // the phone joins the Wi-Fi again: the app searches by itself
        LegoApp.ctx().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("both added", () -> mEvents.containsAll(Arrays.asList("added " + dongle.udn(), "added " + tv.udn())));
        // Both devices must also show in the DLNA stack's own list, not only in the bridge.
        assertTrue(MTDlnaApi.getInstance().getAllDevices().containsAll(Arrays.asList(
                MTDlnaApi.getInstance().getDeviceByUdn(dongle.udn()), MTDlnaApi.getInstance().getDeviceByUdn(tv.udn()))));
        assertEquals("魔投投屏器", mBridge.getDeviceByUuid(dongle.udn()).getFriendlyName());

        // Stopping sends nothing to the app; the removal only shows once a new search fails to
        // find the device.
        dongle.stop();
        mBridge.search();
        waitForEvent("removed " + dongle.udn());
        assertNull(mBridge.getDeviceByUuid(dongle.udn()));
        // The TV still answers and must not be reported gone.
        assertFalse(mEvents.contains("removed " + tv.udn()));
    }

    @Test
    public void followingADevicePicksTheBridgeItsModelImplies() throws Exception {
        mTv = new TvStandin("127.0.0.1").start();
        RendererStandIn dongle = follow(RendererStandIn.Kind.DONGLE);

        // single-way: the device itself stands for the IDC peer; the TV's link stays down
        assertTrue(mBridge.isIdcEstablished());
        assertEquals("motou", mBridge.getEstablishedDevIdcInfo().mDevModel);
        assertEquals(dongle.udn(), mBridge.getEstablishedDevIdcInfo().mDevUuid);
        assertTrue(mTv.logins.isEmpty());

        // Following the TV replaces the dongle as the followed device.
        follow(RendererStandIn.Kind.TV);
        // triple-way: the app logs in to the TV's IDC by itself
        waitFor("IDC established", mBridge::isIdcEstablished);
        assertEquals(mTv.devModel, mBridge.getEstablishedDevIdcInfo().mDevModel);
        assertEquals(mTv.devUuid, mBridge.getEstablishedDevIdcInfo().mDevUuid);
        assertFalse(mTv.logins.isEmpty());
        mBridge.launchRemoteActivity("com.yunos.tv.intent.RemoteControlServer.ACTION_DIAGNOSTIC", null);
        waitFor("launch", () -> !mTv.launches.isEmpty());
    }

    @Test
    public void aCastReachesTheRendererWhichFetchesAndPlaysIt() throws Exception {
        RendererStandIn tv = follow(RendererStandIn.Kind.TV);
        List<String> fetched = new CopyOnWriteArrayList<>();
        String url = videoUrl(fetched);
        // Tracking starts before the cast, so statuses from the first play onward reach mTracked.
        assertTrue(mBridge.startTrackPlayStatus(tv.udn()));

        HurlRequest request = cast(url);

        waitForEvent("cast ok");
        assertEquals(request, mBridge.req());
        waitFor("playing for a second", () -> !mTracked.isEmpty() && lastTracked().getTransportInfo().getTransportState() == 2
                && lastTracked().getPositionInfo().getRelTime() >= 1000);
        assertEquals(Arrays.asList("/v/clip.mp4"), fetched);
        assertEquals(url, lastTracked().getMediaInfo().getCurrentUri());
        assertEquals(DevProjStat.PLAYING, mBridge.stat());
        assertEquals(2, mBridge.getTransportState());
    }

    @Test
    public void stopSeekAndSpeedReachThePlayingRenderer() throws Exception {
        RendererStandIn dongle = follow(RendererStandIn.Kind.DONGLE);
        mBridge.startTrackPlayStatus(dongle.udn());
        cast(videoUrl(new ArrayList<>()));
        waitForEvent("cast ok");
        waitFor("playing", () -> 2 == mBridge.getTransportState());

        mBridge.seek(90500);
        waitFor("at 90 s", () -> lastTracked().getPositionInfo().getRelTime() >= 90000);
        mBridge.setPlaySpeed(2f);
        waitFor("double speed", () -> 2f == lastTracked().getTransportInfo().getSpeed());
        assertEquals(2f, mBridge.getPlayerPlaySpeed(), 0);
        mBridge.stop();
        waitFor("stopped", () -> 1 == mBridge.getTransportState());
        assertEquals(DevProjStat.IDLE, mBridge.stat());
    }

    @Test
    public void aDeviceThatIgnoresTheStartIsSeekedThereUntilItReachesItThenLeftWhereTheUserSeeks() throws Exception {
        RendererStandIn dongle = new RendererStandIn(RendererStandIn.Kind.DONGLE);
        dongle.supportStartPos = 0;
        follow(dongle);
        mBridge.startTrackPlayStatus(dongle.udn());
        // The start position, 60000 ms, is set on the request cast returned.
        cast(videoUrl(new ArrayList<>())).setProgress(60000);
        waitForEvent("cast ok");
        // A position above 60000 shows that the app's seek reached the device and play went on
        // past it.
        waitFor("seeked to the start", () -> !mTracked.isEmpty() && lastTracked().getPositionInfo().getRelTime() > 60000);

        // The user's own seek back to 10 s; the checks after it make sure the app does not pull
        // the device back to 60 s.
        mBridge.seek(10000);
        waitFor("back at 10 s", () -> lastTracked().getPositionInfo().getRelTime() < 60000);
        int updates = mTracked.size();
        // Three more status updates give the app's tracking a chance to act on the new position,
        // and the position must still be below 60000 after them.
        waitFor("three more updates", () -> mTracked.size() >= updates + 3);
        assertTrue(lastTracked().getPositionInfo().getRelTime() < 60000);
    }

    @Test
    public void aCastToARendererThatWentAwayFails() throws Exception {
        RendererStandIn dongle = follow(RendererStandIn.Kind.DONGLE);
        String url = videoUrl(new ArrayList<>());
        // Stopped after being followed, so the app still follows the device and the cast goes to
        // an address where no server answers.
        dongle.stop();

        cast(url);

        waitForEvent("cast failed");
        assertFalse(mEvents.contains("cast ok"));
    }

    @Test
    public void keysGoAsClickEventsToTheDongleAndByInputBoostToTheTv() throws Exception {
        RendererStandIn dongle = follow(RendererStandIn.Kind.DONGLE);
        mBridge.startTrackPlayStatus(dongle.udn());
        assertTrue(mBridge.supportClickEvent());
        waitFor("a status", () -> !mTracked.isEmpty());
        // Baseline volume from the tracked status, to compare after the two presses.
        int volume = Integer.parseInt(lastTracked().getExtraInfo("MediaVolume"));

        assertTrue(mBridge.sendClickEventIf(IBKey.VOLUP));
        assertTrue(mBridge.sendKeyEventIf(IBKey.VOLUP, true));

        waitFor("volume up twice", () -> String.valueOf(volume + 10).equals(lastTracked().getExtraInfo("MediaVolume")));

        followTv();
        // Key events to the TV go through input boost, which can only be used once its API reports
        // it available.
        waitFor("input boost", () -> IbApiBu.api().isIbAvailable());
        assertTrue(mBridge.sendKeyEventIf(IBKey.UP, true));
        assertTrue(mBridge.sendKeyEventIf(IBKey.UP, false));
        assertTrue(mBridge.sendClickEventIf(IBKey.ENTER));
        waitFor("keys at the TV", () -> mTv.ibCmds.size() >= 5);
        // Only entries 2 to 4 are compared (the UP press, the UP release and the ENTER click); the
        // two entries before them are not asserted.
        assertEquals(Arrays.asList("0x107 [1,103,0,0,1]", "0x107 [1,103,0,0,0]", "0x10a [1,28,0,0,1]"),
                mTv.ibCmds.subList(2, 5));
    }

    @Test
    public void theDongleAnswersItsInfoRenameResolutionAndSizeAndResets() throws Exception {
        RendererStandIn dongle = follow(RendererStandIn.Kind.DONGLE);

        DevSystemInfo info = sysInfo();
        assertEquals(dongle.udn(), info.getUuid());
        assertEquals("1080P", info.getCurrentResolution());
        assertEquals(3, info.getResolutions().size());
        assertTrue(info.isSupportFactoryReset());

        assertTrue(mBridge.rename("书房投屏器"));
        waitForEvent("renamed 书房投屏器");
        waitForEvent("update 书房投屏器");
        assertTrue(mBridge.adjustResolution(2));
        assertTrue(mBridge.adjustSize(-1));
        // sysInfo is asked again on each poll, since the change may land after a first answer.
        waitFor("4K", () -> "4K".equals(sysInfo().getCurrentResolution()));

        assertTrue(mBridge.factoryReset());
        waitFor("reset", () -> "1080P".equals(sysInfo().getCurrentResolution()));
        mBridge.search();
        waitForEvent("update 魔投投屏器");
    }

    @Test
    public void theDongleMirrorsRebootsReconnectsDiagnosesAndSwitchesMode() throws Exception {
        follow(RendererStandIn.Kind.DONGLE);
        List<Boolean> modes = new CopyOnWriteArrayList<>();

        assertTrue(mBridge.startMiracast());
        miracastBecomes("on");
        assertEquals("on", sysInfo().getMiracastStatus());
        assertTrue(mBridge.reboot());
        miracastBecomes("off");
        assertTrue(mBridge.startMiracast());
        miracastBecomes("on");
        assertTrue(mBridge.stopMiracast());
        miracastBecomes("off");
        assertTrue(mBridge.reconnect());

        mBridge.startNetDiagnosis(mDiagnosis);
        waitForEvent("diagnosis ok");
        mBridge.startRemoteDiagnosis(mDiagnosis);
        waitForEvent("diagnosis ok");
        // A dongle that accepts makes the callback get true; the list keeps each answer, so a
        // second call would show as a second entry.
        mBridge.openDingMode(modes::add);
        waitFor("work mode", () -> !modes.isEmpty());
        assertEquals(Arrays.asList(true), modes);
    }

    @Test
    public void theOccultCheckReadsTheDevicesSystemInfo() throws Exception {
        follow(RendererStandIn.Kind.DONGLE);
        OccultManager occult = OccultManager.getInstance(LegoApp.ctx());

        occult.checkSupportOccult();
        // Moves the main looper's clock by 1 s, so tasks the check posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        waitFor("occult supported", occult::isSupportOccult);
        // The system info the check asked for also reached the callback registered in setUp.
        assertEquals("true", mInfos.get(0).getOccultStatus());
    }

    @Test
    public void theTvAnswersItsInfoRenameResolutionSizeMiracastAndDiagnosis() throws Exception {
        followTv();

        DevSystemInfo info = sysInfo();
        assertEquals(mTv.devUuid, info.getUuid());
        assertEquals(mTv.devModel, info.getModel());
        assertEquals("1080P", info.getCurrentResolution());

        assertTrue(mBridge.rename("卧室电视"));
        waitForEvent("renamed 卧室电视");
        // The new name reaches the IDC info later than the rename callback, so this waits instead
        // of asserting at once.
        waitFor("the IDC name", () -> "卧室电视".equals(mBridge.getEstablishedDevIdcInfo().mDevName));
        assertTrue(mBridge.adjustResolution(0));
        assertTrue(mBridge.adjustSize(-1));
        assertEquals("720P", sysInfo().getCurrentResolution());
        assertEquals(99, mTv.size);

        assertTrue(mBridge.startMiracast());
        miracastBecomes("on");
        assertTrue(mBridge.stopMiracast());
        miracastBecomes("off");

        mBridge.startNetDiagnosis(mDiagnosis);
        waitForEvent("diagnosis ok");
        // The diagnosis must also reach the TV as data containing "netDiagnosis".
        waitFor("diagnosis at the TV", () -> mTv.vconnData.stream().anyMatch(d -> d.contains("\"netDiagnosis\"")));
        waitFor("input boost", () -> IbApiBu.api().isIbAvailable());
        // Counted only after input boost is up, so only the commands the remote diagnosis sends
        // are compared.
        int before = mTv.ibCmds.size();
        mBridge.startRemoteDiagnosis(mDiagnosis);
        waitForEvent("diagnosis ok");
        waitFor("the diagnosis keys", () -> mTv.ibCmds.size() == before + 16);
    }

    @Test
    public void theTvDropsTheLinkToRebootReconnectAndResetAndTheAppComesBack() throws Exception {
        followTv();
        assertTrue(mBridge.rename("卧室电视"));
        waitForEvent("renamed 卧室电视");

        assertTrue(mBridge.reboot());
        // Reboot, reconnect and reset each drop the link; loggedInAgain waits for a new login and
        // for the settings module to be online again.
        loggedInAgain();
        assertTrue(mBridge.reconnect());
        loggedInAgain();
        // The rename survives reboot and reconnect; only the factory reset below brings the
        // default name back.
        assertEquals("卧室电视", mBridge.getEstablishedDevIdcInfo().mDevName);

        assertTrue(mBridge.factoryReset());
        loggedInAgain();
        assertEquals("客厅电视", mBridge.getEstablishedDevIdcInfo().mDevName);
    }

    /** The TV dropped the link and the app logged in again by itself (its settings module back online). */
    private void loggedInAgain() {
        // Counted before waiting, so only a login after the drop can end the wait.
        int before = mTv.logins.size();
        waitFor("logged in again", () -> mTv.logins.size() > before && mBridge.isDevOnLine());
    }

    @Test
    public void withoutAWorkingDeviceTheCallsFailTheirWay() throws Exception {
        List<Boolean> modes = new CopyOnWriteArrayList<>();
        // nothing followed
        assertNull(mBridge.getPollDevice());
        // With nothing followed, each call returns false at once.
        assertFalse(mBridge.getSysInfo());
        assertFalse(mBridge.rename("x"));
        assertFalse(mBridge.sendClickEventIf(IBKey.ENTER));
        mBridge.startNetDiagnosis(mDiagnosis);
        // No wait is needed: the failure callback has already run when startNetDiagnosis returns.
        assertTrue(mEvents.remove("diagnosis failed"));
        mBridge.openDingMode(modes::add);
        assertEquals(Arrays.asList(false), modes);

        // the TV's IDC does not answer: no settings
        follow(RendererStandIn.Kind.TV);
        // No TvStandin was started in this test, so the IDC login finds no peer and the settings
        // stay offline.
        assertFalse(mBridge.isDevOnLine());
        assertFalse(mBridge.isIdcEstablished());
        assertFalse(mBridge.getSysInfo());
        assertFalse(mBridge.startMiracast());
        mEvents.clear();
        mBridge.startNetDiagnosis(mDiagnosis);
        mBridge.startRemoteDiagnosis(mDiagnosis);
        // Both failures arrive before the calls return, and in call order.
        assertEquals(Arrays.asList("diagnosis failed", "diagnosis failed"), mEvents);
        mEvents.clear();

        // the dongle stops answering
        RendererStandIn dongle = follow(RendererStandIn.Kind.DONGLE);
        // Stopped after being followed, so the diagnosis request goes out and fails only when it
        // gets no answer, hence the wait.
        dongle.stop();
        mBridge.startNetDiagnosis(mDiagnosis);
        waitForEvent("diagnosis failed");
    }

    @Test
    public void theSourceAppOfAUrlIsFoundByItsKeyword() {
        assertEquals(AppSourceMgr.ClientApp.YOUKU, AppSourceMgr.getClientName("http://pl-ali.youku.com/playlist/m3u8?vid=1"));
        assertEquals(AppSourceMgr.ClientApp.MGTV, AppSourceMgr.getClientName("http://pcvideo.hifuntv.com/a.m3u8"));
        // The two-argument form matches by the app name given, whatever the URL.
        assertEquals(AppSourceMgr.ClientApp.SOHU1VIDEO, AppSourceMgr.getClientName("搜狐视频", "http://example.invalid/a"));
        assertEquals(AppSourceMgr.ClientApp.UNKNOWN, AppSourceMgr.getClientName("http://example.invalid/a.mp4"));
        // The guide play URL from the configuration must count as a Youku source.
        assertEquals(AppSourceMgr.ClientApp.YOUKU,
                AppSourceMgr.getClientName(SupportApiBu.api().orange().motou().guidePlayUrl + "?vid=1"));
    }

    /** The stack's request statistics go out as UT events at most every 10 s. */
    @Test
    public void theDlnaStacksRequestStatisticsReachUt() throws Exception {
        // Found but not followed; the test only needs the stack to make requests to the device.
        RendererStandIn tv = found(RendererStandIn.Kind.TV);
        // Uses its own 15 s deadline, longer than waitFor's 10 s, since statistics go out at most
        // every 10 s.
        long end = System.currentTimeMillis() + 15000;
        while (!statsSent(tv.location())) {
            assertTrue("waiting for a dlna-dmc-core event", System.currentTimeMillis() < end);
            mBridge.searchDlnaByIp("127.0.0.1");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean statsSent(String url) {
        for (Map<String, String> hit : UTAnalytics.getInstance().getDefaultTracker().getSentHits()) {
            if ("dlna-dmc-core".equals(hit.get(UTHitBuilders.KEY_ARG1)) && url.equals(hit.get("url"))) {
                return true;
            }
        }
        return false;
    }
}
