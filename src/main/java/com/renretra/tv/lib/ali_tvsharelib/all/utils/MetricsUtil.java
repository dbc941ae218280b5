/*
 * Converts between density-independent pixels and physical pixels, using the display density from
 * the given context's resources.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;

public class MetricsUtil {

    public static float dpToPixel(final Context ctx, float dp) {

        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 10 dp gives 15, and 3 dp gives 4.5, which
     * rounds to 5.
     */
    public static int dpToPixel_int(final Context ctx, float dp) {

        return Math.round(dpToPixel(ctx, dp));
    }

    public static float pixelToDp(final Context ctx, float px) {

        return px / ctx.getResources().getDisplayMetrics().density;
    }

    public static int pixelToDp_int(final Context ctx, float px) {

        return Math.round(pixelToDp(ctx, px));
    }
}
