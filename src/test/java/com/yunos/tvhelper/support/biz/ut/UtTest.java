/*
 * Sends events through the UT API after start and reads what the trackers recorded. An ordinary
 * event lands on the default tracker with its props and the common props added. An SDK control
 * click lands only on the tracker found by its app key. lastHit picks the most recent hit from a
 * list.
 */
package com.yunos.tvhelper.support.biz.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.yunos.lego.AppStartTest;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class UtTest {

    /**
     * Takes the newest hit; the list must not be empty.
     */
    private static Map<String, String> lastHit(List<Map<String, String>> hits) {
        return hits.get(hits.size() - 1);
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void eventReachesTheTrackerWithTheCommonProps() {
        AppStartTest.acceptPrivacyPolicy();
        Properties props = new Properties();
        props.setProperty("vid", "XMzg5ODE2OTE2OA==");

        SupportApiBu.api().ut().commitEvt("Cast_Start", props);

        Map<String, String> hit = lastHit(UTAnalytics.getInstance().getDefaultTracker().getSentHits());
        // The event name arrives lower-cased as arg1: "Cast_Start" becomes "cast_start".
        assertEquals("cast_start", hit.get(UTHitBuilders.KEY_ARG1));
        assertEquals("XMzg5ODE2OTE2OA==", hit.get("vid"));
        // Common props are added to the caller's, such as the package name and a message index.
        assertEquals(LegoApp.ctx().getPackageName(), hit.get("tp_sdk_app_pkg"));
        assertNotNull(hit.get("ut_msg_index"));
    }

    @Test
    public void sdkEventsGoToTheSdkTracker() {
        AppStartTest.acceptPrivacyPolicy();
        // The default tracker's hits before the click, compared again afterwards.
        List<Map<String, String>> before = UTAnalytics.getInstance().getDefaultTracker().getSentHits();

        SupportApiBu.api().ut().ctrlClicked("tp_connect");

        // The default tracker's hits must be unchanged by the SDK click.
        assertEquals(before, UTAnalytics.getInstance().getDefaultTracker().getSentHits());
        List<Map<String, String>> sdkHits = UTAnalytics.getInstance().getTrackerByAppkey("YOUR_UT_SDK_APP_KEY").getSentHits();
        assertFalse(sdkHits.isEmpty());
        // The control name is the SDK hit's arg1.
        assertEquals("tp_connect", lastHit(sdkHits).get(UTHitBuilders.KEY_ARG1));
    }
}
