/*
 * Tests camera availability by actually opening camera 0 and setting its display orientation, then
 * releasing any opened instance; any failure yields false.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import android.hardware.Camera;

public class CameraUtils {
    public static boolean isCameraCanUse() {
        boolean canUse = false;
        Camera mCamera = null;
        try {
            if (Camera.getNumberOfCameras() > 0) {
                mCamera = Camera.open(0);
                // canUse becomes true only if both open and this call succeed without throwing.
                mCamera.setDisplayOrientation(90);
                canUse = true;
            }
        } catch (Throwable t) {
            // camera could not be opened; report it as unusable
        } finally {
            try {
                if (mCamera != null) {
                    mCamera.release();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return canUse;
    }

}
