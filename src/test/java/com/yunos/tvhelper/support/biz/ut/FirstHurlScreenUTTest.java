/*
 * Records two events through the first-cast reporter and sends it twice with the guide video id.
 * Exactly one hit must reach the default tracker, carrying the event trail, the vid and "pair" as
 * fromPage. The hit count is read first, so hits sent during start do not affect the count.
 */
package com.yunos.tvhelper.support.biz.ut;

import static org.junit.Assert.assertEquals;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirstHurlScreenUTTest {

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void firstCastFromHomeIsReportedOnce() {
        AppStartTest.acceptPrivacyPolicy();
        IFirstHurlScreenUT first = SupportApiBu.api().firstHurlScreenUT();
        String guideVid = SupportApiBu.api().orange().motou().guideVid;
        // Hits already sent during start, used as the baseline.
        int sent = UTAnalytics.getInstance().getDefaultTracker().getSentHits().size();

        first.appendEvent(IFirstHurlScreenUT.EVENT_START);
        // DLNA_ERROR is a format string; 7 appears in the hit as suberror=[7].
        first.appendEvent(String.format(IFirstHurlScreenUT.DLNA_ERROR, 7));
        first.sendUT(guideVid);
        // The second send adds no hit, so the report goes out once.
        first.sendUT(guideVid);

        List<Map<String, String>> hits = UTAnalytics.getInstance().getDefaultTracker().getSentHits();
        assertEquals(sent + 1, hits.size());
        Map<String, String> hit = hits.get(sent);
        // The event trail recorded before the send, as the tracker's arg1.
        assertEquals("track_main_control ] error=[-103] suberror=[7]//", hit.get(UTHitBuilders.KEY_ARG1));
        assertEquals(guideVid, hit.get("vid"));
        assertEquals("pair", hit.get("fromPage"));
    }
}
