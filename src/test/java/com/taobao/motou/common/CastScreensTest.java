/*
 * Runs the casting screens under Robolectric against locally started RendererStandIn renderers,
 * opening each screen through its static open on a bare host activity and building it from the
 * intent open sent. renderer() records every renderer a test starts so tearDown can stop each one.
 * The device bridge comes from a shared manager and outlives a test, so tearDown stops play-status
 * tracking, searches again and waits until no device is followed before it ends the app.
 */
package com.taobao.motou.common;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.activity.DeviceSelectorActivity;
import com.taobao.motou.common.activity.MiracastActivity;
import com.taobao.motou.common.activity.ModeSwitchActivity;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.yunos.lego.AppStartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The casting screens, opened through their own open() as the app's callers do, against the
 * renderer stand-ins on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CastScreensTest {
    /**
     * Every renderer started in the current test, so tearDown stops all of them.
     */
    private final List<RendererStandIn> mRenderers = new ArrayList<>();
    private IDeviceBridge mBridge;
    private Activity mHost;

    @Before
    public void setUp() {
        AppStartTest.acceptPrivacyPolicy();
        // The bridge is fetched from a singleton manager, so whatever a test leaves on it carries
        // over into the next test unless tearDown clears it.
        mBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (RendererStandIn r : mRenderers) {
            r.stop();
        }
        // Renderers are stopped first, then tracking ends and a fresh search runs; waiting for
        // getPollDevice to become null keeps the next test from starting while a device from this
        // one is still followed.
        mBridge.stopTrackPlayStatus();
        mBridge.search();
        waitFor("the followed device dropped", () -> null == mBridge.getPollDevice());
        AppStartTest.endApp();
    }

    private RendererStandIn renderer(RendererStandIn.Kind kind) throws Exception {
        RendererStandIn r = new RendererStandIn(kind).start();
        mRenderers.add(r);
        return r;
    }

    /** The screen a caller's open() started. */
    private <T extends Activity> T started(Class<T> cls) {
        // Takes the host's next started intent, so it must come right after the matching open
        // call.
        return Robolectric.buildActivity(cls, shadowOf(mHost).getNextStartedActivity()).setup().get();
    }

    private static void tap(View v) {
        float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The row's parent must be the RecyclerView, since the events go to the list, which turns
        // them into an item tap.
        RecyclerView list = (RecyclerView) v.getParent();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The device the control screen follows. */
    private void follow(RendererStandIn r) {
        AppStartTest.follow(r.udn());
        // The control connection comes up on its own time, so the test waits for isIdcEstablished
        // before using the device.
        waitFor("connected", mBridge::isIdcEstablished);
    }

    @Test
    public void theSelectorListsTheRenderersAndTappingOneMakesItCurrent() throws Exception {
        RendererStandIn dongle = renderer(RendererStandIn.Kind.DONGLE);
        DeviceSelectorActivity.open(mHost);
        DeviceSelectorActivity selector = started(DeviceSelectorActivity.class);
        RecyclerView list = selector.findViewById(R.id.device_list);
        assertEquals(selector.getString(R.string.select_device), ((TextView) selector.findViewById(R.id.top_title)).getText().toString());

        // Renderers are found asynchronously, so the row list is only read once exactly one row
        // has appeared.
        waitFor("the dongle listed", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("魔投投屏器", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        // The current-device marker stays hidden until a row is chosen.
        assertEquals(View.GONE, row.findViewById(R.id.ic_cur).getVisibility());

        tap(row);
        // A tap both finishes the selector and makes the tapped renderer the current device.
        assertTrue(selector.isFinishing());
        assertEquals(dongle.udn(), LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());
    }

    @Test
    public void theMiracastSwitchTurnsMirroringOnAndOff() throws Exception {
        RendererStandIn dongle = renderer(RendererStandIn.Kind.DONGLE);
        MiracastActivity.open(mHost, "tool_miracast");
        MiracastActivity screen = started(MiracastActivity.class);
        TextView label = screen.findViewById(R.id.miracast_switch);
        assertEquals(screen.getString(R.string.open_miracast), label.getText().toString());

        // not connected: the tap only says so
        screen.findViewById(R.id.miracast_switch_container).performClick();
        assertEquals(screen.getString(R.string.open_miracast), label.getText().toString());

        // the device followed and its play status tracked, as the control screen does
        follow(dongle);
        mBridge.startTrackPlayStatus(dongle.udn());

        screen.findViewById(R.id.miracast_switch_container).performClick();
        // The label switches to the in-progress text at once but reaches the final text only after
        // the device answers, hence the waits.
        assertEquals(screen.getString(R.string.opening_miracast), label.getText().toString());
        waitFor("mirroring on", () -> screen.getString(R.string.close_miracast).equals(label.getText().toString()));

        screen.findViewById(R.id.miracast_switch_container).performClick();
        assertEquals(screen.getString(R.string.closing_miracast), label.getText().toString());
        waitFor("mirroring off", () -> screen.getString(R.string.open_miracast).equals(label.getText().toString()));
    }

    @Test
    public void workModeIsSwitchedOnTheDeviceAfterTheUserConfirms() throws Exception {
        follow(renderer(RendererStandIn.Kind.DONGLE));
        ModeSwitchActivity.open(mHost);
        ModeSwitchActivity screen = started(ModeSwitchActivity.class);
        ImageView work = screen.findViewById(R.id.work_selected);
        // getCreatedFromResId tells which drawable resource the image shows, so the selection
        // state is checked through its icon.
        assertEquals(R.drawable.mode_unselected, shadowOf(work.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.work__container).performClick();
        // The click only opens a confirmation dialog; the mode changes after its OK button is
        // pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.go_to_work_tip), ((TextView) confirm.findViewById(R.id.app_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.app_dialog_ok).performClick();

        // A different latest dialog, the follow-up tip, marks that the switch has completed.
        waitFor("work mode on", () -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals(R.drawable.mode_selected, shadowOf(work.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.go_to_dd_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_msg)).getText().toString());
    }

    @Test
    public void theConfirmedWorkModeIsShownWhenThePageOpensAgain() throws Exception {
        follow(renderer(RendererStandIn.Kind.DONGLE));
        ModeSwitchActivity.open(mHost);
        ModeSwitchActivity screen = started(ModeSwitchActivity.class);
        screen.findViewById(R.id.work__container).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.app_dialog_ok).performClick();
        waitFor("work mode on", () -> ShadowDialog.getLatestDialog() != confirm);
        screen.finish();

        // A screen built from a fresh open call must show work mode already selected, so the state
        // is not held only in the first screen's views.
        ModeSwitchActivity.open(mHost);
        ImageView work = started(ModeSwitchActivity.class).findViewById(R.id.work_selected);
        assertEquals(R.drawable.mode_selected, shadowOf(work.getDrawable()).getCreatedFromResId());
    }
}
