/*
 * A Robolectric test of the whole update flow from the settings page against MtopGateway, whose
 * address is injected through a system property. The first click on the update row starts a check,
 * and await polls until UpdateChecker reports an update. The second click shows the confirm
 * dialog. Confirming downloads the package and starts an install intent, whose content URI and the
 * downloaded bytes are then checked.
 */
package com.yunos.tvhelper.ui.trunk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.youku.motou.standin.MtopGateway;
import com.yunos.lego.AppStartTest;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.SettingActivity;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The settings page's update row: check with the cloud gateway, confirm, download, install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Up to 500 tries at 20 ms each, about 10 s. The main looper is idled between tries so posted
     * callbacks run, and the final check fails with the given message.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        // Set before the policy is accepted and any page is built.
        ShadowSystemProperties.override("debug.motou.mtop.host", MtopGateway.shared().address());
        AppStartTest.acceptPrivacyPolicy();
        LegoApp.ctx().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_update).performClick();
        await("the check answered", () -> UpdateChecker.getInst().isUpdateAvailable());

        // Once an update is known, the same row opens the confirm dialog instead of checking
        // again.
        settings.findViewById(R.id.setting_update).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("魔投 1.0.2：投屏更稳定",
                ((TextView) confirm.findViewById(R.id.app_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.app_dialog_ok).performClick();

        File apk = new File(UpdateChecker.getInst().getDownloadFilePath());
        Intent[] install = new Intent[1];
        // Other started activities are drained and skipped; only one whose type is the
        // package-archive MIME type counts.
        await("the package installs", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (null != next && "application/vnd.android.package-archive".equals(next.getType())) {
                install[0] = next;
            }
            return null != install[0];
        });
        // The install goes through a FileProvider content URI for the downloaded file.
        assertEquals("content://com.youku.motou.update.fileProvider/update_ext/tvhelper_update.apk",
                install[0].getDataString());
        // The downloaded file must hold exactly the bytes the gateway served, read as UTF-8.
        assertEquals("The quick brown fox jumps over the lazy dog.", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
