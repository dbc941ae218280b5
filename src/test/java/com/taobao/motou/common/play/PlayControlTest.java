/*
 * Checks PlayController's cast of a web page's video against a followed renderer, with a local
 * HTTP server as the video host and a reflective proxy as the control screen's view. setUp finds
 * the renderer, makes it the current device, starts the host and registers the proxy; each cast
 * records the view calls the controller makes and the paths the renderer fetches. Tests wait on
 * those recorded strings, such as "setPlayState[PLAYING]", and on the host's request paths.
 * tearDown leaves in the order the control screen does: unregister, pause the connector, stop
 * tracking, then stop the renderer and host.
 */
package com.taobao.motou.common.play;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taobao.motou.common.R;
import com.taobao.motou.common.activity.DialogActivity;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.trunk.control.DeviceControlActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Casting a page's video to the current device and following it, the way the control screen drives
 * PlayController (it registers as an IPlayControlView and calls init with the open parameters),
 * against a renderer stand-in that fetches the URL from a video host on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControlTest {
    /**
     * Each view call as its method name followed by Arrays.toString of its arguments, e.g.
     * setPlayState(PLAYING) becomes "setPlayState[PLAYING]"; a call without arguments is just the
     * name. Copy-on-write because calls arrive on other threads while waitFor reads.
     */
    private final List<String> mViewCalls = new CopyOnWriteArrayList<>();
    /**
     * Request paths with query as the video host saw them, in arrival order; the renderer's first
     * fetch is element 0.
     */
    private final List<String> mFetched = new CopyOnWriteArrayList<>();
    private final IPlayControlView mView = (IPlayControlView) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{IPlayControlView.class}, (proxy, m, args) -> {
                // Object's methods are answered by hand: equals by identity, hashCode 0 and
                // toString "view", so registering and unregistering the proxy as a listener
                // compares it consistently.
                if (m.getDeclaringClass() == Object.class) {
                    return "equals".equals(m.getName()) ? proxy == args[0] : "hashCode".equals(m.getName()) ? 0 : "view";
                }
                mViewCalls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
    private RendererStandIn mDongle;
    private HttpServer mVideoHost;
    private IDeviceBridge mBridge;

    @Before
    public void setUp() throws Exception {
        AppStartTest.acceptPrivacyPolicy();
        mBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mDongle = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
        mBridge.search();
        // The renderer is chosen only after the bridge's search has found it, since the client
        // comes from the bridge's device.
        waitFor("found", () -> null != mBridge.getDeviceByUuid(mDongle.udn()));
        // chosen in the device list
        DeviceClient client = new DeviceClient();
        client.setClient(mBridge.getDeviceByUuid(mDongle.udn()).getClient());
        LocalDevApiBu.api().setCurrentDevice(client);
        // Port 0 takes a free port; page reads the real one back from getAddress.
        mVideoHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mVideoHost.createContext("/", x -> {
            mFetched.add(x.getRequestURI().toString());
            // The declared length 4 matches the four bytes of "clip" written below.
            x.sendResponseHeaders(200, 4);
            try (OutputStream os = x.getResponseBody()) {
                os.write("clip".getBytes());
            }
        });
        mVideoHost.start();
        // Registered last, so every view call of a test's cast is recorded.
        PlayController.getInstance().registerPlayEventListener(mView);
    }

    @After
    public void tearDown() {
        // the control screen is left
        PlayController.getInstance().unregisterPlayEventListener(mView);
        ControllerDlnaConnector.getInstance().onPause();
        PlayController.getInstance().stopTrack();
        mDongle.stop();
        mVideoHost.stop(0);
        mBridge.search();
        waitFor("the followed device dropped", () -> null == mBridge.getPollDevice());
        // the connector bound the device: the user unbinds it
        LocalDevApiBu.api().unbindDevice();
        AppStartTest.endApp();
    }

    /** The open parameters of a page's video at path on the video host. */
    private JSONObject page(String path) throws Exception {
        return new JSONObject().put(PlayController.OPEN_TYPE, PlayController.OPEN_FROM_URL)
                .put("playUrl", "http://127.0.0.1:" + mVideoHost.getAddress().getPort() + path)
                .put("pageUrl", "http://127.0.0.1/page.html").put("title", "片名").put("from", "h5");
    }

    private void castPage(String path) throws Exception {
        // Cleared first, so the wait below sees this cast's result and not a previous one's.
        mViewCalls.clear();
        PlayController.getInstance().init(page(path));
        // onPlayReqResult with 0 is taken as the cast being accepted.
        waitFor("cast accepted", () -> mViewCalls.contains("onPlayReqResult[0]"));
    }

    @Test
    public void anotherAppsPageVideoOpensTheMainScreenAndIsCast() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("quickmotou://video_control"))
                .putExtra("parameter", page("/v/page.mp4?a=1").toString());
        // The intent must resolve to the control screen and the screen be exported, or other apps
        // could not open it.
        ActivityInfo main = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(DeviceControlActivity.class.getName(), main.name);
        assertTrue(main.exported);
        ActivityController<DeviceControlActivity> screen = Robolectric.buildActivity(DeviceControlActivity.class, view).setup();
        // The screen drives the singleton PlayController, so its cast is seen through the proxy
        // registered in setUp.
        waitFor("playing", () -> mViewCalls.contains("setPlayState[PLAYING]"));
        // The renderer's fetch keeps the page's query and has mttk appended after it, e.g.
        // "/v/page.mp4?a=1&mttk=…".
        assertTrue(mFetched.get(0), mFetched.get(0).startsWith("/v/page.mp4?a=1&mttk="));
        assertEquals("片名", ((TextView) screen.get().findViewById(com.yunos.tvhelper.ui.trunk.R.id.vc_video_title)).getText().toString());
        // Driving the screen through its lifecycle to destroy lets it release what it holds before
        // tearDown.
        screen.pause().stop().destroy();
    }

    @Test
    public void aPageVideoIsCastFollowedAndStopped() throws Exception {
        castPage("/v/clip.mp4?a=1");
        assertTrue(mViewCalls.contains("showVideoTitle[片名]"));
        waitFor("playing", () -> mViewCalls.contains("setPlayState[PLAYING]"));
        assertTrue(mFetched.get(0), mFetched.get(0).startsWith("/v/clip.mp4?a=1&mttk="));
        assertEquals(DevPlayState.PLAYING, PlayController.getInstance().getPlayStat());

        // Cleared so the STOP awaited next comes from stopPlay, not from the cast.
        mViewCalls.clear();
        PlayController.getInstance().stopPlay();
        waitFor("stopped", () -> mViewCalls.contains("setPlayState[STOP]"));
    }

    @Test
    public void aPageVideoWithoutAQueryIsCastWithItsTraceAsTheQuery() throws Exception {
        castPage("/v/clip.mp4");
        waitFor("playing", () -> mViewCalls.contains("setPlayState[PLAYING]"));
        // With no query in the URL, mttk starts the query: "/v/clip.mp4" is fetched as
        // "/v/clip.mp4?mttk=…".
        assertTrue(mFetched.get(0), mFetched.get(0).startsWith("/v/clip.mp4?mttk="));
    }

    @Test
    public void castingToAMutedTvShowsTheMuteTipUntilTheUserClosesIt() throws Exception {
        castPage("/v/first.mp4?a=1");
        // the user turns the TV all the way down with the remote's volume key
        for (int i = 0; i < 6; i++) {
            assertTrue(mBridge.sendClickEventIf(IBKey.VOLDOWN));
        }
        // The second cast is made only once the tracked status reports volume "0", so the
        // controller sees a muted TV when it checks.
        waitFor("volume 0 tracked", () -> null != mBridge.getPlayStatus() && "0".equals(mBridge.getPlayStatus().getExtraInfo("MediaVolume")));

        castPage("/v/second.mp4?a=1");
        // The tip is a DialogActivity the app starts; it is built from the started intent to get
        // its dialog.
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), tip.getComponent().getClassName());
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, tip).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mute_title),
                ((TextView) dialog.findViewById(com.yunos.tvhelper.ui.app.R.id.app_dialog_title)).getText().toString());
        assertTrue(DialogActivity.isShowing(DialogActivity.DIALOG_TYPE_MUTE));

        // The neutral button closes the tip: the activity finishes and isShowing turns false for
        // the mute type.
        dialog.findViewById(com.yunos.tvhelper.ui.app.R.id.app_dialog_neutral).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(!DialogActivity.isShowing(DialogActivity.DIALOG_TYPE_MUTE));
    }
}
