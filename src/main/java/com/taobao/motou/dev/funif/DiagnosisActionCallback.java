/*
 * Callback interface that reports whether a diagnosis action succeeded or failed.
 */
package com.taobao.motou.dev.funif;

public interface DiagnosisActionCallback {

    /**
     * 成功
     *
     */
    void onSucceed();

    /**
     * 失败
     */
    void onFail();
}
