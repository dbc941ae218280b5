package com.taobao.motou.nowbar;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Holds shared animation constants for the package, a 1000 ms duration and a linear interpolator,
 * both package-private.
 */
class NowbarDef {

    /**
     * 动画时长
     */
    static final int NOWBAR_ANIM_DURATION = 1000;

    /**
     * 动画插值器
     */
    static final Interpolator NOWBAR_BIZ_ANIM_INTERPOLATOR = new LinearInterpolator();

}
