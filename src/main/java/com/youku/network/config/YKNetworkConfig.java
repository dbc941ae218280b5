/*
 * Chooses which HTTP stack a request goes through, from the current process and the request URL.
 * getAccessableCallType applies its checks in a fixed order, and the first one that matches
 * decides. Whether this is the main process is found lazily, once, and shared across threads. The
 * per-instance appkey is separate from this static routing.
 */
package com.youku.network.config;

import android.text.TextUtils;

import com.youku.httpcommunication.Logger;
import com.youku.httpcommunication.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class YKNetworkConfig {

    public String appkey;

    private static CallType defaultCallType = CallType.OKHTTP;
    /**
     * Written only after isMainProcess is set, so a thread that reads true here also sees the
     * stored result.
     */
    private static volatile boolean isCheckProcess = false;
    private static boolean isMainProcess;

    /**
     * Double-checked locking: Utils.isMainProcess runs once, and later calls return without taking
     * the lock.
     */
    private static boolean getIsMainProcess() {
        if (!isCheckProcess) {
            synchronized (YKNetworkConfig.class) {
                if (!isCheckProcess) {
                    isMainProcess = Utils.isMainProcess();
                    isCheckProcess = true;
                }
            }
        }
        return isMainProcess;
    }

    public static CallType getAccessableCallType(String url) {
        // Reads the field directly, so the first call logs false before the process check has run.
        Logger.v("YKNetwork", "isMainProcess---" + isMainProcess + "--url--:" + url);
        //1. 在后台进程直接用okhttp请求
        if (!getIsMainProcess()) {
            return CallType.OKHTTP;
        }

        //2. 当url为空时，直接用默认的请求
        if (TextUtils.isEmpty(url)) {
            return defaultCallType;
        }

        //3. 如果url中有端口号(非80),就OKHTTP
        if (isSetPortNot80(url)) {
            return CallType.OKHTTP;
        }

        //4. 在白名单中直接走networksdk
        if (isInWhiteList(url)) {
            return CallType.NETWORKSDK;
        }

        //5. 其他情况用默认的请求
        return defaultCallType;
    }


    /**
     * A malformed URL gives false, so the caller falls back to defaultCallType.
     */
    private static boolean isInWhiteList(String url) {

        try {
            URL u = new URL(url);
            String host = u.getHost();
            return Utils.canUseNetworkSDK(host);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isSetPortNot80(String url) {
        try {
            URL u = new URL(url);
            int port = u.getPort();
            if (port != -1 && port != 80) {
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public enum CallType {
        NETWORKSDK, OKHTTP, MTOP
    }

    /**
     * @return string key of project
     * @see YKNetworkConfig#setAppkey(String)
     */
    public String getAppkey() {
        return appkey;
    }

    /**
     * set key of project
     */
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

}
