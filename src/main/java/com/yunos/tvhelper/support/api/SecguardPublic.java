/*
 * Declares the ISecguard contract, exposing the SecurityGuardManager together with an app id and
 * key.
 */
package com.yunos.tvhelper.support.api;

import com.taobao.wireless.security.sdk.SecurityGuardManager;

public class SecguardPublic {

    public static interface ISecguard {

        public SecurityGuardManager me();

        public String appId();

        public String appKey();
    }
}
