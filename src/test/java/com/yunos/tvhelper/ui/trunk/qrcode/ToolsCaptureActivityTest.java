/*
 * Robolectric tests of the QR scan activity, fed a picture from the album instead of a camera
 * frame. Native graphics mode makes the bitmaps real pixels that can be decoded. start() accepts
 * the policy, grants camera and storage permissions, registers one camera and builds an
 * AboutActivity host. scanAPairingCodeFromTheAlbum opens the scan in pairing mode, taps the album
 * button, checks that a GET_CONTENT pick started and answers it with a PNG built by qrPicture. The
 * tests then poll the main looper until the pairing intent appears or the scan finishes; the
 * second also checks that a listener given to an earlier scan is not called.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yunos.lego.AppStartTest;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.setting.SettingPagesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The QR scan, opened for pairing: a code picked from the album is decoded and handed on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsCaptureActivityTest {

    /** A picture of the QR code of the text, as a photo in the album. */
    private static Uri qrPicture(String text) throws Exception {
        // Each module of the 400x400 matrix becomes one pixel: black where set, white elsewhere.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // A fixed name under the cache dir means each call overwrites the last picture. The result
        // is a file URI handed back as the picked image.
        File f = new File(LegoApp.ctx().getCacheDir(), "qr.png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Uri.fromFile(f);
    }

    private Activity mHost;

    /** The policy agreed, camera and storage granted, a camera there, and a page to open the scan from. */
    @Before
    public void start() {
        AppStartTest.acceptPrivacyPolicy();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers camera id 0 so a camera lookup finds one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        mHost = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    /** Opens the scan for pairing and hands it a pairing code picked from the album; returns the scan. */
    private Activity scanAPairingCodeFromTheAlbum() throws Exception {
        ToolsCaptureActivity.open((AboutActivity) mHost, new Intent().putExtra("pair", true));
        // idleFor advances the main looper clock 300 ms and runs what came due, so a delayed start
        // has happened before next() reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Activity capture = SettingPagesTest.next(mHost);
        capture.findViewById(R.id.scan_album).performClick();
        // The album button must start a pick for result. receiveResult then delivers the generated
        // picture as if the user chose it.
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(qrPicture("https://motou.youku.com/?a=MagicDongle-01&b=%E5%AE%A2%E5%8E%85&rn=1")));
        return capture;
    }

    @Test
    public void aPairingCodeFromTheAlbumStartsThePairing() throws Exception {
        Activity capture = scanAPairingCodeFromTheAlbum();

        Intent pair = null;
        // A GET_CONTENT start is skipped. The loop ends on the first other started activity or
        // after 5 s; if it times out, pair stays null and the next line throws.
        for (long end = System.currentTimeMillis() + 5000; null == pair && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(capture).getNextStartedActivity();
            pair = null != next && !Intent.ACTION_GET_CONTENT.equals(next.getAction()) ? next : null;
        }
        // The code's a and b parameters are expected as the deviceName and displayName extras.
        // With rn=1, rename is expected true, and the scan finishes after handing them on.
        assertEquals("com.yunos.intent.action.QUICK_MOTOU_PAIR", pair.getAction());
        assertEquals("MagicDongle-01", pair.getStringExtra("deviceName"));
        assertEquals("客厅", pair.getStringExtra("displayName"));
        assertTrue(pair.getBooleanExtra("rename", false));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void aScanOpenedWithoutAListenerAnswersNoEarlierOne() throws Exception {
        // a scan for the dongle's info that the user leaves without a code
        List<String> earlier = new ArrayList<>();
        // This scan gets earlier::add as its listener and is then closed without reading a code.
        ToolsCaptureActivity.open((AboutActivity) mHost, new Intent().putExtra("dongle_info", true), earlier::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SettingPagesTest.next(mHost).finish();

        Activity capture = scanAPairingCodeFromTheAlbum();
        for (long end = System.currentTimeMillis() + 5000; !capture.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(capture.isFinishing());
        // Anything the later pairing scan handed to the earlier listener would land in earlier and
        // show in the failure message.
        assertTrue(earlier.toString(), earlier.isEmpty());
    }
}
