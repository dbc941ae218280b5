/*
 * Stand-in for the maker's security-guard SDK (com.taobao.wireless.security.sdk). The real SDK
 * keeps app keys and cipher keys in a native key store; this one reads them from the class-path
 * resource securityguard.properties (appkey.<index>, key.<name>) and ciphers with AES.
 */
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.io.InputStream;
import java.util.Properties;

public class SecurityGuardManager {
    private static final Properties KEY_STORE = new Properties();
    private static SecurityGuardManager mInst;

    public static class Initializer {
        /**
         * 0 once the key store is loaded, -1 when it is missing.
         */
        public synchronized int initialize(Context ctx) {
            if (KEY_STORE.isEmpty()) {
                try (InputStream in = SecurityGuardManager.class.getResourceAsStream("/securityguard.properties")) {
                    KEY_STORE.load(in);
                } catch (Exception e) {
                    return -1;
                }
            }
            return 0;
        }
    }

    public static Initializer getInitializer() {
        return new Initializer();
    }

    public static synchronized SecurityGuardManager getInstance(Context ctx) {
        if (null == mInst) {
            getInitializer().initialize(ctx);
            mInst = new SecurityGuardManager();
        }
        return mInst;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index) {
                return KEY_STORE.getProperty("appkey." + index);
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int algorithm, String keyName, String data) {
                return SecCipher.encrypt(algorithm, KEY_STORE.getProperty("key." + keyName), data);
            }

            @Override
            public String staticSafeDecrypt(int algorithm, String keyName, String data) {
                return SecCipher.decrypt(algorithm, KEY_STORE.getProperty("key." + keyName), data);
            }
        };
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new IDynamicDataEncryptComponent() {
            @Override
            public String dynamicEncrypt(String data) {
                return SecCipher.encrypt(SecCipher.ALGO_AES128, KEY_STORE.getProperty("key.dynamic"), data);
            }

            @Override
            public String dynamicDecrypt(String data) {
                return SecCipher.decrypt(SecCipher.ALGO_AES128, KEY_STORE.getProperty("key.dynamic"), data);
            }
        };
    }
}
