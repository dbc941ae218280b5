package com.yunos.tvhelper.ui.trunk.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.impl.MaPictureEngineServiceImpl;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The capture screen's overlay (R.id.top_view): the scan frame in the middle with a hint below it,
 * the torch button (shown when the picture is dark) and the album button. It maps the frame onto
 * the camera's preview picture for the scan region and decodes album pictures.
 */
public class ToolScanTopView extends FrameLayout {

    public interface TopViewCallback {
        void turnEnvDetection(boolean needEnable);
        boolean turnTorch();
        void selectPic();
        void onAlbumResult(MaScanResult result);
        void setOnAlbumRecognized(boolean albumRecognized);
        void clearSurface();
        void startPreview();
        void stopPreview(boolean isExit);
        void scanSuccess();
    }

    /** Below this mean brightness the torch button shows. */
    private static final int DARK_GRAY = 60;
    /** A code narrower than this share of the frame makes the camera zoom in. */
    private static final float SMALL_CODE = 0.2f;
    private static final int AUTO_ZOOM = 25;
    /** Album pictures are scaled down to about this size before decoding. */
    private static final int MAX_PIC_SIDE = 1024;

    private TopViewCallback mCallback;
    private ToolsCaptureActivity mActivity;
    private final TextView mTorch;
    private final TextView mHint;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mScanning;

    private String tag() {
        return LogEx.tag(this);
    }

    public ToolScanTopView(Context context) {
        this(context, null);
    }

    public ToolScanTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw otherwise, and the frame would not show.
        setWillNotDraw(false);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);

        mHint = addText(R.string.scan_hint, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        mTorch = addText(R.string.scan_torch, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        mTorch.setVisibility(View.GONE);
        mTorch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCallback) {
                    // The button's selected state follows what turnTorch returns; onGetAvgGray and
                    // hideTorch read it.
                    mTorch.setSelected(mCallback.turnTorch());
                }
            }
        });
        TextView album = addText(R.string.scan_album, Gravity.RIGHT | Gravity.BOTTOM);
        album.setId(R.id.scan_album);
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCallback) {
                    mCallback.selectPic();
                }
            }
        });
    }

    private TextView addText(int textResId, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(textResId);
        tv.setTextColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    public void setTopViewCallback(TopViewCallback callback) {
        mCallback = callback;
    }

    public void attachActivity(ToolsCaptureActivity activity) {
        mActivity = activity;
    }

    /**
     * Clearing the callback also drops album results that are still being decoded.
     */
    public void detachActivity() {
        mActivity = null;
        mCallback = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int side = getCropWidth();
        int l = (getWidth() - side) / 2;
        int t = (getHeight() - side) / 2;
        mFrame.set(l, t, l + side, t + side);
        // the hint under the frame, the torch inside its lower part
        mHint.offsetTopAndBottom(mFrame.bottom - mHint.getTop());
        mTorch.offsetTopAndBottom(mFrame.bottom - mTorch.getHeight() - mTorch.getTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Green while scanning, white before.
        mFramePaint.setColor(mScanning ? 0xFF43A047 : Color.WHITE);
        canvas.drawRect(mFrame, mFramePaint);
    }

    /** The code's width over the frame's: a small code zooms the camera in. */
    public void onGetMaProportion(float proportion) {
        // A proportion of 0 or less means no code was measured, and the zoom is left alone.
        if (proportion > 0 && proportion < SMALL_CODE && null != mActivity) {
            mActivity.startContinueZoom(AUTO_ZOOM);
        }
    }

    /** The picture's brightness: a dark one shows the torch button, which stays while the torch is on. */
    public void onGetAvgGray(int avgGray) {
        if (avgGray < DARK_GRAY) {
            mTorch.setVisibility(View.VISIBLE);
        } else if (!mTorch.isSelected()) {
            mTorch.setVisibility(View.GONE);
        }
    }

    public void onStartScan() {
        mScanning = true;
        invalidate();
    }

    /** The side of the square scan frame, seven tenths of the view's narrow side. */
    public int getCropWidth() {
        // On a 1080x1920 view this gives 756.
        return Math.min(getWidth(), getHeight()) * 7 / 10;
    }

    /**
     * The scan frame in the camera's preview picture, which is landscape and shown turned by 90
     * degrees on a preview of w x h; null without a camera or a size.
     */
    public Rect getScanRect(Camera camera, int w, int h) {
        if (null == camera || w <= 0 || h <= 0) {
            return null;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pw = Math.max(size.width, size.height);
        int ph = Math.min(size.width, size.height);
        int side = getCropWidth();
        int l = (w - side) / 2;
        int t = (h - side) / 2;
        // Maps the frame, centred in w x h, into the landscape preview: the view's y becomes the
        // picture's x, and the view's x, counted from the right, becomes its y. A 1280x720 preview
        // on a 1080x1920 view gives side 756, l 162, t 582 and Rect(388, 108, 892, 612).
        return new Rect(t * pw / h, (w - l - side) * ph / w, (t + side) * pw / h, (w - l) * ph / w);
    }

    public void hideTorch() {
        mTorch.setSelected(false);
        mTorch.setVisibility(View.GONE);
    }

    /** Decodes the picture on the scan worker and hands the code (null: none) to the callback. */
    public void onPictureSelected(final Uri uri) {
        if (null == uri || null == mCallback) {
            return;
        }
        mCallback.setOnAlbumRecognized(true);
        // The application context is used, so the worker holds no reference to the screen.
        final Context ctx = getContext().getApplicationContext();
        // With no screen holding the scan worker open, the work is dropped and onAlbumResult never
        // comes.
        ScanExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final MaScanResult result = new MaPictureEngineServiceImpl().process(loadPicture(ctx, uri));
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, since detachActivity may have run during the
                        // decode.
                        if (null != mCallback) {
                            mCallback.onAlbumResult(result);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadPicture(Context ctx, Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | RuntimeException e) {
            LogEx.w(tag(), "picture unreadable: " + e);
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Halves until the long side would drop under MAX_PIC_SIDE. A 4000x3000 picture gets
        // inSampleSize 2 and decodes at 2000x1500; a long side under 2048 stays unscaled.
        while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= MAX_PIC_SIDE) {
            opts.inSampleSize *= 2;
        }
        // The first stream was read for the bounds only, so the picture is read again from a new
        // stream.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | RuntimeException e) {
            LogEx.w(tag(), "picture unreadable: " + e);
            return null;
        }
    }
}
