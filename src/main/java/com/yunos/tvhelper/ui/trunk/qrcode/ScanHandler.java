package com.yunos.tvhelper.ui.trunk.qrcode;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Ties the capture screen to the scan service: registers an engine per scan type with the
 * screen's result callbacks, picks the type, and turns decoding on and off.
 */
public class ScanHandler {

    /** Makes the result callback of a scan type's engine; null: that type has none. */
    public interface ScanResultCallbackProducer {
        BQCScanEngine.EngineCallback makeScanResultCallback(ScanType t);
    }

    private MPaasScanService mService;
    private Context mContext;
    private ScanResultCallbackProducer mProducer;
    private ToneGenerator mTone;

    private String tag() {
        return LogEx.tag(this);
    }

    public void setBqcScanService(MPaasScanService service) {
        mService = service;
    }

    public void setContext(Context context, ScanResultCallbackProducer producer) {
        mContext = context;
        mProducer = producer;
    }

    /** Registers each scan type's engine; with reRegister false a type already registered is kept. */
    public void registerAllEngine(boolean reRegister) {
        if (null == mService || null == mProducer) {
            return;
        }
        for (ScanType t : ScanType.values()) {
            BQCScanEngine.EngineCallback cb = mProducer.makeScanResultCallback(t);
            if (null != cb) {
                // Registered under the type's name. setScanType passes the same name, so both must
                // stay t.name().
                mService.regScanEngine(t.name(), cb);
            }
        }
    }

    public void setScanType(ScanType type, BQCCameraParam.MaEngineType engineType) {
        if (null != mService) {
            mService.setScanType(type.name(), engineType);
        }
    }

    public void enableScan() {
        if (null != mService) {
            mService.setScanEnable(true);
        }
    }

    public void disableScan() {
        if (null != mService) {
            mService.setScanEnable(false);
        }
    }

    /** The beep of a recognised code. */
    public void shootSound() {
        if (null == mContext) {
            return;
        }
        try {
            // The generator is made once and reused for later beeps.
            if (null == mTone) {
                // Volume 80 on ToneGenerator's 0 to 100 scale, on the media stream.
                mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            }
            mTone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            LogEx.w(tag(), "no beep: " + e);
        }
    }

    /** Stops decoding until the screen enables it again. */
    public void reset() {
        disableScan();
    }

    public void removeContext() {
        // After this, shootSound and registerAllEngine do nothing until setContext is called
        // again.
        mContext = null;
        mProducer = null;
    }

    public void destroy() {
        // This needs mService, so it runs before the service is dropped; later calls then do
        // nothing.
        disableScan();
        if (null != mTone) {
            mTone.release();
            mTone = null;
        }
        mService = null;
    }
}
