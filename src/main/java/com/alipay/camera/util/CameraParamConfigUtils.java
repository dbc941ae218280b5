/*
 * Keeps a remote camera configuration string that callers supply through setCameraParamConfigStr,
 * and reads options from it as tokens wrapped in semicolons. getCameraFocusModeConfig picks one
 * focus mode by a fixed priority and records in the shared static flag whether the combined
 * continuous-and-auto token matched. setOthersConfigCameraParams adds focus and metering areas to
 * the given parameters when their tokens are present. Both methods do nothing until a non-empty
 * string has been set.
 */
package com.alipay.camera.util;

import android.hardware.Camera;
import android.text.TextUtils;

import com.alipay.mobile.bqcscanservice.MPaasLogger;

/**
 * 远程配置相机参数。
 */
public class CameraParamConfigUtils {
    private static final String TAG = "CameraParamConfigUtils";
    public static final String CONTINUOUS_AND_AUTO_FOCUS = "continous_and_autofocus";

    public static boolean configContinuousAndAutoFocus = false;

    //远程开关是否打开生效标记。设置次标记，以区分远程配置开关后的配置变化结果影响
    // 真：设置生效了；假：没有生效。
    public static boolean isConfigEffect = false;

    /**
     * 远程配置参数内容。由外部调用方设置进来。
     */
    private static String cameraParamConfigStr;

    /**
     * 设置远程配置内容.
     */
    public static void setCameraParamConfigStr(String paramConfigStr) {
        cameraParamConfigStr = paramConfigStr;
    }

    /**
     * 得到远程需要配置的FocusMode参数
     */
    public static String getCameraFocusModeConfig() {
        if (TextUtils.isEmpty(cameraParamConfigStr)) {
            MPaasLogger.d(TAG, "cameraParamConfigStr is null, return");
            return null;
        }


        String focusModeParams = null;

        // Reset on every call, so the flag reflects only the string that is current now.
        configContinuousAndAutoFocus = false;
        // Tokens must have a semicolon on both sides: ";auto;" matches, but a bare "auto" at the
        // start or end of the string does not.
        if (cameraParamConfigStr.contains(";" + CONTINUOUS_AND_AUTO_FOCUS + ";")) {
            configContinuousAndAutoFocus = true;
            focusModeParams = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        else if (cameraParamConfigStr.contains(";" + Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE + ";")) {
            focusModeParams = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (cameraParamConfigStr.contains(";" + Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO + ";")) {
            focusModeParams = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (cameraParamConfigStr.contains(";" + Camera.Parameters.FOCUS_MODE_AUTO + ";")) {
            focusModeParams = Camera.Parameters.FOCUS_MODE_AUTO;
        }

        // Null when no known token is present.
        return focusModeParams;
    }

    /**
     * 远程配置其它相机参数.
     */
    public static void setOthersConfigCameraParams(Camera.Parameters params) {
        if (params == null) {
            MPaasLogger.d(TAG, "params is null, return");
            return;
        }

        if (TextUtils.isEmpty(cameraParamConfigStr)) {
            MPaasLogger.d(TAG, "cameraParamConfigStr is null, return");
            return;
        }

        // Focus and metering checks are independent, so a string containing both tokens applies
        // both.
        if (cameraParamConfigStr.contains(";focus-areas;")) {
            MPaasLogger.d(TAG, " Config setFocusArea is called");
            CameraConfigurationUtils.setFocusArea(params);
        }

        if (cameraParamConfigStr.contains(";metering-areas;")) {
            MPaasLogger.d(TAG, " Config setMetering is called");
            CameraConfigurationUtils.setMetering(params);
        }
    }

}
