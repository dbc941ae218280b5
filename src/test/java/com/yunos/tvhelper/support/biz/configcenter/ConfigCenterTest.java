package com.yunos.tvhelper.support.biz.configcenter;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.youku.motou.standin.MtopGateway;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The config centre's answer at the app's start, from the gateway stand-in's data. Each test's
 * gateway stops after it, so the starts of later tests (the app keeps a setting once read) reach
 * no config centre, as without the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest {
    /**
     * Created fresh before each test with the default data; address() gives the host placed in the
     * config URLs.
     */
    private MtopGateway mGateway;

    @Before
    public void setUp() throws Exception {
        mGateway = new MtopGateway(0, MtopGateway.DEFAULT_DATA);
    }

    @After
    public void tearDown() {
        mGateway.stop();
        AppStartTest.endApp();
    }

    private static Dialog launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Runs the activity through setup and then gives it window focus before the dialog is
        // read.
        Robolectric.buildActivity(WelcomeActivity.class, main).setup().windowFocusChanged(true);
        // Returns the newest dialog so far, which can be one from an earlier launch, as the second
        // launch in the policy test relies on.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dlg, int id) {
        return ((TextView) dlg.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewPolicyVersionIsShownOnTheNextLaunchUntilAgreed() {
        // Must be set before the app starts, which reads the online config URL from this property.
        ShadowSystemProperties.override("debug.motou.config.online",
                "http://" + mGateway.address() + "/configCenter/online/official/appcfg");
        AppStartTest.acceptPrivacyPolicy();
        // The answer carries a new policy version, which the app marks by setting this flag.
        waitFor("the policy update", () -> SharedPreferenceUtils.getBoolean("user_privacy_has_update", false));

        Dialog update = launch();
        assertEquals("魔投隐私政策更新", text(update, R.id.app_dialog_title));
        assertEquals("我们更新了隐私政策：\n新增投屏设备信息的使用说明。", text(update, R.id.app_dialog_msg));
        // Agreeing clears the flag, so the next launch has no update to show.
        update.findViewById(R.id.app_dialog_ok).performClick();
        assertFalse(SharedPreferenceUtils.getBoolean("user_privacy_has_update", true));
        // The second launch shows no new dialog: the newest is still the first one, now dismissed.
        assertSame(update, launch());
        assertFalse(update.isShowing());
    }

    @Test
    public void anAnswerWithoutAVersionChangesNothingStored() {
        ShadowSystemProperties.override("debug.motou.config.gray",
                "http://" + mGateway.address() + "/configCenter/online/gray/appcfg");
        // a debuggable build runs in the prepare environment, which reads the gray config
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppStartTest.acceptPrivacyPolicy();
        // Nothing stored changes here, so the wait ends on the log line of the parsed answer
        // instead.
        waitFor("the answer", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("processResult:{")));

        // The update flag, the stored version and the info title all keep their defaults.
        assertFalse(SharedPreferenceUtils.getBoolean("user_privacy_has_update", false));
        assertEquals("", SharedPreferenceUtils.getString("user_privacy_update_version", ""));
        assertEquals("", SharedPreferenceUtils.getString(SharedPreferenceUtils.SP_INFO_TITLE, ""));
    }
}
