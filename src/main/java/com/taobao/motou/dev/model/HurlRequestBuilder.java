/*
 * Collects the inputs for an HurlRequest through chained setters, each storing one value and
 * returning the same builder, so the calls can be strung together in any order.
 */
package com.taobao.motou.dev.model;

import com.youku.playerservice.data.SdkVideoInfo;

import java.util.HashMap;
import java.util.Map;

public class HurlRequestBuilder {
    private SdkVideoInfo mSdkVideoInfo;
    private HurlRequest.Definition mDefinition;
    private Object mClient;
    private Object mScene;
    /**
     * Starts as an empty map rather than null, so it can be read before any property is added.
     */
    private Map<String, String> mCustomProp = new HashMap<>();
    /**
     * Duration and progress stay 0 if their setters are never called, while the object and string
     * fields stay null.
     */
    private int mDuration;
    private int mProgress;
    private String mPlayUrl;

    public HurlRequestBuilder() {}

    /**
     * Later calls to the same setter overwrite the earlier value.
     */
    public HurlRequestBuilder setSdkVideoInfo(SdkVideoInfo sdkVideoInfo) {
        this.mSdkVideoInfo = sdkVideoInfo;
        return this;
    }

    public HurlRequestBuilder setDefinition(HurlRequest.Definition definition) {
        this.mDefinition = definition;
        return this;
    }

    public HurlRequestBuilder setClient(Object client) {
        this.mClient = client;
        return this;
    }

    public HurlRequestBuilder setScene(Object scene) {
        this.mScene = scene;
        return this;
    }

    public HurlRequestBuilder setDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public HurlRequestBuilder setProgress(int progress) {
        this.mProgress = progress;
        return this;
    }

    public HurlRequestBuilder setPlayUrl(String playUrl) {
        this.mPlayUrl = playUrl;
        return this;
    }
}
