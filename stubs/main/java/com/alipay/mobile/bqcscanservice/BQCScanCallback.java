/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.bqcscanservice;

/** The camera's life as the service reports it. */
public interface BQCScanCallback {
    void onPreOpenCamera();
    void onOuterEnvDetected(boolean dark);
    void onCameraOpened();
    void onCameraReady();
    void onFirstFrameRecognized();
    void onCameraClose();
    void onSurfaceAvaliable();
    void onSurfaceUpdated();
    void onParametersSetted(long pcode);
    void onCameraParametersSetFailed();
    void onStartingPreview();
    void onEngineLoadSuccess();
    void onPreviewFrameShow();
    void onSetEnable();
    void onCameraErrorResult(int error);
    void onError(BQCScanError error);
    void onCameraAutoFocus(boolean success);
    void onCameraManualFocusResult(boolean success);
    void onCameraFrameRecognized(boolean recognized, long frameTime);
}
