/*
 * Checks where the app's remote config values come from. The built-in defaults apply when nothing
 * else is there. Config saved in shared preferences from an earlier run overrides them at start.
 * Config fetched from the gateway when the app comes to the foreground replaces them and is read
 * back after a restart without another fetch.
 */
package com.yunos.tvhelper.support.biz.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.SharedPrefUtil;
import com.alibaba.fastjson.JSON;
import com.youku.motou.standin.MtopGateway;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.ocfg.AppOcfg_motou;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class OrangeTest {

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void withoutRemoteConfigTheBuiltInDefaultsApply() {
        // No gateway host is set and nothing is saved, so only defaults can apply.
        AppStartTest.acceptPrivacyPolicy();

        AppOcfg_motou motou = SupportApiBu.api().orange().motou();
        assertEquals("XMzg5ODE2OTE2OA==", motou.guideVid);
        assertEquals(6, motou.hisInterval);
        assertEquals("https://media.example/mt.mp4", motou.guidePlayUrl);
        assertTrue(motou.supportSerializedPlay);
        assertFalse(motou.useOldMode);
        assertTrue(SupportApiBu.api().orange().multiscreen().multiscreen_jni_cfgs.contains("keepalive"));
    }

    @Test
    public void configSavedFromAnEarlierRunOverridesTheDefaults() {
        // Saved config for the TMALL_MOTOU namespace, written before the app starts so startup
        // reads it.
        Properties saved = new Properties();
        saved.setProperty("guide_vid", "XNDAwMDAwMDAwMA==");
        saved.setProperty("use_old_mode", "true");
        Map<OrangePublic.OrangeNamespace, Properties> cfgs = new HashMap<>();
        cfgs.put(OrangePublic.OrangeNamespace.TMALL_MOTOU, saved);
        // Written as fastjson JSON of namespace to properties under "orange_online_cfgs" in the
        // "multiscreen_orange" preferences.
        new SharedPrefUtil("multiscreen_orange", 1).startEdit()
                .putString("orange_online_cfgs", JSON.toJSONString(cfgs)).stopEditIf();

        AppStartTest.acceptPrivacyPolicy();

        AppOcfg_motou motou = SupportApiBu.api().orange().motou();
        assertEquals("XNDAwMDAwMDAwMA==", motou.guideVid);
        assertTrue(motou.useOldMode);
        // hisInterval is not in the saved properties, so it keeps its default of 6 while the saved
        // keys win.
        assertEquals(6, motou.hisInterval);
    }

    @Test
    public void theGatewaysConfigReachesTheAppAndIsReadBackOnTheNextStart() throws Exception {
        // Set before the app starts, so the update check reaches the gateway.
        ShadowSystemProperties.override("debug.motou.mtop.host", MtopGateway.shared().address());
        AppStartTest.acceptPrivacyPolicy();
        // the app comes to the foreground (checked 100 ms after a resume): the update check
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Idles 100 ms so the delayed foreground check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppStartTest.waitFor("the gateway's config", () -> "XNTk5OTk5OTk5Ng==".equals(SupportApiBu.api().orange().motou().guideVid));

        // Ends the app; the next acceptPrivacyPolicy starts it again.
        RuntimeEnvironment.getApplication().onTerminate();
        AppStartTest.acceptPrivacyPolicy();
        // Read at once with no wait, so the value comes from what the first run stored.
        assertEquals("XNTk5OTk5OTk5Ng==", SupportApiBu.api().orange().motou().guideVid);
    }
}
