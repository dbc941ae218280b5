package com.youku.dlnadmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.api.ServerDataBlock;
import com.youku.dlnadmc.api.ServerFileInfo;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.DlnaVolumeCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.yunos.lego.AppStartTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The DLNA control point (MTDlnaApi over the shadow of the native library) against renderer
 * stand-ins on 127.0.0.1. MTDlnaApi, like the library, lives as long as the process and watches the
 * Wi-Fi of the context of its first init; the extra instrumented package gives these tests a
 * sandbox (a process) of their own, where that first init is theirs, with Wi-Fi on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.youku.dlnadmc.api")
public class MTDlnaApiTest {
    /**
     * The same virtual dir the photo cast uses for its downloads.
     */
    private static final String DIR = "/motouphotocast/";
    private static final byte[] CLIP = "not really a video, but bytes to fetch".getBytes();

    private final List<RendererStandIn> mRenderers = new ArrayList<>();
    /**
     * Observer events as "added udn", "update udn name", "remove udn" or "error udn".
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Holds "ok" or a message on success and the Integer error code on failure, so
     * assertEquals(701, result(...)) compares an Integer.
     */
    private final Map<String, Object> mResults = new ConcurrentHashMap<>();
    /**
     * Calls to the HTTP server callbacks in arrival order, e.g. "open clip.mp4?urlfrom=test",
     * "read handle", "close handle".
     */
    private final List<String> mServed = new ArrayList<>();
    private MTDlna mDlna;

    private final DeviceObserver mObserver = new DeviceObserver() {
        @Override
        public void onAdded(DmrDevice device) {
            mEvents.add("added " + device.getUdn());
        }

        @Override
        public void onUpdate(DmrDevice device) {
            mEvents.add("update " + device.getUdn() + " " + device.getFriendlyName());
        }

        @Override
        public void onRemove(DmrDevice device) {
            mEvents.add("remove " + device.getUdn());
        }

        @Override
        public void onError(String udn, int errorCode) {
            mEvents.add("error " + udn);
        }
    };

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("debug.motou.ssdp.addr", "127.0.0.1");
        Context ctx = RuntimeEnvironment.getApplication();
        // the phone is on Wi-Fi
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        MTDlnaApi.init(ctx, new MTDlnaConfig(), null);
        mDlna = MTDlnaApi.getInstance();
        await(mDlna::isStackInited);
        mDlna.addDeviceObserver(mObserver);
    }

    @After
    public void tearDown() {
        mDlna.removeDeviceObserver(mObserver);
        mDlna.stopTrack();
        for (RendererStandIn r : mRenderers) {
            r.stop();
        }
        AppStartTest.endApp();
    }

    private RendererStandIn found(RendererStandIn.Kind kind) throws Exception {
        RendererStandIn r = new RendererStandIn(kind).start();
        mRenderers.add(r);
        // searchDevice returns 0 when the search starts; the device then appears asynchronously.
        assertEquals(0, mDlna.searchDevice());
        await(() -> mDlna.getDeviceByUdn(r.udn()) != null);
        return r;
    }

    /**
     * The main looper is idled before each check, so callbacks posted to it are delivered before
     * the condition is read. Gives up after 10 seconds, checking every 20 ms.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test rather than carrying on unchecked.
                throw new AssertionError(e);
            }
        }
    }

    private DlnaActionCallback action(String key) {
        return new DlnaActionCallback() {
            @Override
            public void onSucceed(String udn) {
                mResults.put(key, "ok");
            }

            @Override
            public void onFail(String udn, int errorCode) {
                // The error code is stored as an Integer, so callers can assert on it directly.
                mResults.put(key, errorCode);
            }
        };
    }

    private DlnaStrCallback str(String key) {
        return new DlnaStrCallback() {
            @Override
            public void onSucceed(String udn, String msg) {
                mResults.put(key, msg);
            }

            @Override
            public void onFail(String udn, int errorCode) {
                mResults.put(key, errorCode);
            }
        };
    }

    private Object result(String key) {
        await(() -> mResults.containsKey(key));
        // Removing the result lets a key be used again within a test, as with "pause", "set" and
        // "resolution".
        return mResults.remove(key);
    }

    private PlayStatus status(String udn) {
        // getPlayStatus returns 0 when the request is sent; a failure stores an Integer, which
        // makes the cast below throw ClassCastException and fail the test.
        assertEquals(0, mDlna.getPlayStatus(udn, new PlayStatusCallback() {
            @Override
            public void onSucceed(String u, PlayStatus playStatus) {
                mResults.put("status", playStatus);
            }

            @Override
            public void onFail(String u, int errorCode) {
                mResults.put("status", errorCode);
            }
        }));
        return (PlayStatus) result("status");
    }

    /** The phone serves CLIP as "clip.mp4" of its virtual dir, the way PhotoReaderManager registers. */
    private String serveClip() {
        // The dir is added before the callbacks, and the server passes paths under it to them
        // without the dir, e.g. "clip.mp4?urlfrom=test".
        mDlna.httpServerAddVirtualDir(DIR);
        mDlna.httpServerSetGetInfoCallback(new ServerGetInfoCallback() {
            @Override
            public void onError(String urlSuffix, int errorCode) {
                mServed.add("error " + urlSuffix);
            }

            @Override
            public ServerFileInfo onSuccess(String urlSuffix) {
                ServerFileInfo info = new ServerFileInfo();
                // Only suffixes starting with "clip.mp4" get a readable mp4 info; any other gets a
                // default info, and the server then calls onError with the suffix instead of
                // opening it.
                if (urlSuffix.startsWith("clip.mp4")) {
                    info.setContentType("video/mp4");
                    info.setFileLength(CLIP.length);
                    info.setReadable(true);
                }
                return info;
            }
        });
        mDlna.httpServerSetOpenCallback(new ServerOpenCallback() {
            @Override
            public void onError(String urlSuffix, int errorCode) {
            }

            @Override
            public String onSuccess(String urlSuffix) {
                mServed.add("open " + urlSuffix);
                // The returned string is the handle the server passes to read and close.
                return "handle";
            }
        });
        mDlna.httpServerSetReadCallback(new ServerReadCallback() {
            @Override
            public void onError(String handle, int errorCode) {
            }

            @Override
            public ServerDataBlock onSuccess(String handle, long maxLength) {
                mServed.add("read " + handle);
                ServerDataBlock block = new ServerDataBlock();
                // The whole clip goes out in one block whatever maxLength is, since CLIP is small.
                block.setData(CLIP);
                block.setLength(CLIP.length);
                return block;
            }
        });
        mDlna.httpServerSetCloseCallback(new ServerCloseCallback() {
            @Override
            public void onError(String handle, int errorCode) {
            }

            @Override
            public int onSuccess(String handle) {
                mServed.add("close " + handle);
                return 0;
            }
        });
        // The URL the renderer is given, e.g. host:port followed by
        // "/motouphotocast/clip.mp4?urlfrom=test".
        return mDlna.getHttpServerHostAndPort() + DIR + "clip.mp4?urlfrom=test";
    }

    private void cast(RendererStandIn r, String url) {
        PlayRequest request = new PlayRequest();
        request.setUdn(r.udn());
        request.setVideoUrl(url);
        // The title holds "&" and "<>", so the cast test checks it comes back from the renderer
        // unchanged through the request and status.
        request.setTitle("片名 & <标题>");
        request.setvId("v1");
        mDlna.startPlay(request, action("cast"));
        assertEquals("ok", result("cast"));
    }

    @Test
    public void searchFindsTheRenderersAndFillsDmrDevice() throws Exception {
        RendererStandIn dongle = found(RendererStandIn.Kind.DONGLE);
        RendererStandIn tv = found(RendererStandIn.Kind.TV);

        DmrDevice d = mDlna.getDeviceByUdn(dongle.udn());
        assertEquals("魔投投屏器", d.getFriendlyName());
        assertEquals("MoTou Dongle", d.getModelName());
        assertTrue(d.getModelNumber().startsWith("V"));
        assertEquals("motou", d.getManufacturer());
        assertEquals("127.0.0.1", d.getIp());
        assertEquals(dongle.location(), d.getDevDescUrl());
        // The dongle's model and manufacturer make it the app's own device with the miracast
        // ability and speed control; the TV's model number lacks the leading V.
        assertTrue(d.isOwnDevice());
        assertEquals(1, d.hasDopAbilities(DmrDevice.ABILITY_KEY_MIRACAST));
        assertTrue(d.supportSetSpeed());
        assertFalse(mDlna.getDeviceByUdn(tv.udn()).getModelNumber().startsWith("V"));
        assertTrue(mDlna.getAllDevices().containsAll(Arrays.asList(d, mDlna.getDeviceByUdn(tv.udn()))));
        assertTrue(mEvents.containsAll(Arrays.asList("added " + dongle.udn(), "added " + tv.udn())));
    }

    @Test
    public void searchByIpFindsTheRendererThere() throws Exception {
        RendererStandIn tv = new RendererStandIn(RendererStandIn.Kind.TV).start();
        mRenderers.add(tv);
        // The list is cleared so the renderer can only be found through the description fetched by
        // IP.
        mDlna.forceClearDeviceList();
        assertNull(mDlna.getDeviceByIp("127.0.0.1"));

        assertEquals(0, mDlna.downloadDeviceDescByIp("127.0.0.1"));
        await(() -> mDlna.getDeviceByUdn(tv.udn()) != null);
        assertNotNull(mDlna.getDeviceByIp("127.0.0.1"));
    }

    @Test
    public void castMakesTheRendererFetchFromThePhoneAndPlay() throws Exception {
        RendererStandIn tv = found(RendererStandIn.Kind.TV);
        List<PlayStatus> tracked = new ArrayList<>();
        mDlna.startTrackPlayStatus(tv.udn(), new TrackPlayStatusCallback() {
            @Override
            public void onTrackPlayStatus(String udn, PlayStatus playStatus) {
                // Track callbacks must arrive on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                tracked.add(playStatus);
            }

            @Override
            public void onTrackError(String udn, int errorCode) {
            }
        });
        String url = serveClip();

        cast(tv, url);

        await(() -> mServed.contains("close handle"));
        // The renderer fetches the clip once: one open, one read and one close with the same
        // handle.
        assertEquals(Arrays.asList("open clip.mp4?urlfrom=test", "read handle", "close handle"), mServed);
        // relTime is in milliseconds, so this waits for at least a second of play.
        await(() -> !tracked.isEmpty() && tracked.get(tracked.size() - 1).getPositionInfo().getRelTime() >= 1000);
        PlayStatus last = tracked.get(tracked.size() - 1);
        assertEquals(2, last.getTransportInfo().getTransportState());
        assertEquals(url, last.getMediaInfo().getCurrentUri());
        assertEquals("片名 & <标题>", last.getMediaInfo().getPrivateTitle());
        assertEquals("v1", last.getMediaInfo().getPrivateVId());
        assertEquals(1, last.getMediaInfo().getType());
    }

    @Test
    public void httpServerServesTheVirtualDirOnly() throws Exception {
        String url = serveClip();

        HttpURLConnection ok = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, ok.getResponseCode());
        assertEquals("video/mp4", ok.getContentType());
        try (InputStream is = ok.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            is.transferTo(bos);
            assertTrue(Arrays.equals(CLIP, bos.toByteArray()));
        }
        assertEquals(404, ((HttpURLConnection) new URL(url.replace("clip.mp4", "none.jpg")).openConnection()).getResponseCode());
        // A path outside the virtual dir gets 404 without reaching any callback, so mServed holds
        // just one error, for none.jpg.
        assertEquals(404, ((HttpURLConnection) new URL(url.replace(DIR, "/other/")).openConnection()).getResponseCode());
        assertEquals(Arrays.asList("open clip.mp4?urlfrom=test", "read handle", "close handle", "error none.jpg?urlfrom=test"),
                mServed);
    }

    @Test
    public void seekPauseSpeedAndStopReachTheRenderer() throws Exception {
        RendererStandIn dongle = found(RendererStandIn.Kind.DONGLE);
        cast(dongle, serveClip());
        // Status is polled until the transport state is 2, the state that follows the cast, before
        // seeking.
        await(() -> status(dongle.udn()).getTransportInfo().getTransportState() == 2);

        mDlna.seek(dongle.udn(), 90, action("seek"));
        assertEquals("ok", result("seek"));
        // seek takes seconds and relTime is in milliseconds: 90 × 1000 = 90000.
        assertTrue(status(dongle.udn()).getPositionInfo().getRelTime() >= 90000);

        mDlna.setPlaySpeed(dongle.udn(), 2f, action("speed"));
        assertEquals("ok", result("speed"));
        assertEquals(2f, status(dongle.udn()).getTransportInfo().getSpeed(), 0.001);

        mDlna.pause(dongle.udn(), action("pause"));
        assertEquals("ok", result("pause"));
        assertEquals(4, status(dongle.udn()).getTransportInfo().getTransportState());

        mDlna.stopPlay(dongle.udn(), action("stop"));
        assertEquals("ok", result("stop"));
        assertEquals(1, status(dongle.udn()).getTransportInfo().getTransportState());
        // nothing playing: pausing is refused by the renderer (UPnP 701)
        mDlna.pause(dongle.udn(), action("pause"));
        // The second pause uses the same key; the first result was removed, so this reads the new
        // one.
        assertEquals(701, result("pause"));
    }

    @Test
    public void volumeIsSetAndReadBack() throws Exception {
        RendererStandIn tv = found(RendererStandIn.Kind.TV);
        mDlna.setVolume(tv.udn(), 42, action("set"));
        assertEquals("ok", result("set"));

        mDlna.getVolume(tv.udn(), new DlnaVolumeCallback() {
            @Override
            public void onSucceed(String udn, int volume) {
                mResults.put("volume", volume);
            }

            @Override
            public void onFail(String udn, int errorCode) {
                // A failure is stored negated, so it never matches the expected 42.
                mResults.put("volume", -errorCode);
            }
        });
        assertEquals(42, result("volume"));
        assertEquals("42", status(tv.udn()).getExtraInfo("MediaVolume"));
        mDlna.setVolume(tv.udn(), 101, action("set"));
        // 101 is refused with error 402.
        assertEquals(402, result("set"));
    }

    @Test
    public void clickEventReachesTheDongle() throws Exception {
        RendererStandIn dongle = found(RendererStandIn.Kind.DONGLE);
        String before = status(dongle.udn()).getExtraInfo("MediaVolume");

        assertEquals(0, mDlna.privateSendClickEvent(dongle.udn(), "24", action("key")));
        assertEquals("ok", result("key"));
        // Click "24" raises MediaVolume by 5, e.g. from 50 to 55.
        assertEquals(Integer.parseInt(before) + 5, Integer.parseInt(status(dongle.udn()).getExtraInfo("MediaVolume")));
    }

    @Test
    public void renameIsKeptAndTheDescriptionFollows() throws Exception {
        RendererStandIn dongle = found(RendererStandIn.Kind.DONGLE);

        mDlna.privateRename(dongle.udn(), "书房", str("rename"));
        // The reply's data.result is itself a JSON string, so it is parsed a second time.
        JSONObject reply = new JSONObject((String) result("rename"));
        assertEquals(0, reply.getInt("errCode"));
        assertEquals("书房", new JSONObject(reply.getJSONObject("data").getString("result")).getString("new_name_return"));

        // A new search fetches the description again, and the observer's update carries the new
        // name.
        mDlna.searchDevice();
        await(() -> mEvents.contains("update " + dongle.udn() + " 书房"));
        mDlna.privateGetSystemInfo(dongle.udn(), str("sysinfo"));
        JSONObject info = new JSONObject(new JSONObject((String) result("sysinfo")).getJSONObject("data").getString("result"));
        assertEquals(dongle.udn(), info.getString("uuid"));
        assertEquals("1080P", info.getString("current"));
    }

    @Test
    public void settingsAreAnsweredFromTheDongleState() throws Exception {
        RendererStandIn dongle = found(RendererStandIn.Kind.DONGLE);

        mDlna.privateAdjustResolution(dongle.udn(), 0, str("resolution"));
        // Resolution index 0 answers with 720P in the reply; index 7 is refused with 402.
        assertTrue(((String) result("resolution")).contains("720P"));
        mDlna.privateAdjustResolution(dongle.udn(), 7, str("resolution"));
        assertEquals(402, result("resolution"));

        mDlna.privateSetMiracast(dongle.udn(), true, str("miracast"));
        // Each result is awaited so the next command reads the state this one left.
        result("miracast");
        mDlna.privateGetMiracastStatus(dongle.udn(), str("status"));
        assertEquals("on", new JSONObject((String) result("status")).getJSONObject("data").getString("status"));
        assertEquals("on", status(dongle.udn()).getExtraInfo("MiracastStatus"));

        mDlna.privateFactoryReset(dongle.udn(), str("reset"));
        result("reset");
        mDlna.privateGetSystemInfo(dongle.udn(), str("sysinfo"));
        JSONObject info = new JSONObject(new JSONObject((String) result("sysinfo")).getJSONObject("data").getString("result"));
        assertEquals("1080P", info.getString("current"));
        // After the factory reset the dongle is back at 1080P with miracast off.
        assertEquals("off", info.getString("miracastStatus"));
    }

    @Test
    public void aRendererThatGoesAwayIsRemovedAndFails() throws Exception {
        RendererStandIn dongle = found(RendererStandIn.Kind.DONGLE);
        List<Integer> errors = new ArrayList<>();
        mDlna.startTrackPlayStatus(dongle.udn(), new TrackPlayStatusCallback() {
            @Override
            public void onTrackPlayStatus(String udn, PlayStatus playStatus) {
            }

            @Override
            public void onTrackError(String udn, int errorCode) {
                errors.add(errorCode);
            }
        });

        dongle.stop();

        // Stopping the renderer leads to its removal from the device list and a tracking error.
        await(() -> mEvents.contains("remove " + dongle.udn()));
        assertNull(mDlna.getDeviceByUdn(dongle.udn()));
        await(() -> !errors.isEmpty());
        PlayRequest request = new PlayRequest();
        request.setUdn(dongle.udn());
        // Port 9 is never fetched: the cast fails because the device is gone.
        request.setVideoUrl("http://127.0.0.1:9/none.mp4");
        mDlna.startPlay(request, action("cast"));
        assertNotEquals("ok", result("cast"));
    }
}
