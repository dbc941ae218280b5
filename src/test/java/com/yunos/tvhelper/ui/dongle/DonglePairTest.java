package com.yunos.tvhelper.ui.dongle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.dongle.activity.DongleEnvActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairBleSettingFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairContainerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dongle pairing from the app's own entry points: the bundle loaded as the app loads it, screens
 * opened through UiApiBu.dongle() and the intents the screens send.
 */
@RunWith(RobolectricTestRunner.class)
public class DonglePairTest {

    private Activity mCaller;

    @Before
    public void start() {
        AppStartTest.acceptPrivacyPolicy();
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(mCaller).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment pairStep(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DonglePairContainerFragment) {
                return f.getChildFragmentManager().findFragmentById(R.id.dongle_pair_content);
            }
        }
        throw new AssertionError("no pair container");
    }

    /** Job 1: the first start without devices picks the network environment; home opens a new pairing. */
    @Test
    public void bootEnvSelectorOpensHomePairing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        UiApiBu.dongle().openEnvSelectorActivity(mCaller, "boot");
        DongleEnvActivity env = startNext(DongleEnvActivity.class);
        assertTrue(env.findViewById(android.R.id.content).isShown());

        mCaller = env;
        env.findViewById(R.id.iv_env_home).performClick();
        Intent pair = shadowOf(env).peekNextStartedActivity();
        assertTrue(pair.getBooleanExtra("isNewPair", false));
        assertFalse(pair.getBooleanExtra("hotelMode", true));

        // Bluetooth off: the first step asks to turn it on
        BluetoothAdapter.getDefaultAdapter().disable();
        DonglePairActivity activity = startNext(DonglePairActivity.class);
        assertTrue(pairStep(activity) instanceof DonglePairBleSettingFragment);
    }
}
