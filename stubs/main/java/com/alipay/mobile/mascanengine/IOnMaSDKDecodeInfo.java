/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.mascanengine;

import java.util.List;

/** Decoding details; onMaCodeInterceptor returning true drops the decoded codes. */
public interface IOnMaSDKDecodeInfo {
    void onGetMaProportionAndSource(float proportion, int source);
    void onGetRecognizeStage(int stage);
    void onGetWhetherFrameBlur(float blurValue, float threshold, boolean blur);
    void onGetWhetherFrameBlurSVM(boolean blur, long frameTime, long cost);
    boolean onMaCodeInterceptor(List<String> codes);
    void onScanResultType(int type, MultiMaScanResult result);
}
