/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.bqcscanservice.impl;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo;
import com.alipay.mobile.mascanengine.MaDecoder;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes one preview frame at a time on its own thread, inside the scan region, and reports to the
 * engine of the current scan type on the main thread.
 */
public class MPaasScanServiceImpl extends MPaasScanService {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final CameraHandler mCameraHandler = new CameraHandler(this);
    private final Map<String, BQCScanEngine.EngineCallback> mEngines = new HashMap<>();
    private final MaDecoder mDecoder = new MaDecoder(false);
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private TextureView mDisplay;
    private boolean mScanEnable;
    private Rect mScanRegion;
    private String mScanType;
    private boolean mDecoding;
    private boolean mFrameShown;

    @Override
    public void serviceInit(Bundle params) {
        mDecodeThread = new HandlerThread("scan-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    @Override
    public void serviceOut(Bundle params) {
        mCameraHandler.closeCamera();
        mEngines.clear();
        mScanEnable = false;
        if (null != mDecodeThread) {
            mDecodeThread.quit();
            mDecodeThread = null;
            mDecodeHandler = null;
        }
    }

    @Override
    public CameraHandler getCameraHandler() {
        return mCameraHandler;
    }

    @Override
    public Camera getCamera() {
        return openCamera();
    }

    @Override
    public void setDisplay(TextureView display) {
        mDisplay = display;
        display.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                BQCScanCallback cb = callback();
                if (null != cb) {
                    cb.onSurfaceAvaliable();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                BQCScanCallback cb = callback();
                if (null != cb) {
                    cb.onSurfaceUpdated();
                }
            }
        });
    }

    @Override
    public void setScanEnable(boolean enable) {
        mScanEnable = enable;
        BQCScanCallback cb = callback();
        if (enable && null != cb) {
            cb.onSetEnable();
        }
    }

    @Override
    public void setScanRegion(Rect region) {
        mScanRegion = null == region ? null : new Rect(region);
    }

    @Override
    public boolean isTorchOn() {
        Camera camera = getCamera();
        return null != camera && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    @Override
    public void setTorch(boolean on) {
        Camera camera = getCamera();
        if (null == camera) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = p.getSupportedFlashModes();
        if (null == modes || modes.contains(mode)) {
            p.setFlashMode(mode);
            camera.setParameters(p);
        }
    }

    @Override
    public void setZoom(int zoom) {
        Camera camera = getCamera();
        if (null == camera) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (!p.isZoomSupported()) {
            return;
        }
        p.setZoom(Integer.MIN_VALUE == zoom ? 0 : Math.max(0, Math.min(zoom, p.getMaxZoom())));
        camera.setParameters(p);
    }

    @Override
    public void regScanEngine(String type, BQCScanEngine.EngineCallback callback) {
        mEngines.put(type, callback);
    }

    @Override
    public void setScanType(String type, BQCCameraParam.MaEngineType engineType) {
        mScanType = type;
    }

    @Override
    protected TextureView display() {
        return mDisplay;
    }

    private BQCScanCallback callback() {
        return scanCallback();
    }

    @Override
    protected void onPreviewFrame(final byte[] data, Camera camera) {
        final BQCScanCallback cb = callback();
        if (!mFrameShown) {
            mFrameShown = true;
            if (null != cb) {
                cb.onPreviewFrameShow();
            }
        }
        final BQCScanEngine.EngineCallback engine = mEngines.get(mScanType);
        if (!mScanEnable || mDecoding || !(engine instanceof MaScanCallback) || null == mDecodeHandler || null == data) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int w = size.width;
        final int h = size.height;
        final Rect r = null == mScanRegion ? new Rect(0, 0, w, h) : new Rect(mScanRegion);
        if (!r.intersect(0, 0, w, h)) {
            r.set(0, 0, w, h);
        }
        mDecoding = true;
        final long start = SystemClock.elapsedRealtime();
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final int gray = MaDecoder.avgGray(data, w, h);
                final float[] proportion = {0};
                final MaScanResult result = mDecoder.decode(
                        new PlanarYUVLuminanceSource(data, w, h, r.left, r.top, r.width(), r.height(), false), proportion);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        MaScanCallback ma = (MaScanCallback) engine;
                        ma.onGetAvgGray(gray);
                        if (null != cb) {
                            cb.onCameraFrameRecognized(null != result, SystemClock.elapsedRealtime() - start);
                        }
                        if (null == result || !mScanEnable) {
                            return;
                        }
                        ma.onGetMaProportion(proportion[0]);
                        if (engine instanceof IOnMaSDKDecodeInfo
                                && ((IOnMaSDKDecodeInfo) engine).onMaCodeInterceptor(Collections.singletonList(result.text))) {
                            return;
                        }
                        MultiMaScanResult multi = new MultiMaScanResult();
                        multi.maScanResults = new MaScanResult[] {result};
                        ma.onResultMa(multi);
                    }
                });
            }
        });
    }
}
