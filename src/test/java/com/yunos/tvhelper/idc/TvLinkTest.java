package com.yunos.tvhelper.idc;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.renretra.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq.IdcLoginType;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginResp;
import com.youku.motou.standin.TvStandin;
import com.yunos.lego.AppStartTest;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.inputboost.biz.main.IB;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The phone's links to a TV (the TV stand-in on 127.0.0.1), through the bundles the app loads. */
@RunWith(RobolectricTestRunner.class)
public class TvLinkTest {
    private static final String DIAGNOSTIC = "com.yunos.tv.intent.RemoteControlServer.ACTION_DIAGNOSTIC";

    private TvStandin mTv;
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    /**
     * Turns connect, error, established and disconnected callbacks into strings; device updates
     * and raw packets are dropped because no test checks them.
     */
    private final IdcPublic.IIdcCommListenerEx mCommListener = new IdcPublic.IIdcCommListenerEx() {
        @Override public void onToConnectDevInfo(String addr, IdcPublic.IdcDevType type) { mEvents.add("connect " + addr); }
        @Override public void onConnectDevErr(IdcPublic.IdcCommErr err) { mEvents.add("error " + err); }
        @Override public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem item) { }
        @Override public void onRawPacket(BaseIdcPacket pkt) { }
        @Override public void onEstablished() { mEvents.add("established"); }
        @Override public void onDisconnected() { mEvents.add("disconnected"); }
    };

    /** Accepts the privacy policy the app's way, then connects to the TV as the app does. */
    private void connect(TvStandin tv) throws Exception {
        mTv = tv;
        // IdcApiBu.api() is used on the next line, so the app's bundles must be running after this
        // call.
        AppStartTest.acceptPrivacyPolicy();
        // Registered before connect so the first "connect" event is recorded too.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
        IdcApiBu.api().idcComm().connect("127.0.0.1", TvStandin.IDC_PORT, IdcLoginType.NORMAL);
    }

    private void connectEstablished(TvStandin tv) throws Exception {
        connect(tv.start());
        waitFor("established", () -> mEvents.contains("established"));
    }

    @After
    public void tearDown() {
        // Guarded so tearDown still runs its other steps when the API is absent.
        if (null != IdcApiBu.api()) {
            IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        }
        if (null != mTv) {
            mTv.stop();
        }
        AppStartTest.endApp();
    }

    @Test
    public void connectingLogsInEncryptedKeepsTheHeartbeatAndReportsEstablished() throws Exception {
        connectEstablished(new TvStandin("127.0.0.1"));

        assertEquals(Arrays.asList("connect 127.0.0.1", "established"), mEvents);
        assertEquals(IdcLoginType.NORMAL.ordinal(), mTv.logins.get(0).get("login_type").getAsInt());
        assertEquals("com.youku.motou", mTv.logins.get(0).get("name").getAsString());
        IdcPublic.IdcDevInfo dev = IdcApiBu.api().idcComm().getEstablishedDevInfo();
        assertTrue(dev.mIsEncrypted);
        assertEquals(mTv.devName, dev.mDevName);
        assertEquals(mTv.ver, dev.mVer);
        assertTrue(IdcApiBu.api().isIdcCmdsAvailable());
        // what the app's mtop requests carry names the TV
        String sysinfo = JSON.toJSONString(SupportApiBu.api().tvhSysinfo().getTvhSysinfo());
        // The sysinfo is serialised with fastjson, and the TV's uuid must appear in it as a JSON
        // field.
        assertTrue(sysinfo, sysinfo.contains("\"uuid\":\"" + mTv.devUuid + "\""));
        // the next heartbeat follows the TV's echo 20 s later
        waitFor("second heartbeat", () -> {
            // Each poll advances the main looper by one second, so the app's 20 s timer can fire
            // within a bounded number of polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return mTv.heartbeats.size() >= 2;
        });
        // Only the first two heartbeats are compared (0 then 1), because more may arrive before
        // this line runs.
        assertEquals(Arrays.asList(0, 1), mTv.heartbeats.subList(0, 2));
    }

    @Test
    public void theTvGoingAwayIsReported() throws Exception {
        connectEstablished(new TvStandin("127.0.0.1"));
        // Waits for input boost too, so its loss can be checked after the TV goes away.
        waitFor("input boost", () -> IbApiBu.api().isIbAvailable());

        mTv.stop();
        waitFor("disconnected", () -> mEvents.contains("disconnected"));

        // Losing the link must clear all three flags: established, IDC commands and input boost.
        assertFalse(IdcApiBu.api().idcComm().isEstablished());
        assertFalse(IdcApiBu.api().isIdcCmdsAvailable());
        assertFalse(IbApiBu.api().isIbAvailable());
    }

    @Test
    public void noTvOrARefusedLoginIsReportedAsAConnectError() throws Exception {
        connect(new TvStandin("127.0.0.1"));
        waitFor("connect failure", () -> mEvents.contains("error CONNECT_FAILED"));

        // Cleared so the next wait sees only the second attempt's events.
        mEvents.clear();
        mTv = new TvStandin("127.0.0.1", "another key store").start();
        IdcApiBu.api().idcComm().connect("127.0.0.1", TvStandin.IDC_PORT, IdcLoginType.NORMAL);
        waitFor("refusal", () -> mEvents.contains("error CONNECTION_ERR"));

        // Exactly one login reached the TV, so the app did not retry after the refusal.
        assertEquals(1, mTv.logins.size());
        assertFalse(mEvents.contains("established"));
        assertFalse(IdcApiBu.api().idcComm().isEstablished());
    }

    @Test
    public void keysTouchesAndTheCurrentAppGoThroughInputBoost() throws Exception {
        connectEstablished(new TvStandin("127.0.0.1"));
        waitFor("input boost", () -> IbApiBu.api().isIbAvailable());
        IbPublic.IIbRc rc = IbApiBu.api().rc();
        IbPublic.IbTouchEvt touch = new IbPublic.IbTouchEvt();
        // One touch point, id 1, pressed at (5000, 2500).
        touch.id = 1;
        touch.x = 5000;
        touch.y = 2500;
        touch.mAct = IbPublic.IbTouchAction.ACTION_DOWN;

        assertTrue(rc.sendKeyEventIf(IbPublic.IbKey.UP, true));
        assertTrue(rc.sendKeyEventIf(IbPublic.IbKey.UP, false));
        assertTrue(rc.sendClickEventIf(IbPublic.IbKey.ENTER));
        assertTrue(rc.sendMultitouchEventIf(Collections.singletonList(touch)));
        waitFor("commands", () -> mTv.ibCmds.size() >= 6);

        // Down and up of UP differ only in the last field (1 then 0). The ENTER click is a single
        // 0x10a command, and the touch becomes JSON with point count 1 and the point
        // [5000,2500,1,0].
        assertEquals(Arrays.asList("0x8 ", "0x118 [32]", "0x107 [1,103,0,0,1]", "0x107 [1,103,0,0,0]",
                "0x10a [1,28,0,0,1]", "0x110 {\"mt_pc\":1,\"mt_dt\":[[5000,2500,1,0]]}"), mTv.ibCmds);
        // With this input boost version, no key falls back to the IDC key click.
        assertTrue(mTv.keyClicks.isEmpty());

        final List<String> apps = new ArrayList<>();
        // The listener receives the TV's current app as a package name.
        IbPublic.IIbListener listener = apps::add;
        IbApiBu.api().ib().registerIbListeners(listener);
        mTv.pushCurrentApp("com.yunos.tv.homeshell");
        waitFor("current app", () -> !apps.isEmpty());
        IbApiBu.api().ib().unregisterIbListeners(listener);
        assertEquals(Collections.singletonList("com.yunos.tv.homeshell"), apps);
    }

    @Test
    public void anOlderInputBoostLeavesCheckedKeysAndClicksToTheIdcKeyClick() throws Exception {
        TvStandin tv = new TvStandin("127.0.0.1");
        tv.ibVer = "3.00";
        connectEstablished(tv);
        waitFor("input boost", () -> IbApiBu.api().isIbAvailable());
        IbPublic.IIbRc rc = IbApiBu.api().rc();

        assertTrue(rc.sendKeyEventIf(IbPublic.IbKey.ENTER, true));
        assertTrue(rc.sendClickEventIf(IbPublic.IbKey.HOME));
        assertTrue(rc.sendKeyEventIf(IbPublic.IbKey.UP, true));
        // Waits on both counts, so the third call's input boost command has also arrived before
        // the lists are compared.
        waitFor("key clicks", () -> mTv.keyClicks.size() >= 2 && mTv.ibCmds.size() >= 3);

        // ENTER down and the HOME click reach the TV as IDC key clicks with Android key codes. UP
        // down still goes through input boost as 0x107.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_HOME), mTv.keyClicks);
        assertEquals(Arrays.asList("0x8 ", "0x118 [32]", "0x107 [1,103,0,0,1]"), mTv.ibCmds);
    }

    @Test
    public void theDiagnosticLaunchReachesTheTv() throws Exception {
        connectEstablished(new TvStandin("127.0.0.1"));

        IdcApiBu.api().idcCmds().launchRemoteActivity(DIAGNOSTIC, null);
        waitFor("launch", () -> !mTv.launches.isEmpty());

        assertEquals(Collections.singletonList("activity_new " + DIAGNOSTIC + " "), mTv.launches);
    }

    @Test
    public void anOlderTvIsSentNoActivityLaunch() throws Exception {
        TvStandin tv = new TvStandin("127.0.0.1");
        // A TV version set for this test only.
        tv.ver = 2100200599;
        connectEstablished(tv);

        IdcApiBu.api().idcCmds().launchRemoteActivity(DIAGNOSTIC, null);
        IdcApiBu.api().idcCmds().launchRemoteService("com.yunos.tv.action.SERVICE", "extra");
        // The wait ends on the service launch. The record holds only that launch, so the activity
        // launch sent first never reached the TV.
        waitFor("launch", () -> !mTv.launches.isEmpty());

        assertEquals(Collections.singletonList("service com.yunos.tv.action.SERVICE extra"), mTv.launches);
    }

    @Test
    public void theScreenshotCommandReturnsTheTvsImage() throws Exception {
        connectEstablished(new TvStandin("127.0.0.1"));
        final List<IdcPacket_CmdRespBase> answers = new ArrayList<>();
        // The handler object also serves as the key to cancel its requests.
        IdcPublic.IIdcCmdRespHandler cancelled = answers::add;
        IdcPacket_Cmd_ScreenShot_Req first = new IdcPacket_Cmd_ScreenShot_Req();
        IdcPacket_Cmd_ScreenShot_Req req = new IdcPacket_Cmd_ScreenShot_Req();
        req.mResizeW = 64;
        req.mResizeH = 36;

        IdcApiBu.api().idcCmds().sendCmdReq(first, cancelled);
        // Cancelling by handler removes the one pending request sent with it.
        assertEquals(1, IdcApiBu.api().idcCmds().cancelReqIf(cancelled));
        IdcApiBu.api().idcCmds().sendCmdReq(req, answers::add);
        waitFor("answer", () -> !answers.isEmpty());

        // Only the second request is answered; the cancelled one's handler, which shares the list,
        // adds nothing.
        assertEquals(1, answers.size());
        assertEquals(req.mCmdReqID, answers.get(0).mCmdReqID);
        // The response's image bytes decode with ImageIO to the requested size, 64 by 36.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(((IdcPacket_Cmd_ScreenShot_Resp) answers.get(0)).mImgData));
        assertEquals(Arrays.asList(64, 36), Arrays.asList(img.getWidth(), img.getHeight()));
    }

    @Test
    public void inputBoostConnectsOnceTheTvAnswersAfterAFailedFirstTry() throws Exception {
        AppStartTest.acceptPrivacyPolicy();
        final List<String> states = new CopyOnWriteArrayList<>();
        IB.IIBInfoListener listener = new IB.IIBInfoListener() {
            @Override public void onAvailable() { states.add("available"); }
            @Override public void onUnavailabe() { states.add("unavailable"); }
        };
        IB.getInst().registerIbInfoListener(listener);
        try {
            // Nothing listens on IB_PORT yet, so IB's first try fails; the wait watches for that
            // failure in the log.
            IB.getInst().connect("127.0.0.1", TvStandin.IB_PORT);
            waitFor("the refused first try", () -> ShadowLog.getLogs().stream()
                    .anyMatch(l -> l.msg.contains("connect to server 127.0.0.1:" + TvStandin.IB_PORT + " error")));
            // The TV is started only after the logged failure, so "available" can only come from a
            // later try.
            mTv = new TvStandin("127.0.0.1").start();

            // Lets time pass, up to the 20000 bound, so IB can try again and report available.
            AppStartTest.waitLettingTimePass("input boost", 20000, () -> states.contains("available"));
        } finally {
            // Done in finally, so a failed wait still leaves IB with no listener or connection and
            // its instance freed.
            IB.getInst().unregisterListener(listener);
            IB.getInst().disConnect();
            IB.freeInstIf();
        }
    }

    @Test
    public void anotherConnectivityBroadcastOnTheSameWifiKeepsTheLink() throws Exception {
        connectEstablished(new TvStandin("127.0.0.1"));
        mEvents.clear();

        // A connectivity broadcast on an unchanged network; idling the main looper lets the app
        // handle it.
        LegoApp.ctx().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // No events at all: the link was neither dropped nor reconnected.
        assertEquals(Collections.emptyList(), mEvents);
        assertTrue(IdcApiBu.api().idcComm().isEstablished());
    }

    @Test
    public void aLoginAnswerWithoutParameterKeysIsRead() {
        AppStartTest.acceptPrivacyPolicy();
        // Builds login response parameters by hand: four ints then the JSON, hence 16 bytes plus
        // the JSON length. The fourth int is the JSON's length.
        byte[] json = "{\"dev_name\":\"TV\"}".getBytes(StandardCharsets.UTF_8);
        ByteBuffer params = ByteBuffer.allocate(16 + json.length);
        // flip() sets the limit to the written bytes and the position to 0, so param_decode reads
        // from the start.
        params.putInt(2100300000).putInt(1).putInt(0).putInt(json.length).put(json).flip();
        IdcPacket_LoginResp resp = new IdcPacket_LoginResp();

        // The JSON carries no DDH parameter keys, yet decoding succeeds and leaves mDdhParams
        // empty.
        assertTrue(resp.param_decode(params));
        assertEquals("TV", resp.mDevName);
        assertTrue(resp.mDdhParams.isEmpty());
    }
}
