/*
 * Starts the app by accepting the privacy policy and checks that the support API is the
 * SupportBizBu implementation with each of its services present. It also checks that crash
 * reporting runs under the security guard's app key. endApp after the test resets the app for the
 * next one.
 */
package com.yunos.tvhelper.support.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.support.api.ISupportApi;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportBizBuTest {

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void supportBundleStartsWithItsServices() {
        AppStartTest.acceptPrivacyPolicy();

        ISupportApi api = SupportApiBu.api();
        // The API comes from the started app, so this also checks which implementation the bundle
        // registered.
        assertTrue(api instanceof SupportBizBu);
        assertNotNull(api.secguard());
        assertNotNull(api.ut());
        assertNotNull(api.taid());
        assertNotNull(api.orange());
        assertNotNull(api.firstHurlScreenUT());
        assertNotNull(api.configCenter());
        assertNotNull(api.mtop());
        // crash reporting is on, under the security guard's app key
        assertEquals(api.secguard().appKey(), MotuCrashReporter.getInstance().getAppKey());
    }
}
