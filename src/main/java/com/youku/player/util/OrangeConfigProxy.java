/*
 * Reads a string setting for a namespace and key through one shared instance. When the
 * OrangeConfig class is found at class load, lookups go to Orange. Otherwise they go to the getter
 * set with setProxy. With neither, the caller's default comes back.
 */
package com.youku.player.util;

import com.taobao.orange.OrangeConfig;

public class OrangeConfigProxy {
    private OrangeConfigProxyGetter mProxy;
    private static boolean sIsUseOrange;

    static {
        // The class-name probe runs once at load time; once Orange is found, the proxy set by
        // setProxy is never consulted.
        try {
            Class.forName("com.taobao.orange.OrangeConfig");
            sIsUseOrange = true;
        } catch (ClassNotFoundException e) {
            sIsUseOrange = false;
        }
    }


    public static OrangeConfigProxy getInstance() {
        return OrangeConfigHolder.instance;
    }

    private OrangeConfigProxy() {
    }

    public void setProxy(OrangeConfigProxyGetter proxy) {
        mProxy = proxy;
    }


    public String getConfig(String namespace, String groupName, String defaultValue) {
        String result;
        Logger.d("OrangeConfigProxy", "getConfig, namespace=" + namespace + ", key=" + groupName + ", defVal=" + defaultValue);
        if (sIsUseOrange) {
            result = OrangeConfig.getInstance().getConfig(namespace, groupName, defaultValue);
            Logger.d("OrangeConfigProxy", "getConfig from orange, val=" + result);
        } else if (mProxy != null) {
            result = mProxy.getConfig(namespace, groupName, defaultValue);
            Logger.d("OrangeConfigProxy", "getConfig from proxy, val=" + result);
        } else {
            result=defaultValue;
        }
        return result;
    }

    private static class OrangeConfigHolder {
        /**
         * The holder class creates the instance on the first getInstance call, and JVM class
         * initialization makes that happen exactly once.
         */
        private static final OrangeConfigProxy instance = new OrangeConfigProxy();
    }

    public interface OrangeConfigProxyGetter {
        String getConfig(String namespace, String key, String defVal);
    }
}
