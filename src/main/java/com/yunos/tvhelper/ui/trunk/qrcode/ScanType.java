package com.yunos.tvhelper.ui.trunk.qrcode;

/**
 * The kinds of scan the capture screen can run; each has its own engine in the scan service.
 */
public enum ScanType {
    /** codes: QR and bar codes */
    SCAN_MA
}
