/*
 * Stand-in for the security-guard SDK's dynamic cipher, used for local storage.
 */
package com.taobao.wireless.security.sdk.dynamicdataencrypt;

public interface IDynamicDataEncryptComponent {
    String dynamicEncrypt(String data);

    String dynamicDecrypt(String data);
}
