/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.mascanengine;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** ZXing's decoding of one luminance image, as the engine's result. */
public class MaDecoder {
    private final MultiFormatReader mReader = new MultiFormatReader();

    public MaDecoder(boolean tryHarder) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        mReader.setHints(hints);
    }

    /** The code in the image, or null; the code's width over the image's goes to proportion[0] when given. */
    public MaScanResult decode(LuminanceSource source, float[] proportion) {
        try {
            Result r = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            MaScanResult result = new MaScanResult();
            result.text = r.getText();
            result.type = r.getBarcodeFormat().name();
            if (null != proportion && null != r.getResultPoints() && r.getResultPoints().length >= 2) {
                float minX = Float.MAX_VALUE, maxX = 0;
                for (ResultPoint p : r.getResultPoints()) {
                    if (null != p) {
                        minX = Math.min(minX, p.getX());
                        maxX = Math.max(maxX, p.getX());
                    }
                }
                proportion[0] = (maxX - minX) / source.getWidth();
            }
            return result;
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            com.alipay.mobile.bqcscanservice.MPaasLogger.d("MaDecoder", "decode failed: " + e);
            return null;
        } finally {
            mReader.reset();
        }
    }

    /** The mean of a sample of the image's luminance, 0 (black) to 255. */
    public static int avgGray(byte[] y, int width, int height) {
        long sum = 0;
        int n = 0;
        for (int i = 0; i < width * height && i < y.length; i += 97) {
            sum += y[i] & 0xff;
            n++;
        }
        return 0 == n ? 0 : (int) (sum / n);
    }

}
