/*
 * Checks that the raw taid equals the tracker's utdid and that the taid is the upper-case hex MD5
 * of it. It then ends the app and initialises it again, and the taid must come out the same.
 */
package com.yunos.tvhelper.support.biz.taid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.trunk.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class TaidMgrTest {

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void taidIsTheUpperCaseMd5OfTheUtdidAndSurvivesARestart() throws Exception {
        AppStartTest.acceptPrivacyPolicy();
        String raw = SupportApiBu.api().taid().getRawTaid();
        String taid = SupportApiBu.api().taid().getTaid();

        assertEquals(SupportApiBu.api().ut().utdid(), raw);
        // The MD5 is taken over the UTF-8 bytes of the raw taid.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(raw.getBytes(StandardCharsets.UTF_8));
        // %032X pads to 32 upper-case hex digits, keeping the leading zeros that BigInteger's
        // value alone would drop.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), taid);

        // Restart in place: onTerminate ends the app and checkInit starts it again.
        MyApplication.getInstance().onTerminate();
        MyApplication.getInstance().checkInit();
        assertEquals(taid, SupportApiBu.api().taid().getTaid());
    }
}
