/*
 * Single bridge type that DevBridgeManager hands out, joining the DLNA, IB and RCS interfaces and
 * adding reset and shared request-key names.
 */
package com.taobao.motou.dev.bridge;

public interface IDeviceBridge extends IDLNABridge, IRCSBridge, IIBBridge {

    void reset();

    final public String CATEGORY = "category";
    final public String LANG_CODE = "langCode";
    final public String CATEGORY_ID = "categoryId";
    final public String REAL_VID = "realVid";
    final public String SHOW_VIDEO_TYPE = "showVideoType";
}
