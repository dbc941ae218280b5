/*
 * Robolectric tests of the launcher activity's privacy-policy gate. Each test starts it with a
 * MAIN/LAUNCHER intent through launch() and drives whichever dialog shownDialog confirms is
 * showing and carries the expected title. Agreeing, or an earlier acceptance, must lead to the
 * control screen being started by URI, which movesOnToControl polls for. Rejecting goes through
 * two more dialogs before the activity finishes. AppStartTest.endApp runs after every test, so app
 * state does not carry over.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.control.DeviceControlActivity;
import com.yunos.tvhelper.ui.trunk.welcome.PrivacyPolicyDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher screen: the privacy policy on first run, agree or reject, the second launch.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Launched from the launcher; a phone gives the shown window focus, Robolectric does not. */
    private static WelcomeActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Without the explicit focus change the activity never gains window focus under
        // Robolectric, so anything it does on focus would not run.
        return Robolectric.buildActivity(WelcomeActivity.class, main).setup().windowFocusChanged(true).get();
    }

    private static Dialog shownDialog(int titleId) {
        // getLatestDialog gives the dialog created most recently, so each call sees the one the
        // previous click opened. The three reject-path dialogs share the app_dialog_title view, so
        // only the title text tells them apart.
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals(dlg.getContext().getString(titleId), ((TextView) dlg.findViewById(R.id.app_dialog_title)).getText().toString());
        return dlg;
    }

    /**
     * Does the step and waits for the move on: once the local devices are loaded the app opens its
     * control screen (by the screen's URI) and the welcome screen finishes.
     */
    private static Intent movesOnToControl(Runnable step) throws InterruptedException {
        // The deadline is taken before the step runs, so the 5 s budget covers the step too. Past
        // it, the assertTrue fails rather than letting the loop hang.
        long end = System.currentTimeMillis() + 5000;
        step.run();
        Intent next;
        // getNextStartedActivity removes and returns the next recorded start, or null. Each round
        // idles the main looper so posted work runs, then sleeps briefly so work on other threads
        // can progress.
        while (null == (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("waiting for the devices to load", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals("quickmotou://video_control", next.getDataString());
        // The intent carries only a URI, so it is resolved against the manifest to prove it
        // reaches DeviceControlActivity.
        assertEquals(DeviceControlActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return next;
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void firstRunShowsThePolicyAndAgreeingStartsTheApp() throws Exception {
        AppStartTest.onTestWifi();
        WelcomeActivity welcome = launch();
        Dialog policy = shownDialog(R.string.privacy_policy_tip);
        assertTrue(policy instanceof PrivacyPolicyDialog);

        Intent control = movesOnToControl(() -> {
            policy.findViewById(R.id.app_dialog_ok).performClick();
            // the system's sticky connectivity broadcast, as AppStartTest.acceptPrivacyPolicy gives it
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        });
        assertFalse(policy.isShowing());
        assertTrue(welcome.isFinishing());
        // With true as the default, an unset key would fail the check, so agreeing must actually
        // write false.
        assertFalse(SharedPreferenceUtils.getBoolean("user_privacy_policy", true));
        assertFalse(SharedPreferenceUtils.getBoolean("user_privacy_has_update", true));

        // the control screen opens on its control tab
        DeviceControlActivity main = Robolectric.buildActivity(DeviceControlActivity.class, control).setup().get();
        assertTrue(main.findViewById(R.id.tab_controller).isSelected());
        assertTrue(main.findViewById(R.id.vc_device_title).isShown());
    }

    @Test
    public void rejectingShowsTheDeniedThenTheQuitDialogAndQuits() {
        WelcomeActivity activity = launch();
        shownDialog(R.string.privacy_policy_tip).findViewById(R.id.app_dialog_cancel).performClick();
        shownDialog(R.string.privacy_denied_dlg_title).findViewById(R.id.app_dialog_cancel).performClick();
        // Cancelling the denied dialog opens the quit dialog, so the activity is still alive here.
        assertFalse(activity.isFinishing());
        shownDialog(R.string.privacy_quit_dlg_title).findViewById(R.id.app_dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
        // With true as the default, this passes if the key is unset or true: rejecting must not
        // record agreement.
        assertTrue(SharedPreferenceUtils.getBoolean("user_privacy_policy", true));
    }

    @Test
    public void aSecondLaunchAfterAgreeingSkipsThePolicy() throws Exception {
        AppStartTest.acceptPrivacyPolicy();
        WelcomeActivity[] welcome = new WelcomeActivity[1];
        // launch() runs inside the step so the deadline covers it. The one-slot array hands the
        // activity out of the lambda.
        movesOnToControl(() -> welcome[0] = launch());
        assertTrue(welcome[0].isFinishing());
        // Robolectric clears the latest dialog between tests, so null means this launch created no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePolicyLinksOpenInTheBrowser() {
        SharedPreferenceUtils.apply(SharedPreferenceUtils.SP_USER_URL, "https://terms.example/legal/user-v2.html");
        WelcomeActivity activity = launch();
        Dialog policy = shownDialog(R.string.privacy_policy_tip);

        policy.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link is expected beside the stored user URL, under the same host and path.
        assertEquals("https://terms.example/legal/privacy.html", privacy.getDataString());

        policy.findViewById(R.id.user_policy).performClick();
        assertEquals("https://terms.example/legal/user-v2.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening a link leaves the policy dialog up.
        assertTrue(policy.isShowing());
    }
}
