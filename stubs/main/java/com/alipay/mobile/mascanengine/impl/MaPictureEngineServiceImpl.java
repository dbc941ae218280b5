/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.mascanengine.impl;

import android.graphics.Bitmap;

import com.alipay.mobile.mascanengine.MaDecoder;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.google.zxing.RGBLuminanceSource;

/** Decodes a picture (an album photo). */
public class MaPictureEngineServiceImpl {
    public MaScanResult process(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MaDecoder(true).decode(new RGBLuminanceSource(w, h, pixels), null);
    }
}
