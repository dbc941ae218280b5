/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.bqcscanservice;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.TextureView;

import com.alipay.camera.util.CameraParamConfigUtils;
import com.alipay.camera.util.FpsBlackList;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Opens, configures, previews and closes the scan service's camera, on the calling (main) thread. */
public class CameraHandler {
    private final MPaasScanService mService;
    private BQCScanCallback mCallback;
    private Camera mCamera;
    private boolean mPreviewing;
    private long mPcode;

    public CameraHandler(MPaasScanService service) {
        mService = service;
    }

    public void init(Context context, BQCScanCallback callback) {
        mCallback = callback;
    }

    Camera camera() {
        return mCamera;
    }

    BQCScanCallback callback() {
        return mCallback;
    }

    /** Opens the back camera; key_support_frame_callback=yes sends its preview frames to the engines. */
    public void configAndOpenCamera(Map<String, Object> params) {
        if (null != mCamera) {
            return;
        }
        mCallback.onPreOpenCamera();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (null == mCamera) {
            mCallback.onCameraErrorResult(-1);
            mCallback.onError(new BQCScanError("no camera can be opened"));
            return;
        }
        mCallback.onCameraOpened();

        try {
            Camera.Parameters p = mCamera.getParameters();
            String focus = CameraParamConfigUtils.getCameraFocusModeConfig();
            if (null == focus) {
                focus = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            }
            List<String> focusModes = p.getSupportedFocusModes();
            if (null != focusModes && focusModes.contains(focus)) {
                p.setFocusMode(focus);
            }
            CameraParamConfigUtils.setOthersConfigCameraParams(p);
            List<int[]> fpsRanges = p.getSupportedPreviewFpsRange();
            if (!FpsBlackList.inBlackList(Build.BRAND, Build.MODEL) && null != fpsRanges && !fpsRanges.isEmpty()) {
                int[] best = fpsRanges.get(fpsRanges.size() - 1);
                p.setPreviewFpsRange(best[0], best[1]);
            }
            mCamera.setParameters(p);
        } catch (RuntimeException e) {
            mCallback.onCameraParametersSetFailed();
        }
        mCamera.setDisplayOrientation(90);
        if (null != params && "yes".equals(params.get("key_support_frame_callback"))) {
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    mService.onPreviewFrame(data, camera);
                }
            });
        }
        mCallback.onCameraReady();
        mCallback.onParametersSetted(++mPcode);
        onSurfaceViewAvailable();
    }

    /** Starts the preview once the camera is open and the display has its surface. */
    public void onSurfaceViewAvailable() {
        TextureView display = mService.display();
        if (null == mCamera || mPreviewing || null == display || !display.isAvailable()) {
            return;
        }
        try {
            mCamera.setPreviewTexture(display.getSurfaceTexture());
            mCamera.startPreview();
            mPreviewing = true;
            mCallback.onStartingPreview();
        } catch (IOException | RuntimeException e) {
            mCallback.onError(new BQCScanError("preview failed: " + e));
        }
    }

    public void closeCamera() {
        if (null == mCamera) {
            return;
        }
        mCamera.setPreviewCallback(null);
        if (mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
        mCamera.release();
        mCamera = null;
        if (null != mCallback) {
            mCallback.onCameraClose();
        }
    }

    /** Gives the camera back; pcode is the one onParametersSetted gave. */
    public void release(long pcode) {
        closeCamera();
    }
}
