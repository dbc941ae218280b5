/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): signing through the security-guard SDK
 * under an app key. The stand-in uploads nothing, so it only keeps the key.
 */
package com.ut.mini.core.sign;

public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    private final String mAppkey;

    public UTSecuritySDKRequestAuthentication(String appkey) {
        mAppkey = appkey;
    }
}
