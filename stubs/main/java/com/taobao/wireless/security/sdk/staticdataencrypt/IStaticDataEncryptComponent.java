/*
 * Stand-in for the security-guard SDK's static cipher: data ciphered under a named stored key.
 */
package com.taobao.wireless.security.sdk.staticdataencrypt;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int algorithm, String keyName, String data);

    String staticSafeDecrypt(int algorithm, String keyName, String data);
}
