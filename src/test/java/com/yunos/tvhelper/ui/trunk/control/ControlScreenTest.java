/*
 * Robolectric tests of the control screen, opened through the app's openControl entry after the
 * privacy policy is accepted. openMain calls it on an AboutActivity host and turns the started
 * intent into a running activity with SettingPagesTest.next. hit finds the view under a window
 * point the way touch dispatch picks a child. back sends a full key press and drains the main
 * looper. One test checks the layout at a fixed phone size; the other checks tab switching, the
 * dongle-setup redirect and back twice to exit.
 */
package com.yunos.tvhelper.ui.trunk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.dongle.activity.DongleEnvActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.setting.SettingPagesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The main screen as the welcome screen opens it: its tabs and the double back to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs what the key handler posted, such as the tip toast, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    /** The main screen, opened by its URI as the app opens it, once the policy is accepted. */
    private static Activity openMain() throws Exception {
        AppStartTest.acceptPrivacyPolicy();
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Both extra arguments are empty strings. The screen is read back as the host's next
        // started activity.
        UiApiBu.trunk().openControl(host, "", "");
        return SettingPagesTest.next(host);
    }

    /** The topmost view under the window point (x, y), as a touch finds it. */
    private static View hit(View v, int x, int y) {
        int[] at = new int[2];
        // Children are tried last to first because later children draw on top. A view that is not
        // a group starts at -1 and returns itself.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View c = ((ViewGroup) v).getChildAt(i);
            c.getLocationInWindow(at);
            // Only VISIBLE children count, and bounds are half-open: a point on the right or
            // bottom edge falls outside.
            if (View.VISIBLE == c.getVisibility() && x >= at[0] && y >= at[1] && x < at[0] + c.getWidth() && y < at[1] + c.getHeight()) {
                return hit(c, x, y);
            }
        }
        return v;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theStopAndMoreButtonsAreNotUnderTheNowbar() throws Exception {
        Activity main = openMain();
        assertTrue(main.findViewById(R.id.page_nowbar).isShown());
        for (int id : new int[]{R.id.vc_cancel_wrapper, R.id.vc_more_wrapper}) {
            View button = main.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // This probes the centre of each button. For example, a 96 px wide button at x 600 is
            // probed at x 648. If the now bar covered it, hit would return a view of the bar, not
            // the button.
            assertEquals(button, hit(main.getWindow().getDecorView(), at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2));
        }
    }

    @Test
    public void withoutADeviceTheDongleSetupOpensAndTheTabsSwitch() throws Exception {
        Activity main = openMain();
        assertTrue(main.findViewById(R.id.tab_controller).isSelected());
        // no device bound yet: the dongle setup opens over the main screen
        assertEquals(DongleEnvActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tab_my).isSelected());
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("my_fragment").isVisible());
        assertFalse(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("control_fragment").isVisible());
        main.findViewById(R.id.tab_add_devices).performClick();
        // The add-devices tab does not switch pages; it starts the dongle setup again.
        assertEquals(DongleEnvActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a phone has been up for longer than the 4 s a second back press must come within
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        back(main);
        // The first press only shows the tip toast; a second press within the window finishes the
        // screen.
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.vc_back_tips), ShadowToast.getTextOfLatestToast());
        back(main);
        assertTrue(main.isFinishing());
    }
}
