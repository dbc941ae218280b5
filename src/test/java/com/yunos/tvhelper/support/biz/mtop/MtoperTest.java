package com.yunos.tvhelper.support.biz.mtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.youku.motou.standin.MtopGateway;
import com.yunos.lego.AppStartTest;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MtoperTest {

    /** Records the one answer a request gets. */
    private static class Answer<T extends MtopPublic.IMtopDo> implements MtopPublic.IMtopListener<T> {
        /**
         * Set by a success callback; stays null on failure.
         */
        T mData;
        /**
         * Set by a failure callback; stays null on success.
         */
        MtopPublic.MtopErr mErr;

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, T data, MtopPublic.MtopDataSource src) {
            mData = data;
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            mErr = err;
        }

        /**
         * Polls at most 500 times, 20 ms apart (about 10 s), idling the main looper each time so
         * callbacks posted there run. It returns even when no answer came, leaving both fields
         * null.
         */
        Answer<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && null == mData && null == mErr; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /**
     * A request for an API the gateway does not know.
     */
    public static class UnknownReq extends MtopPublic.MtopBaseReq {
        public String API_NAME = "mtop.motou.no.such.api";
        public String VERSION = "1.0";

        @Override
        public boolean checkValidMtopDo() {
            return true;
        }
    }

    @Before
    public void startOnline() throws Exception {
        // Set before the app starts, so the mtop layer uses the gateway's address.
        ShadowSystemProperties.override("debug.motou.mtop.host", MtopGateway.shared().address());
        AppStartTest.acceptPrivacyPolicy();
        // the network comes up
        LegoApp.ctx().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void appUpdateQueryIsAnsweredWithTheNewestRelease() throws Exception {
        MtopAppUpdateReq req = new MtopAppUpdateReq();
        req.code = "motou_quick";
        // Sends the app's own version code, and the gateway answers with its newest release.
        req.versionCode = LegoApp.verCode();
        Answer<MtopAppUpdateResp> answer = new Answer<>();

        SupportApiBu.api().mtop().sendReq(req, MtopAppUpdateResp.class, answer);

        MtopAppUpdateResp resp = answer.await().mData;
        assertEquals(null, answer.mErr);
        // The newest release in the gateway's data is version code 22070101.
        assertEquals(22070101, resp.version);
        assertEquals("1.0.2(22070101)", resp.versionName);
        assertTrue(resp.size > 0);
    }

    @Test
    public void unknownApiReachesTheFailurePath() throws Exception {
        Answer<MtopAppUpdateResp> answer = new Answer<>();

        SupportApiBu.api().mtop().sendReq(new UnknownReq(), MtopAppUpdateResp.class, answer);

        assertEquals(MtopPublic.MtopErr.ERR_MTOP_SYS, answer.await().mErr);
        assertEquals(null, answer.mData);
        // Once it has failed, the request is no longer pending for this listener.
        assertTrue(!SupportApiBu.api().mtop().isPendingReq(answer));
    }
}
