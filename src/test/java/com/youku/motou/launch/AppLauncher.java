package com.youku.motou.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Not a test: starts the app under Robolectric (the host) the way a phone does: the Application
 * from the manifest, then the manifest's launcher activity; prints the screen's visible texts and
 * writes a PNG of it. Run it through {@link LaunchApp}; surefire's default includes skip it.
 * Java system properties named debug.motou.* become Android system properties, the settings that
 * point the app's fixed addresses at this machine; with debug.motou.ssdp.addr given, the phone is on
 * Wi-Fi, so the DLNA stack starts and searches there. With -Dagree, the user agrees to the privacy
 * policy and each screen the app then opens is started the same way, printed and drawn
 * (target/screenshot-<n>-<activity>.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Copied before anything below runs, so every app code path from here on reads the
        // overrides. Only keys with this prefix are copied.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("debug.motou.")) {
                ShadowSystemProperties.override(key, System.getProperty(key));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Only the presence of the property counts here; its value is read by the app, not by this
        // check.
        if (System.getProperty("debug.motou.ssdp.addr") != null) {
            // the phone is on the Wi-Fi the settings point at (the host's network is mobile data by default)
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
        }
        System.out.println("Application: " + app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // setPackage limits the match to this app's activities.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // An empty result writes no screenshot and the run still ends successfully.
        if (launchers.isEmpty()) {
            System.out.println("No launcher activity in the manifest yet: no screen to show.");
            return;
        }
        // Only the first match is started; any other launcher activity is ignored.
        String activityName = launchers.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + activityName);

        // The class must be on the test classpath; otherwise ClassNotFoundException fails the run.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activityName);
        // a phone gives the shown window focus; Robolectric's setup() does not
        Activity activity = Robolectric.buildActivity(cls, main).setup().windowFocusChanged(true).get();
        // Runs work the start posted to the main looper, such as a dialog shown from a post, so
        // the drawing includes it.
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, null);

        if (null != System.getProperty("agree")) {
            // the user agrees to the privacy policy; the app then opens its screens one over another
            Dialog policy = ShadowDialog.getLatestDialog();
            // If the dialog is missing, not showing or lacks this id, the run ends here without
            // failing.
            int ok = app.getResources().getIdentifier("app_dialog_ok", "id", app.getPackageName());
            if (null == policy || !policy.isShowing() || null == policy.findViewById(ok)) {
                System.out.println("No privacy-policy dialog to agree to.");
                return;
            }
            System.out.println("Agreeing to the privacy policy.");
            policy.findViewById(ok).performClick();
            int n = 1;
            // The loop stops at most 8 s after the click, or after 3 s with no new screen.
            // quietSince resets on each screen, so screens at 1 s and 2.5 s end the loop at 5.5 s.
            long end = System.currentTimeMillis() + 8000;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
                shadowOf(Looper.getMainLooper()).idle();
                // Each started intent is taken off the queue once, so each screen is built once.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (null == next) {
                    // Lets the app's background threads make progress between idle passes.
                    Thread.sleep(10);
                    continue;
                }
                ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
                // The intent is already consumed and dropped, and quietSince is not reset for it.
                if (null == ri) {
                    System.out.println("Started, but no activity of the app takes it: " + next);
                    continue;
                }
                System.out.println("The app opened: " + ri.activityInfo.name);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
                // Each screen is built fresh from the intent, not from any back stack the app
                // keeps.
                Activity screen = Robolectric.buildActivity(nextCls, next).setup().windowFocusChanged(true).get();
                shadowOf(Looper.getMainLooper()).idle();
                // For example "-1-MainActivity" writes target/screenshot-1-MainActivity.png.
                show(screen, "-" + (n++) + "-" + nextCls.getSimpleName());
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /**
     * Prints the screen's visible texts and writes its PNG, the dialogs shown over it drawn dimmed
     * and centred; suffix null: the main screenshot file, else a file named after it.
     */
    private static void show(Activity activity, String suffix) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Visible texts of " + activity.getClass().getSimpleName() + ":");
        printTexts(root);

        // Bitmap.createBitmap throws if the decor view has not been laid out to a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // dialogs are windows of their own: drawn dimmed and centred over the activity
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The main screen draws every showing dialog. Later screens draw only their own
            // dialogs, so an earlier screen's dialog is not repeated.
            if (dialog.isShowing() && (null == suffix || dialog.getOwnerActivity() == activity)) {
                View dlgRoot = dialog.getWindow().getDecorView();
                printTexts(dlgRoot);
                // The dim covers everything drawn so far, earlier dialogs included. Alpha 0x99 is
                // 153/255, about 60 %.
                canvas.drawColor(0x99000000);
                canvas.save();
                // For example a 720 px root at xhdpi and a 600 px dialog give an x offset of 60.
                canvas.translate((root.getWidth() - dlgRoot.getWidth()) / 2f, (root.getHeight() - dlgRoot.getHeight()) / 2f);
                dlgRoot.draw(canvas);
                // Restoring undoes the translation before the next dialog is placed.
                canvas.restore();
            }
        }
        String path = System.getProperty("screenshot", "target/screenshot.png");
        if (null != suffix) {
            // A trailing ".png" is replaced, otherwise the suffix is appended:
            // "target/screenshot.png" becomes "target/screenshot-1-Main.png".
            path = path.replaceFirst("(\\.png)?$", suffix + ".png");
        }
        // Made absolute so getParentFile is non-null for a bare file name.
        File out = new File(path).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot (" + root.getWidth() + "x" + root.getHeight() + "): " + out);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
