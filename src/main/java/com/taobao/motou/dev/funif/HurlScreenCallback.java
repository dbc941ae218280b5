package com.taobao.motou.dev.funif;

/**
 * Result of starting a screen hurl, with an error message and code on failure.
 */
public interface HurlScreenCallback {

    /**
     * 发起是否成功
     *
     * @param msg 结果消息
     */
    void onSuccess(String msg);

    /**
     * 失败
     *
     * @param errorMsg 错误信息
     * @param errorCode 错误码
     */
    void onFail(String errorMsg, int errorCode);
}
