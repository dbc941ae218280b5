/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.bqcscanservice;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;

/** The scan service: a camera, a display for its preview, and the engines its frames go to. */
public abstract class MPaasScanService {
    public abstract void serviceInit(Bundle params);
    public abstract void serviceOut(Bundle params);
    public abstract CameraHandler getCameraHandler();
    /** The open camera, or null. */
    public abstract Camera getCamera();
    public abstract void setDisplay(TextureView display);
    /** Whether frames are decoded. */
    public abstract void setScanEnable(boolean enable);
    /** The part of the preview frame (in its own pixels) that is decoded; null: all of it. */
    public abstract void setScanRegion(Rect region);
    public abstract boolean isTorchOn();
    public abstract void setTorch(boolean on);
    /** The camera's zoom index; Integer.MIN_VALUE reverts it. */
    public abstract void setZoom(int zoom);
    /** Registers the engine of a scan type and where its results go. */
    public abstract void regScanEngine(String type, BQCScanEngine.EngineCallback callback);
    /** The scan type whose engine gets the frames. */
    public abstract void setScanType(String type, BQCCameraParam.MaEngineType engineType);

    /** The camera the handler has open, or null. */
    protected final Camera openCamera() {
        return getCameraHandler().camera();
    }

    /** Where the camera's life is reported, as the handler was given it. */
    protected final BQCScanCallback scanCallback() {
        return getCameraHandler().callback();
    }

    /** The display the camera previews on. */
    protected abstract TextureView display();
    /** A preview frame (NV21) of the open camera, on the main thread. */
    protected abstract void onPreviewFrame(byte[] data, Camera camera);
}
