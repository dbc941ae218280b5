package com.taobao.motou.ui.localplay;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.youku.motou.standin.UploadStandin;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.api.UiApiBu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The local-play screen, opened through its bundle: a picked video goes to the device's upload service. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {
    @Test
    public void aPickedVideoIsUploadedToTheFollowedDevice() throws Exception {
        AppStartTest.acceptPrivacyPolicy();
        IDeviceBridge bridge = DevBridgeManager.getInstance().getDeviceBridge();
        RendererStandIn dongle = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
        UploadStandin device = new UploadStandin("127.0.0.1");
        try {
            // Following the renderer gives the screen a device to upload to.
            AppStartTest.follow(dongle.udn());

            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            UiApiBu.localPlay().open(from);
            LocalPlayActivity screen = Robolectric.buildActivity(LocalPlayActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            screen.findViewById(R.id.choose_file).performClick();
            // The picker is started for a result, so its intent is taken from the
            // started-for-result record and answered below.
            Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
            // The chooser wraps the real pick intent in EXTRA_INTENT; only that inner intent
            // carries the video type.
            assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

            File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write("a few bytes of video".getBytes());
            }
            // Answering the picker with the file's URI starts the upload; the result arrives
            // asynchronously, so upload_info is polled.
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
            TextView upload = screen.findViewById(R.id.upload_info);
            waitFor("uploaded", () -> upload.getText().toString().startsWith("file:"));
            // The server stores the file under its DIR with the picked file's name, and the bytes
            // must come through unchanged.
            assertEquals("file:" + UploadStandin.DIR + "clip.mp4", upload.getText().toString());
            assertArrayEquals("a few bytes of video".getBytes(), device.files.get(UploadStandin.DIR + "clip.mp4"));
            // The video info line shows the picked file's local path.
            assertEquals("文件:" + clip.getPath(), ((TextView) screen.findViewById(R.id.video_info)).getText().toString());
        } finally {
            device.stop();
            dongle.stop();
            bridge.search();
            waitFor("the followed device dropped", () -> null == bridge.getPollDevice());
            AppStartTest.endApp();
        }
    }
}
