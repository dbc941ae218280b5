/*
 * Stand-in for the security-guard SDK's static data store: app keys by index.
 */
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index);
}
