/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;

/** The code engine's results: the decoded codes, the code's share of the scan area, the frame's brightness. */
public interface MaScanCallback extends BQCScanEngine.EngineCallback {
    void onResultMa(MultiMaScanResult result);
    void onGetMaProportion(float proportion);
    void onGetAvgGray(int avgGray);
}
