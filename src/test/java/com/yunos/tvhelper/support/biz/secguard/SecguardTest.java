/*
 * Starts the app and round-trips a JSON string through the security guard's static data encryption
 * under the "idc_conn_key" key. The ciphertext must differ from the plain text and must decrypt
 * back to it exactly.
 */
package com.yunos.tvhelper.support.biz.secguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecguardTest {

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void idcConnKeyEncryptsAndDecrypts() {
        AppStartTest.acceptPrivacyPolicy();
        IStaticDataEncryptComponent cipher = SupportApiBu.api().secguard().me().getStaticDataEncryptComp();
        String plain = "{\"uuid\":\"a1b2c3\",\"time\":1653962400}";

        // Encryption and decryption must use the same type argument (16) and key name, or the
        // round trip is not tested.
        String encrypted = cipher.staticSafeEncrypt(16, "idc_conn_key", plain);

        assertNotNull(encrypted);
        assertNotEquals(plain, encrypted);
        // Decrypting the ciphertext must give back the exact plain string.
        assertEquals(plain, cipher.staticSafeDecrypt(16, "idc_conn_key", encrypted));
    }
}
