/*
 * Stand-in for the maker's scan SDK (bqcscanservice / mascanengine), which is not public: a
 * camera service on android.hardware.Camera whose frames and pictures are decoded by the public
 * ZXing library (com.google.zxing:core). Only the members the app calls.
 */
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanResult;

/** One decoded code. */
public class MaScanResult extends BQCScanResult {
    public String text;
    /** ZXing's name of the code's format, e.g. QR_CODE. */
    public String type;
}
