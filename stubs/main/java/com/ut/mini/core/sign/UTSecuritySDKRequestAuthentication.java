/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): signing through the security-guard SDK
 * under an app key. The stand-in uploads nothing, so it ignores the key.
 */
package com.ut.mini.core.sign;

public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    public UTSecuritySDKRequestAuthentication(String appkey) {
    }
}
