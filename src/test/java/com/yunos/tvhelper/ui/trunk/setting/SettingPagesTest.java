/*
 * Robolectric tests of the preference, about, debug and guide activities. They also hold next, the
 * helper other test classes use to turn the last activity a page started into a running one. Every
 * test accepts the privacy policy first and ends the app afterwards. Pages are either built
 * directly or opened through their static open methods on an AboutActivity host.
 */
package com.yunos.tvhelper.ui.trunk.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.DebugActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.GuideActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SettingActivity;
import com.yunos.tvhelper.utils.pref.PrefMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own pages: preferences, about, debug and the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    @Before
    public void start() {
        AppStartTest.acceptPrivacyPolicy();
    }

    /** The activity the page started (by class or by URI), started as the system does. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws ClassNotFoundException {
        // An explicit intent names its class; an intent that only carries a URI is resolved
        // through the package manager against the manifest. If the page started nothing, the
        // intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        String name = null != intent.getComponent() ? intent.getComponent().getClassName()
                : from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The cast is unchecked; setup() then takes the activity through create, start and resume
        // with the same intent.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void theSwitchRowsKeepTheirPrefAndTheAboutRowShowsTheVersion() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String vibrate = settings.getString(R.string.pref_key_vibrate);
        // The value is read first so the check holds whichever way the switch starts.
        boolean before = PrefMgr.getInst().getBoolean(vibrate);
        // the first row, the vibrate switch
        ((ViewGroup) settings.findViewById(R.id.setting_about).getParent()).getChildAt(0).performClick();
        assertEquals(!before, PrefMgr.getInst().getBoolean(vibrate));

        settings.findViewById(R.id.setting_about).performClick();
        Activity about = next(settings);
        assertEquals("魔投", ((TextView) about.findViewById(R.id.about_appname)).getText().toString());
        // The version text is a literal, so it must change whenever the app's version name or code
        // does.
        assertEquals("版本 1.0.1(22053101)", ((TextView) about.findViewById(R.id.about_appver)).getText().toString());
    }

    @Test
    public void theDebugPageShowsTheVersionAndIds() throws Exception {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        DebugActivity.open(host);
        Activity debug = next(host);
        assertEquals("版本：1.0.1(22053101)（22053101）",
                ((TextView) debug.findViewById(R.id.debug_ver_info)).getText().toString());
        // The id's value varies, so only its presence is checked: the text must be longer than its
        // label.
        assertTrue(((TextView) debug.findViewById(R.id.debug_utdid_info)).getText().length() > "utdid：".length());
    }

    @Test
    public void theGuideHasFourPages() throws Exception {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        GuideActivity.open(host);
        Activity guide = next(host);
        // The guide's pager adapter must report exactly four pages.
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.guide_pager)).getAdapter().getCount());
    }
}
