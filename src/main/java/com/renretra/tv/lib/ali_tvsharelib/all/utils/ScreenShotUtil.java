/*
 * Captures the screen by calling a static screenshot(int, int) method found through reflection on
 * a platform class, then optionally scales the result. shotOrigin asks for the default display's
 * full width and height. shotAndScaleWithRatio scales by a ratio in ten-thousandths, and
 * shotAndScaleTo scales to an exact size. Both scaling methods return null on bad arguments or a
 * null capture. When they scale, they recycle the unscaled capture, so only the returned bitmap
 * stays usable.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenShotUtil {

    /**
     * Ratio base, where 10000 means 100% and 5000 means 50%.
     */
    public static final int SCREENSHOT_RATIO_LEVEL = 10000;

    @Nullable
    public static Bitmap shotOrigin() {

        LogEx.d("", "hit");

        WindowManager wm                       = (WindowManager)SharelibCtx.ctx().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics              = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);

        return shotImp(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    @Nullable
    public static Bitmap shotAndScaleWithRatio(int ratioBase10k) {

        LogEx.d("", "hit, ratio: " + ratioBase10k);

        Bitmap bmNew = null;

        do {

            // Ratios under 100, that is under 1%, are rejected and yield null.
            if (ratioBase10k < 100) {
                LogEx.e("", "invalid ratio: " + ratioBase10k);
                break;
            }

            // origin
            Bitmap bmOrigin = shotOrigin();
            if (null == bmOrigin) {
                break;
            }

            // new
            bmNew = bmOrigin;
            // A ratio of exactly 10000 returns the capture itself without making a copy.
            if (SCREENSHOT_RATIO_LEVEL == ratioBase10k) {

                LogEx.d("", "use origin");
            }
            else {

                // Uses integer math: 1920 x 1080 at ratio 5000 gives 960 x 540, and any fraction
                // is truncated.
                bmNew = Bitmap.createScaledBitmap(
                        bmOrigin,
                        (bmOrigin.getWidth() * ratioBase10k)/SCREENSHOT_RATIO_LEVEL,
                        (bmOrigin.getHeight() * ratioBase10k)/SCREENSHOT_RATIO_LEVEL,
                        true);

                // Releases the unscaled capture's pixel memory right after the scaled copy is
                // made.
                bmOrigin.recycle();
            }

            LogEx.d("", "new size: " + bmNew.getWidth() + " * " + bmNew.getHeight());

        } while (false);

        return bmNew;
    }

    @Nullable
    public static Bitmap shotAndScaleTo(int desiredWidth, int desiredHeight) {

        LogEx.d("", "hit, size: " + desiredWidth + " * " + desiredHeight);

        Bitmap bmNew = null;

        do {

            if (desiredWidth <= 0 || desiredHeight <= 0) {
                LogEx.e("", "invalid size: " + desiredWidth + " * " + desiredHeight);
                break;
            }

            // origin
            Bitmap bmOrigin = shotOrigin();
            if (null == bmOrigin) {
                break;
            }

            // new
            bmNew = bmOrigin;
            // When the capture already has the requested size, it is returned as is and not
            // recycled.
            if (desiredWidth == bmOrigin.getWidth() &&
                desiredHeight == bmOrigin.getHeight()) {

                LogEx.d("", "use origin");
            }
            else {

                bmNew = Bitmap.createScaledBitmap(
                        bmOrigin,
                        desiredWidth,
                        desiredHeight,
                        true);

                bmOrigin.recycle();
            }

            LogEx.d("", "new size: " + bmNew.getWidth() + " * " + bmNew.getHeight());

        } while (false);

        return bmNew;
    }

    @Nullable
    private static Bitmap shotImp(int spWidth, int spHeight) {

        LogEx.d("", "hit, size: " + spWidth + " * " + spHeight);

        Bitmap bmpSrc = null;

        try {

            Class<?> spCls = null;
            // Above API 17 the screenshot method is looked up on android.view.SurfaceControl, and
            // otherwise on android.view.Surface.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                spCls = Class.forName("android.view.SurfaceControl");
            }
            else {
                spCls = Class.forName("android.view.Surface");
            }

            do {

                if (null == spCls) {
                    LogEx.e("", "load class failed");
                    break;
                }

                final Method method = spCls.getMethod("screenshot",int.class,int.class);

                // The method is static, so the receiver argument is ignored; width and height are
                // passed as boxed ints.
                Object result = method.invoke(spCls,spWidth, spHeight);
                if (null == result) {
                    LogEx.e("", "null result, is system privilege?");
                    break;
                }

                if (result instanceof Bitmap) {
                    bmpSrc = (Bitmap) result;

                    if (bmpSrc.getByteCount() <= 0) {
                        LogEx.e("", "invalid bitmap");
                        break;
                    }
                }
                else {
                    LogEx.e("", "result is not Bitmap: " + result.getClass());
                    break;
                }

            } while(false);

        }
        catch (ClassNotFoundException e) {

            // Each reflection failure is logged, and the method then returns bmpSrc, which is
            // still null in these cases.
            LogEx.e("", e.toString());
        }
        catch (NoSuchMethodException e) {

            LogEx.e("", e.toString());
        }
        catch (IllegalAccessException e) {

            LogEx.e("", e.toString());
        }
        catch (InvocationTargetException e) {

            LogEx.e("", e.toString());
        }

        return bmpSrc;
    }
}
