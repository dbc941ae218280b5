/*
 * Drives the user-centre screens under Robolectric by clicking views and checking the intent each
 * click started, then building the next screen from that intent so a test walks from page to page
 * as a user would. The helpers next, assertBrowser and controlParams each take the next started
 * intent off the activity's queue, so each must follow exactly one click that starts something.
 * The device test binds a device into the local device store, waits for the store's own thread
 * before reading it, and unbinds again before it ends. start and end bracket every test, so each
 * one begins and finishes with the same app state.
 */
package com.taobao.motou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.activity.AboutActivity;
import com.taobao.motou.activity.SettingActivity;
import com.taobao.motou.activity.SettingItemActivity;
import com.taobao.motou.activity.UserCenterActivity;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.photo.PhotoDirActivity;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairEntryActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.control.DeviceControlActivity;
import com.yunos.tvhelper.ui.trunk.setting.SettingPagesTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The user centre, opened through its bundle and the main screen's links: the my tab, settings,
 * about, the privacy and permission pages.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void start() {
        // Every test needs the policy accepted before any screen is built, and @Before runs this
        // ahead of each one.
        AppStartTest.acceptPrivacyPolicy();
    }

    /** Starts the activity that the click on the shown page asked for, and checks its class. */
    private static Activity next(Activity from, Class<? extends Activity> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the following one; if the click started nothing the intent is null and the test
        // fails at getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the very intent that was sent lets the next screen read the extras the
        // click put there, and setup takes it through create and resume so its views can be
        // clicked.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void assertBrowser(String url, Activity from) {
        // Policy rows start an ACTION_VIEW intent carrying the url as data rather than one of the
        // app's activities, so only action and data are checked.
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    /** The main screen's link with the parameters DeviceControlActivity reads. */
    private static JSONObject controlParams(Activity from) throws JSONException {
        Intent control = shadowOf(from).getNextStartedActivity();
        // The class is found by resolving the intent through the package manager, which checks
        // where it lands even when the intent names no component.
        assertEquals(DeviceControlActivity.class.getName(), from.getPackageManager().resolveActivity(control, 0).activityInfo.name);
        // All of the link's parameters travel as one JSON string in the "parameter" extra.
        return new JSONObject(control.getStringExtra("parameter"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger's tap on a row of the list. */
    private static void tap(RecyclerView list, View row) {
        // Row bounds are in the list's coordinates, so the centre is offset plus half the size; a
        // row at top 120 with height 80 is tapped at y 160.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and up events are sent to the list rather than calling performClick on the row,
        // so the list's own touch handling turns them into the tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper's posted work makes the tap's effects, such as a started
        // activity, visible before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void end() {
        // Runs after each test whether it passed or failed.
        AppStartTest.endApp();
    }

    @Test
    public void theSettingsShowTheVersionOpenThePoliciesAndAbout() {
        // A bare activity is the host, so the only intent it holds afterwards is the one open
        // sent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UiApiBu.userCenter().open(from);
        Activity my = next(from, UserCenterActivity.class);
        assertEquals("我的", text(my.getWindow().getDecorView(), R.id.user_center_title));

        my.findViewById(R.id.user_center_setting).performClick();
        Activity settings = next(my, SettingActivity.class);
        View about = settings.findViewById(R.id.user_center_setting_about);
        // The about row's subtitle holds the version text that the about page shows again below.
        assertEquals("版本 1.0.1(22053101)", text(about, R.id.user_center_setting_sub_title));
        // the secure centre (and logout) rows stay hidden; the privacy row shows
        assertEquals(View.GONE, settings.findViewById(R.id.user_secure_center).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.user_privacy).getVisibility());

        // rows and urls are paired by index: rows[i] must open urls[i], so a new row needs its url
        // at the same position.
        int[] rows = {R.id.user_center_setting_policy, R.id.user_center_setting_policy_history, R.id.user_center_setting_user};
        String[] urls = {SharedPreferenceUtils.getPrivacyUrl(), SharedPreferenceUtils.getPrivacyHistoryUrl(), SharedPreferenceUtils.getUserUrl()};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertBrowser(urls[i], settings);
        }

        // The about row is clicked only after the loop has taken all three browser intents off the
        // queue, so next reads the about intent.
        about.performClick();
        Activity aboutPage = next(settings, AboutActivity.class);
        assertEquals("魔投 1.0.1(22053101)", text(aboutPage.getWindow().getDecorView(), R.id.user_center_about_version));
        // The expected year is read from the calendar at run time, so the assertion holds in any
        // year.
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " 魔投",
                text(aboutPage.getWindow().getDecorView(), R.id.user_center_about_copyright));
    }

    @Test
    public void theMyTabOfTheMainScreenOpensControlTheTutorialAndAddsADeviceAndUnbindsIt() throws Exception {
        // The device is parsed from a key=value description line and bound together with a network
        // name, which makes it the current device the my tab lists.
        LocalDevApiBu.api().bindDevice(ProbePublic.Device.parser("dongle_MagicCast apMode=0 pairState=0 ip=10.0.0.22"
                + " name=MagicCast-2 deviceName=Hall version=2.0.0 uuid=uuid:MagicCast-2", "HomeWiFi"));
        // Without this wait the tab could render before the bind has reached the store.
        waitForTheStore();
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        UiApiBu.trunk().openControl(from, "", "");
        Activity my = SettingPagesTest.next(from);
        // Idling after the tab click lets its content, including the device rows, be laid out
        // before it is read.
        my.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout devices = my.findViewById(R.id.user_center_devices);
        // the fixed "my devices" row, then the current device only
        assertEquals(2, devices.getChildCount());
        View row = devices.getChildAt(1).findViewById(R.id.user_center_device);
        // Both the row's title and its tag are compared with the store's current device, so the
        // row is shown to stand for that device.
        assertEquals(LocalDevApiBu.api().getCurrentSelectDevice().displayName, text(row, R.id.user_center_list_item_title));
        assertEquals(LocalDevApiBu.api().getCurrentSelectDevice(), row.getTag());
        row.performClick();
        // The device row opens the control screen with an empty vid.
        assertEquals("", controlParams(my).getString("vid"));

        my.findViewById(R.id.user_center_tuition).performClick();
        JSONObject tutorial = controlParams(my);
        // The tutorial's vid comes from SupportApiBu's orange().motou().guideVid, so the test
        // follows whatever that value is.
        assertEquals(SupportApiBu.api().orange().motou().guideVid, tutorial.getString("vid"));
        assertEquals("使用教程", tutorial.getString("title"));
        assertEquals("user", tutorial.getString("fromPage"));

        my.findViewById(R.id.user_center_add_device).performClick();
        next(my, DonglePairEntryActivity.class);
        // the store is static: the next test starts with no device, as a new process does
        LocalDevApiBu.api().unbindDevice();
        waitForTheStore();
        // After the unbind the controller tab's title is the no-device text joined with the
        // not-connected text.
        my.findViewById(R.id.tab_controller).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(my.getString(R.string.vc_no_device) + my.getString(R.string.vc_not_connect), text(my.getWindow().getDecorView(), R.id.vc_device_title));
    }

    @Test
    public void thePhotoToolKeyOpensTheAlbum() {
        Activity my = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The listener set on the setting row is taken and called with a view carrying the feature
        // item id and a FeatureItem tag, as a feature entry would send, so no feature grid has to
        // be on screen.
        View.OnClickListener handler = shadowOf((View) my.findViewById(R.id.user_center_setting)).getOnClickListener();
        FeatureItem photo = new FeatureItem();
        photo.type = FeatureItem.INTERNAL_TYPE;
        photo.key = FeatureItem.TOOL_PHOTO;
        View item = new View(my);
        item.setId(R.id.user_center_feature_item);
        item.setTag(photo);
        handler.onClick(item);
        assertEquals(PhotoDirActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    /** The store writes on its own thread; a load answers after the writes. */
    private static void waitForTheStore() throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        // Because a load answers only after earlier writes, the flag being set shows that the
        // preceding bind or unbind is stored.
        LocalDevApiBu.api().loadLocalDevices(group -> loaded.set(true));
        // Polls every 10 ms for at most 5 seconds, idling the main looper each turn in case the
        // answer is delivered there; the assertTrue fails the test at the limit instead of letting
        // it hang.
        for (long end = System.currentTimeMillis() + 5000; !loaded.get(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void privacyListsThePermissionsAndTheDetailOpensTheAppsSystemSettings() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.user_privacy).performClick();
        Activity privacy = next(settings, SettingItemActivity.class);

        privacy.findViewById(R.id.system_permission).performClick();
        Activity list = next(privacy, SettingItemActivity.class);
        RecyclerView rv = list.findViewById(R.id.permission_list);
        // Three permissions are listed, and the child at index 1 is the storage one.
        assertEquals(3, rv.getAdapter().getItemCount());
        View second = rv.getChildAt(1);
        assertEquals("存储", text(second, R.id.permission_title));

        tap(rv, second);
        // peek leaves the intent queued, so next can still take it and build the detail screen
        // from it.
        Intent detailIntent = shadowOf(list).peekNextStartedActivity();
        assertEquals("permission_storage", detailIntent.getStringExtra("permission"));
        Activity detail = next(list, SettingItemActivity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("使用目的", text(root, R.id.title1));
        assertTrue(text(root, R.id.summary1).contains("相册"));

        detail.findViewById(R.id.user_privacy).performClick();
        assertBrowser(SharedPreferenceUtils.getPrivacyUrl(), detail);
        detail.findViewById(R.id.setting).performClick();
        Intent sys = shadowOf(detail).getNextStartedActivity();
        // The detail's setting button opens the system's application details page for the app's
        // own package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", sys.getAction());
        assertEquals("package:com.youku.motou", sys.getDataString());
    }
}
