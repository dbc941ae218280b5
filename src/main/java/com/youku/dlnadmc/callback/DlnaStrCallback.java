package com.youku.dlnadmc.callback;

/**
 * Result of a call that answers with text, such as the private calls' JSON replies.
 */
public interface DlnaStrCallback {
    /**
     * msg is raw text, and the caller parses any JSON itself.
     */
    void onSucceed(String udn, String msg);

    void onFail(String udn, int errorCode);
}
