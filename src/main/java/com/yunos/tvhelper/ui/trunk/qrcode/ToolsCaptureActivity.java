/*
 * Runs a full-screen camera QR code scanner and hands each decoded text to a QR code processor.
 * The static open methods request camera permission and, 200 ms after a grant, start this activity
 * with flags copied from the caller's intent. onCreate builds the mPaaS scan service and a
 * ScanHandler; once the camera reports its parameters, configPreviewAndRecognitionEngine binds the
 * texture view and turns on the MA engine. Text decoded from the camera or from a picked picture
 * goes through handleScanResult, which posts one reused runnable on the main thread to pick a
 * processor from QrcodeProcessorMgr and start it. When the processor reports back, the activity
 * either finishes or shows a dialog that restarts scanning. The flags pauseOrResume, scanSuccess,
 * albumRecognizing and isLoading are shared by callbacks and lifecycle methods to decide when
 * scanning may run and when results are accepted.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;
import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.taobao.motou.common.ut.UTUtils;
import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.trunk.qrcode_processor.QrcodeProcessorMgr;
import com.yunos.tvhelper.ui.trunk.utils.IdcdiagGuideHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ToolsCaptureActivity extends BaseActivity implements ScanHandler.ScanResultCallbackProducer {
    /**
     * Log tag built by LogEx from this instance, used by the LogEx calls in this class.
     */
    private String tag() { return LogEx.tag(this); }

    /**
     * These three keys are written into the launch intent by doOpen, while ScanResultRunnable
     * reads the plain "pair" and "dongle_info" extras copied from the caller's intent.
     */
    private static final String EXTRA_FOR_PAIR = "for_pair";
    private static final String EXTRA_FOR_IDC_DIAG = "for_idc_diag";
    private static final String EXTRA_FOR_DONGLE_INFO = "for_dongle_info";


    /**
     * Opens the scanner with no result callback. The static listener is cleared first so a
     * listener left from an earlier open is not called. A null intent becomes an empty one, so
     * doOpen reads every flag as false.
     */
    public static void open(BaseActivity caller, Intent intent) {

        if (null == caller) {
            return;
        }

        mQrcodeListener = null;

        Intent theIntent = (null == intent ? new Intent() : intent);
        caller.commitPermissionReq(mOpenActivityPermissionReq, theIntent);
    }

    /**
     * Like the other open, but keeps listener so it receives the processed result. The listener is
     * a static field set after the permission request is committed, so only the most recent one is
     * kept.
     */
    public static void open(BaseActivity caller, Intent intent, IUiApi_trunk.QrCodeCallback listener) {

        if (null == caller) {
            return;
        }

        Intent theIntent = (null == intent ? new Intent() : intent);
        caller.commitPermissionReq(mOpenActivityPermissionReq, theIntent);
        mQrcodeListener = listener;
    }

    /**
     * Shared by all instances. mQrcodeProcessorListener calls it once and then sets it back to
     * null.
     */
    private static IUiApi_trunk.QrCodeCallback mQrcodeListener;

    /**
     * Permission request used by both open methods. extra[0] is the intent passed to
     * commitPermissionReq, which doOpen reads.
     */
    private static UiAppDef.IPermissionReq mOpenActivityPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getPermissionDescription() { return SharelibCtx.ctx().getResources().getString(R.string.permission_msg_camera); }

        @Override
        public void onFinished(final BasePermissionActivity caller, boolean granted, final Object... extra) {
            // If permission is denied or CameraUtils reports the camera unusable, nothing is
            // opened and no message is shown here.
            if (granted && CameraUtils.isCameraCanUse()) {
                // The launch runs 200 ms later on the main looper rather than inside the
                // permission callback.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doOpen((BaseActivity) caller, (Intent) extra[0]);
                    }
                }, 200);
            }
        }

        @Override
        public String getExpectedPermission() { return Manifest.permission.CAMERA; }
    };

    /**
     * Reads the "idc", "pair" and "dongle_info" booleans. When idc is set and the guide is needed,
     * the browser opens instead and no scanner starts. Otherwise exactly one of the two branches
     * below starts this activity. Example: idc=false, dongle_info=true takes the second branch
     * with for_idc_diag=false and for_dongle_info=true.
     */
    private static void doOpen(BaseActivity caller, Intent intent) {
        boolean isIdc = intent.getBooleanExtra("idc", false);
        boolean enableFullScreenCapture = true;

        if (isIdc && IdcdiagGuideHelper.needShowGuide()) {
            UiApiBu.trunk().openExtBrowser(caller, "https://guide.example/scanlinkintro.html");
            enableFullScreenCapture = false;
        }

        boolean isPair = intent.getBooleanExtra("pair", false);
        boolean isDonlgeInf = intent.getBooleanExtra("dongle_info", false);

        //连接盒子
        if (enableFullScreenCapture && !isDonlgeInf) {
            // Copying the caller's intent keeps its original extras, which ScanResultRunnable
            // later reads through getIntent().
            Intent it = new Intent(intent);
            it.setClass(caller, ToolsCaptureActivity.class);
            it.putExtra(EXTRA_FOR_IDC_DIAG, isIdc);
            it.putExtra(EXTRA_FOR_PAIR, isPair);
            caller.startActivity(it);
        }

        //获取盒子信息
        if (enableFullScreenCapture && isDonlgeInf) {
            Intent it = new Intent(intent);
            it.setClass(caller, ToolsCaptureActivity.class);
            it.putExtra(EXTRA_FOR_IDC_DIAG, isIdc);
            it.putExtra(EXTRA_FOR_DONGLE_INFO, isDonlgeInf);
            caller.startActivity(it);
        }
    }

    /**
     * Request code for the picture picker, matched in onActivityResult.
     */
    private static final int LOCAL_PICS_REQUEST = 0x2;
    private final String            TAG = "ToolsCaptureActivity";
    /**
     * True while a picked picture is being decoded. While it is set, setScanType and startPreview
     * leave camera scanning off.
     */
    private boolean                 albumRecognizing;
    private BQCCameraParam.MaEngineType mEngineType = BQCCameraParam.MaEngineType.DEFAULT;
    private AutoZoomOperator autoZoomOperator;
    /**
     * Set when scanning starts from onCreate or from a camera grant, so the first onResume does
     * not start it again. onPause clears it, so later resumes restart the camera.
     */
    private boolean                 firstAutoStarted = false;
    /**
     * Guards realStopPreview in onPause and the automatic restart in onResume, so neither touches
     * the camera before permission is granted.
     */
    private boolean                 isPermissionGranted;
    private APTextureView           mSurfaceView;
    /**
     * Set only in onParametersSetted. Until then configPreviewAndRecognitionEngine does nothing.
     */
    private boolean                 bqcServiceSetup;
    /**
     * 0 before the first resume, 1 after onResume, -1 after onPause. Several camera callbacks
     * return early at -1.
     */
    private int                     pauseOrResume = 0;
    /**
     * Computed once on the first preview frame and reused for every later frame.
     */
    private Rect                    scanRect;
    /**
     * Set once a code is decoded. It stops setScanType from re-enabling scanning and onResume from
     * restarting the camera. Only restartScan clears it.
     */
    private boolean                 scanSuccess = false;
    private View                    mLoadingView;
    /**
     * While true, ScanResultRunnable ignores results.
     */
    private boolean                 isLoading;
    private AppDlg                  mDlg;
    /**
     * Stays -1 until onParametersSetted stores the service's value. onPause passes it to
     * cameraScanHandler.release.
     */
    private long                    postcode = -1;  // 获取复位码成功的标志

    private MPaasScanService        bqcScanService;
    private CameraHandler           cameraScanHandler;
    private ScanType                mScanType = ScanType.SCAN_MA;
    private BaseQrcodeProcessor mCurQrcodeProcessor;
    private ToolScanTopView         mScanTopView;
    private ScanHandler             scanHandler;

    /**
     * Main-thread handler for the result runnable, toasts and the loading timeout.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * 识别结果回调
     */
    private class ScanResultRunnable implements Runnable {
        public String result;

        @Override
        public void run() {

            if (TextUtils.isEmpty(result)) {
                return;
            }

            // A result that arrives while the loading view is marked shown is dropped, not queued.
            if (isLoading) {
                return;
            }

            // Both flags come from the launch intent and tell QrcodeProcessorMgr which kind of
            // processor to choose.
            boolean bIsForPair = (null != getIntent() &&
                                  getIntent().getBooleanExtra("pair", false));
            boolean bIsForDongleInfo = (null != getIntent() &&
                                        getIntent().getBooleanExtra("dongle_info", false));

            //分发解析二维码
            mCurQrcodeProcessor = QrcodeProcessorMgr.getInst().getProcessor(result, bIsForPair, bIsForDongleInfo);
            LogEx.i(tag(), "qrcode: " + result + " will be processed by " + mCurQrcodeProcessor);

            {
                // Analytics event that records the raw text and the chosen processor's class name.
                Properties props = new Properties();
                props.setProperty("qrcode", result);
                props.setProperty("type", mCurQrcodeProcessor.getClass().getSimpleName());
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_SCAN, props);
            }

            sendScanResultUT(result);
            // The processor reports back through mQrcodeProcessorListener. The loading state is
            // cleared right after start, but a pending timeout from showLoading(true) is not
            // cancelled.
            mCurQrcodeProcessor.start(ToolsCaptureActivity.this, mQrcodeProcessorListener);
            showLoading(false);
        }
    }

    private ScanResultRunnable mScanResultRunnable = new ScanResultRunnable();
    /**
     * Camera and engine lifecycle callbacks from the scan service. Any UI work is moved onto the
     * UI thread with runOnUiThread.
     */
    private BQCScanCallback bqcCallback = new BQCScanCallback() {
        @Override
        public void onPreOpenCamera() {
        }

        @Override
        public void onOuterEnvDetected(boolean dark) {
        }

        @Override
        public void onCameraOpened() {
            if (pauseOrResume == -1) {
                return;
            }
        }

        @Override
        public void onCameraReady() {
        }

        @Override
        public void onFirstFrameRecognized() {
        }

        @Override
        public void onCameraClose() {
        }

        @Override
        public void onSurfaceAvaliable() {
            if (pauseOrResume == -1) {
                return;
            }
            // Checks the service but calls cameraScanHandler, which onCreate obtains from that
            // service.
            if (null != bqcScanService) {
                cameraScanHandler.onSurfaceViewAvailable();
            }
        }

        @Override
        public void onSurfaceUpdated() {
        }

        // Starts the preview and engine setup. pcode is kept so onPause can pass it to release.
        @Override
        public void onParametersSetted(final long pcode) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postcode = pcode;   // 设置复位码配置成功
                        bqcServiceSetup = true;
                        // This call and the one in initViews both need the view and
                        // bqcServiceSetup, so whichever runs once both are set does the wiring.
                        configPreviewAndRecognitionEngine();
                    }
                });
            }
        }

        @Override
        public void onCameraParametersSetFailed() {
        }

        @Override
        public void onStartingPreview() {
        }

        @Override
        public void onEngineLoadSuccess() {
        }

        // Runs for every shown frame, except after pause or while finishing. initScanRect works
        // out the crop rectangle only the first time and reapplies it after that.
        @Override
        public void onPreviewFrameShow() {
            if (pauseOrResume == -1) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initScanRect();
                }
            });
        }

        @Override
        public void onSetEnable() {
        }

        @Override
        public void onCameraErrorResult(int i) {
        }

        // Any scan-service error that comes outside a pause shows an alert whose OK button
        // finishes the activity.
        @Override
        public void onError(BQCScanError bqcScanError) {
            Log.d(TAG, "onError()");
            if (pauseOrResume == -1) {
                return;
            }
            if (ToolsCaptureActivity.this.isFinishing()) {
                return;
            }
            ToolsCaptureActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog(ToolsCaptureActivity.this.getString(com.yunos.tvhelper.ui.trunk.R.string.camera_open_error));
                }
            });
        }

        @Override
        public void onCameraAutoFocus(boolean b) {
        }

        @Override
        public void onCameraManualFocusResult(boolean b) {
        }

        @Override
        public void onCameraFrameRecognized(boolean b, long l) {
        }
    };

    /**
     * Actions requested by ToolScanTopView: torch, picture picking, album results and preview
     * control.
     */
    private ToolScanTopView.TopViewCallback topViewCallback = new ToolScanTopView.TopViewCallback() {
        @Override
        public void turnEnvDetection(boolean needEnable) {
        }

        // The torch state is read back after setting it, so the return value shows what the
        // service actually applied.
        @Override
        public boolean turnTorch() {
            if (bqcScanService != null) {
                boolean isTorch = bqcScanService.isTorchOn();
                bqcScanService.setTorch(!isTorch);
                return bqcScanService.isTorchOn();
            } else {
                return false;
            }
        }

        // Without storage permission the request goes through mStoragePermissionReq, whose grant
        // path opens the same picker.
        @Override
        public void selectPic() {
            if (PermissionChecker.checkSelfPermission(ToolsCaptureActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                commitPermissionReq(mStoragePermissionReq);
            } else {
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType("image/*");
                startActivityForResult(innerIntent , LOCAL_PICS_REQUEST);
            }
        }

        // Album decoding has finished: camera scanning is turned off, loading is dismissed, and
        // the result is handled with isAlbum true, so a result that is not an MA result shows a
        // failure toast.
        @Override
        public void onAlbumResult(MaScanResult result) {
            scanSuccess = true;
            albumRecognizing = false;
            if (scanHandler != null) {
                scanHandler.disableScan();
            }
            mUIHandler.post(mDismissLoadingRunnable);
            // Cleared here at once, not left to the posted dismiss runnable, so the result
            // runnable queued by handleMaScanResult is not dropped by its isLoading check.
            isLoading = false;
            handleMaScanResult(result, true);
        }

        @Override
        public void setOnAlbumRecognized(boolean albumRecognized) {
            albumRecognizing = albumRecognized;
        }

        @Override
        public void clearSurface() {
        }

        // Recreates scanHandler if it is missing, and opens the camera only when the service has
        // none open.
        @Override
        public void startPreview() {
            if (scanHandler == null) {
                scanHandler = new ScanHandler();
                scanHandler.setBqcScanService(bqcScanService);
            }
            if ((bqcScanService != null) && (bqcScanService.getCamera() == null)) {
                autoStartScan();
            }
        }

        @Override
        public void stopPreview(boolean isExit) {
            realStopPreview();
        }

        @Override
        public void scanSuccess() {
            scanSuccess = true;
        }

    };

    /**
     * showLoading(true) starts a 10 s timeout (10 * 1000 ms) that hides the view. Removing the
     * pending callback first means repeated calls restart one timer instead of adding more.
     */
    private void showLoading(boolean show) {
        this.isLoading = show;

        if (null != this.mLoadingView) {
            this.mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        //保护性隐藏
        if (show) {
            this.mUIHandler.removeCallbacks(mDismissLoadingRunnable);
            this.mUIHandler.postDelayed(mDismissLoadingRunnable, 10 * 1000);
        }
    }

    /**
     * Used both by the loading timeout and by onAlbumResult to hide the view and clear isLoading.
     */
    private Runnable mDismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != ToolsCaptureActivity.this.mLoadingView) {
                ToolsCaptureActivity.this.mLoadingView.setVisibility(View.GONE);
            }

            isLoading = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the scanner is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        // Zero animations, so the activity appears with no transition.
        this.overridePendingTransition(0, 0);
        setContentView(com.yunos.tvhelper.ui.trunk.R.layout.activity_scan);

        // Opened here and closed in onDestroy.
        ScanExecutor.open();
        autoZoomOperator = new AutoZoomOperator(this);
        bqcScanService = new MPaasScanServiceImpl();
        // The service must be initialised before its camera handler is fetched. Both are used by
        // every later camera call.
        bqcScanService.serviceInit(null);
        cameraScanHandler = bqcScanService.getCameraHandler();

        scanHandler = new ScanHandler();
        scanHandler.setBqcScanService(bqcScanService);

        // Without camera permission, scanning starts later from mCameraPermissionReq on a grant.
        // With permission it starts now, and any exception is logged while the activity carries
        // on.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            commitPermissionReq(this.mCameraPermissionReq);
        } else {
            isPermissionGranted = true;
            firstAutoStarted = true;
            try {
                autoStartScan();
            } catch (Exception e) {
                Log.e(TAG, "autoStartScan: Exception " + e.getMessage());
            }
        }

        initViews();
    }

    /**
     * Finds the texture view, top view and loading view, and tries to configure the engine. That
     * attempt succeeds only if the camera has already reported its parameters.
     */
    private void initViews() {
        mSurfaceView = (APTextureView) findViewById(com.yunos.tvhelper.ui.trunk.R.id.surfaceView);
        configPreviewAndRecognitionEngine();

        mScanTopView = (ToolScanTopView) findViewById(com.yunos.tvhelper.ui.trunk.R.id.top_view);
        mScanTopView.setTopViewCallback(topViewCallback);
        // Paired with detachActivity in onDestroy.
        mScanTopView.attachActivity(this);

        mLoadingView = findViewById(com.yunos.tvhelper.ui.trunk.R.id.scan_loading_wrapper);

        findViewById(com.yunos.tvhelper.ui.trunk.R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsCaptureActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Needs both the view and bqcServiceSetup. Passing forceInOrNot=true reapplies the current
     * scan type even when it has not changed.
     */
    private void configPreviewAndRecognitionEngine() {
        if ((mSurfaceView != null) && bqcServiceSetup) {
            bqcScanService.setDisplay(mSurfaceView);
            cameraScanHandler.onSurfaceViewAvailable();
            if (scanHandler == null) {
                scanHandler = new ScanHandler();
                scanHandler.setBqcScanService(bqcScanService);
            }
            scanHandler.registerAllEngine(false);
            setScanType(mScanType, mEngineType, true);
        }
    }

    /**
     * With force off and the same type, this returns early. Otherwise it turns scanning off,
     * applies the type and engine, and turns scanning back on only if no album decode is running
     * and nothing has been decoded yet. Example: once scanSuccess is true, a forced call sets the
     * type but leaves scanning off until restartScan.
     */
    public void setScanType(ScanType scanType, BQCCameraParam.MaEngineType engineType, boolean forceInOrNot) {
        if (!forceInOrNot && mScanType == scanType) {
            return;
        }
        // scanHandler is used below without a null check. In this class it is created in onCreate
        // and recreated wherever it is found null.
        if (bqcScanService == null) {
            return;
        }
        scanHandler.disableScan();
        mScanType = scanType;
        this.mEngineType = engineType;
        scanHandler.setScanType(mScanType, mEngineType);
        if (!albumRecognizing && !scanSuccess) {
            scanHandler.enableScan();
        }
    }

    /**
     * A grant here marks the permission granted, so onPause stops the preview and onResume
     * restarts the scan, as on the already-granted path.
     */
    private UiAppDef.IPermissionReq mCameraPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public void onFinished(BasePermissionActivity caller, boolean granted, Object... extra) {

            if (granted) {
                isPermissionGranted = true;
                firstAutoStarted = true;
                try {
                    autoStartScan();
                } catch (Exception e) {
                    Log.e(TAG, "autoStartScan: Exception " + e.getMessage());
                }
            } else {
                showCameraPermissionDenied();
            }
        }

        @Override
        public String getExpectedPermission() {
            return (Manifest.permission.CAMERA);
        }

        @Override
        public String getPermissionDescription() {
            return null;
        }
    };

    /**
     * The order is required: register bqcCallback with the camera handler, give ScanHandler its
     * context, then open the camera. It expects both handlers to exist.
     */
    private void autoStartScan() {
        cameraScanHandler.init(this, this.bqcCallback);
        // The activity is passed as the context and also as the ScanResultCallbackProducer, so
        // ScanHandler can call makeScanResultCallback.
        scanHandler.setContext(this, this);
        startPreview();
    }

    void showCameraPermissionDenied() {
        if (!isFinishing()) {
            showAlertDialog(this.getString(com.yunos.tvhelper.ui.trunk.R.string.camera_no_permission));
        }
    }


    /**
     * Storage permission for the picture picker. A grant opens the picker, and a denial shows an
     * alert that finishes the activity.
     */
    private UiAppDef.IPermissionReq mStoragePermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getPermissionDescription() {
            return SharelibCtx.ctx().getResources().getString(R.string.permission_msg_gallery_storage);
        }

        @Override
        public void onFinished(BasePermissionActivity caller, boolean granted, Object... extra) {
            if (granted) {
                try {
                    Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); //"android.intent.action.GET_CONTENT"
                    innerIntent.setType("image/*");
                    startActivityForResult(innerIntent, LOCAL_PICS_REQUEST);
                } catch (Exception e) {
                    Log.e(TAG, "autoStartScan: Exception " + e.getMessage());
                }
            } else {
                showGalleryPermissionDenied();
            }
        }

        @Override
        public String getExpectedPermission() {
            return (Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    };

    void showGalleryPermissionDenied() {
        if (!isFinishing()) {
            showAlertDialog(this.getString(com.yunos.tvhelper.ui.trunk.R.string.gallery_no_permission));
        }
    }

    /**
     * Joins both interfaces so one anonymous object serves as the engine callback and the
     * decode-info listener.
     */
    static interface MaScanCallbackWithDecodeInfoSupport extends MaScanCallback, IOnMaSDKDecodeInfo {}

    /**
     * Only SCAN_MA gets a callback. Any other scan type gets null.
     */
    @Override
    public BQCScanEngine.EngineCallback makeScanResultCallback(ScanType st) {

        if ((st == ScanType.SCAN_MA)) {

            return new MaScanCallbackWithDecodeInfoSupport() {

                // Scanning is turned off and the sound plays before the result is handled, so
                // later frames do not deliver more results for the same capture.
                @Override
                public void onResultMa(MultiMaScanResult result) {
                    scanSuccess = true;
                    if (scanHandler != null) {
                        scanHandler.disableScan();
                        scanHandler.shootSound();
                    }
                    handleMaScanResult(result, false);
                }

                // The MA proportion and average gray values are forwarded to the top view when it
                // exists. The other hooks below are empty.
                @Override
                public void onGetMaProportion(float v) {
                    if (mScanTopView != null) {
                        mScanTopView.onGetMaProportion(v);
                    }
                }

                @Override
                public void onGetAvgGray(int i) {
                    if (mScanTopView != null) {
                        mScanTopView.onGetAvgGray(i);
                    }
                }

                @Override
                public void onGetMaProportionAndSource(float v, int i) {

                }

                @Override
                public void onGetRecognizeStage(int i) {

                }

                @Override
                public void onGetWhetherFrameBlur(float v, float v1, boolean b) {

                }

                @Override
                public void onGetWhetherFrameBlurSVM(boolean b, long l, long l2) {

                }

                @Override
                public boolean onMaCodeInterceptor(List<String> list) {
                    return false;
                }

                @Override
                public void onScanResultType(int i, MultiMaScanResult multiMaScanResult) {

                }
            };

        } else {
            return null;

        }
    }


    /**
     * Opens the camera with an otherwise empty parameter map that asks for frame callbacks.
     * Scanning is turned on only when no album decode is running.
     */
    public void startPreview() {
        Map<String, Object> controlParamMap = initCameraControlParams();
        controlParamMap.put("key_support_frame_callback", "yes");
        cameraScanHandler.configAndOpenCamera(controlParamMap);

        if (!albumRecognizing) {
            bqcScanService.setScanEnable(true);
        }
    }

    /**
     * Returns a new empty map on each call, so the key added in startPreview never carries over.
     */
    private Map<String, Object> initCameraControlParams() {
        Map<String, Object> controlParamMap = new HashMap<>();
        return controlParamMap;
    }

    /**
     * Closes the camera and then turns scanning off. scanHandler must not be null here.
     */
    private void realStopPreview() {
        cameraScanHandler.closeCamera();
        scanHandler.disableScan();
    }

    /**
     * Turns scanning back on and clears scanSuccess. It does nothing when scanHandler is null. The
     * pair dialog listener calls it.
     */
    public void restartScan() {
        if (scanHandler != null) {
            scanHandler.enableScan();
            scanSuccess = false;
        }
    }

    /**
     * Tells the top view scanning has started. The crop rectangle is computed once from the camera
     * and the view size, then applied to the service on every call.
     */
    private void initScanRect() {
        mScanTopView.onStartScan();
        if (scanRect == null) {
            //set crop rect
            scanRect = mScanTopView.getScanRect(bqcScanService.getCamera(), mSurfaceView.getWidth(), mSurfaceView.getHeight());
            Log.d(TAG, "cropWidth: " + mScanTopView.getCropWidth());
        }
        bqcScanService.setScanRegion(scanRect);
    }

    /**
     * Restarts the camera only when it was not already started in this cycle, nothing has been
     * decoded, the views exist and permission is granted. Example: the first resume after onCreate
     * with permission skips because firstAutoStarted is true, but a resume after a pause restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        pauseOrResume = 1;
        if (scanHandler == null) {
            scanHandler = new ScanHandler();
            scanHandler.setBqcScanService(bqcScanService);
        }
        if (!firstAutoStarted && !scanSuccess && mScanTopView != null && isPermissionGranted) {
            try {
                autoStartScan();
            } catch (Exception e) {
                Log.e(TAG, "autoStartScan: Exception " + e.getMessage());
            }
        }
        if (mScanTopView != null) {
            // The torch control is hidden on every resume.
            mScanTopView.hideTorch();
        }

    }

    /**
     * The order is: mark paused so callbacks return early, stop the preview, release the camera
     * handler with the stored postcode, then reset the scan handler.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseOrResume = -1;
        firstAutoStarted = false;
        if (isPermissionGranted) {
            realStopPreview();
        }
        if (bqcScanService != null && cameraScanHandler != null) {
            // postcode is still -1 here if the camera never reported its parameters.
            cameraScanHandler.release(postcode);        // 传入复位码

        }
        if (scanHandler != null) {
            scanHandler.reset();
        }
    }

    /**
     * Reverses onCreate: the service is taken down, ScanHandler loses its context and is
     * destroyed, the views and zoom operator are released, and the executor is closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bqcScanService == null) {
        } else {
            bqcScanService.serviceOut(null);
        }
        if (scanHandler != null) {
            scanHandler.removeContext();
            scanHandler.destroy();
        }
        if (mScanTopView != null) {
            mScanTopView.detachActivity();
        }
        if (autoZoomOperator != null) {
            autoZoomOperator.clearActivity();
        }
        ScanExecutor.close();
    }

    @Override
    protected boolean ignoreRacctReq() { return true;}

    /**
     * 处理相册扫码
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case LOCAL_PICS_REQUEST:
                Uri uri = data.getData();
                if (mScanTopView != null) {
                    mScanTopView.onPictureSelected(uri);
                    showLoading(true);
                }
                break;
        }
    }


    /**
     * An alert with one button that finishes the activity. It is used for camera errors and denied
     * permissions.
     */
    private void showAlertDialog(String msg) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(getString(com.yunos.tvhelper.ui.trunk.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToolsCaptureActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Each non-empty text in a multi result is handled. Because handleScanResult replaces the
     * pending text, codes handled before the runnable runs collapse to the last one. The toast
     * appears only for album results that are neither type, such as null. Exceptions are logged
     * and swallowed.
     */
    private void handleMaScanResult(BQCScanResult result, boolean isAlbum) {
        try {
            if (result instanceof MultiMaScanResult) {
                MultiMaScanResult multiMaScanResult = (MultiMaScanResult) result;
                for (MaScanResult maScanResult : multiMaScanResult.maScanResults) {
                    if (maScanResult != null && !TextUtils.isEmpty(maScanResult.text)) {
                        handleScanResult(maScanResult.text);
                    }
                }
            } else if (result instanceof MaScanResult) {
                MaScanResult scanResult = (MaScanResult) result;
                if (scanResult != null && !TextUtils.isEmpty(scanResult.text)) {
                    handleScanResult(scanResult.text);
                }
            } else if (isAlbum) {
                showToast(com.yunos.tvhelper.ui.trunk.R.string.qrcode_scan_fail);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Replaces any pending result runnable with one for this text, so the main thread processes at
     * most one queued result.
     */
    private void handleScanResult(String result) {
        this.mUIHandler.removeCallbacks(this.mScanResultRunnable);
        this.mScanResultRunnable.result = result;
        this.mUIHandler.post(this.mScanResultRunnable);
    }

    /**
     * Posted to the main handler so the toast can be requested from any thread.
     */
    private void showToast(final int resId) {
        this.mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ToolsCaptureActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty result sends the "mtrace_scan" event with no "url" property.
     */
    private void sendScanResultUT(String result) {
        Properties properties = new Properties();
        if (!TextUtils.isEmpty(result)) {
            properties.put("url", result);
        }
        UTUtils.sendCommentUt("mtrace_scan", properties);
    }

    /**
     * Shows at most one pair dialog at a time, with outside touches not closing it and a single
     * highlighted positive button.
     */
    private void showPairDlg() {
        if (null != this.mDlg) {
            return;
        }

        this.mDlg = new AppDlg();
        this.mDlg.setCaller(this);

        this.mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        this.mDlg.setDlgListener(this.mDlgListener)
                .dlgView()
                    .hideTitle()
                    .setMsg(com.yunos.tvhelper.ui.trunk.R.string.qrcode_pair_dlg_msg)
                    .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, com.yunos.tvhelper.ui.trunk.R.string.faq_dlg_sure, null)
                        .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);

        this.mDlg.showAsPopup();
    }

    /**
     * The button and cancel paths both dismiss and clear the dialog, then call restartScan so the
     * camera scans again.
     */
    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object extra) {

            if (null != ToolsCaptureActivity.this.mDlg) {
                ToolsCaptureActivity.this.mDlg.dismissIf();
                ToolsCaptureActivity.this.mDlg = null;
            }

            ToolsCaptureActivity.this.restartScan();
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            this.onBtnClicked(dlg,
                              DlgDef.DlgBtnId.NEGATIVE,
                              null);
        }
    };

    /**
     * Checks that the reporting processor is the current one and clears it. The static listener
     * gets the result once, then the activity finishes or, if processing is not finished, shows
     * the pair dialog.
     */
    private UiAppDef.IOnQrcodeProcessed mQrcodeProcessorListener = new UiAppDef.IOnQrcodeProcessed() {
        @Override
        public void onQrcodeProcessed(BaseQrcodeProcessor processor, boolean processFinished, Object result) {
            LogEx.i(tag(), "hit: " + processor);

            AssertEx.logic(ToolsCaptureActivity.this.mCurQrcodeProcessor == processor);
            ToolsCaptureActivity.this.mCurQrcodeProcessor = null;

            if (mQrcodeListener != null) {
                // The result is cast to String, so a processor that returns another type would
                // throw ClassCastException here.
                String code = (String) result;
                mQrcodeListener.onResult(code);
                mQrcodeListener = null;
            }

            if (processFinished) {
                ToolsCaptureActivity.this.finish();
            } else {
                ToolsCaptureActivity.this.showPairDlg();
            }
        }
    };

    public boolean isTorchOn() {
        if (bqcScanService != null) {
            return bqcScanService.isTorchOn();
        } else {
            return false;
        }
    }

    /**
     * Passes the value to the zoom operator with 0 as the second argument. It does nothing when
     * the operator is null.
     */
    public void startContinueZoom(int value) {
        if (autoZoomOperator != null) {
            autoZoomOperator.startAutoZoom(value, 0);
        }
    }

    public void setZoom(int zoom) {
        if (bqcScanService != null) {
            bqcScanService.setZoom(zoom);
        }
    }

    public void revertZoom() {
        if (bqcScanService != null) {
            bqcScanService.setZoom(Integer.MIN_VALUE);
        }
    }
}
