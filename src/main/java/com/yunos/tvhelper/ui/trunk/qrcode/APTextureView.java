package com.yunos.tvhelper.ui.trunk.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview of the capture screen (R.id.surfaceView), given to the scan service as its
 * display.
 */
public class APTextureView extends TextureView {
    public APTextureView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, so R.id.surfaceView cannot be inflated from XML
     * without it.
     */
    public APTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used when a default style attribute is applied to the view.
     */
    public APTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
