/*
 * Stand-in for the camera configuration helper of the maker's scan SDK (not public), which the
 * SDK's CameraParamConfigUtils calls: focus and metering on the middle of the picture.
 */
package com.alipay.camera.util;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

public class CameraConfigurationUtils {
    /** The middle fifth of the camera's -1000..1000 area. */
    private static List<Camera.Area> middleArea() {
        return Collections.singletonList(new Camera.Area(new Rect(-200, -200, 200, 200), 1));
    }

    public static void setFocusArea(Camera.Parameters params) {
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(middleArea());
        }
    }

    public static void setMetering(Camera.Parameters params) {
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(middleArea());
        }
    }
}
