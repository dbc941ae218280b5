/*
 * Each test hands BasePermissionActivity.commitPermissionReq a camera request whose onFinished
 * checks that it gets back the same activity and the same first param, then appends the granted
 * flag to mAnswers. Description popups are answered through their buttons, and system requests
 * through onRequestPermissionsResult. The order of answers is then compared as a list string.
 */
package com.yunos.tvhelper.ui.app.permission;

import static com.yunos.lego.AppStartTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.yunos.lego.AppStartTest;
import com.yunos.tvhelper.ui.app.UiAppDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions as the scan and update screens ask for them: the answer comes back to the
 * request with its params.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePermissionActivityTest {
    /**
     * Passed as the only param. onFinished asserts identity, so an answer that arrives without
     * this exact object fails inside the callback.
     */
    private final Intent mParam = new Intent("scan");
    /**
     * Answers collect in call order, so a grant followed by a denial reads "[true, false]".
     */
    private final List<Object> mAnswers = new ArrayList<>();
    private BasePermissionActivity mActivity;

    private UiAppDef.IPermissionReq req(final String desc) {
        return new UiAppDef.IPermissionReq() {
            @Override public String getPermissionDescription() { return desc; }
            @Override public String getExpectedPermission() { return Manifest.permission.CAMERA; }
            @Override public void onFinished(BasePermissionActivity self, boolean granted, Object... params) {
                assertSame(mActivity, self);
                assertSame(mParam, params[0]);
                mAnswers.add(granted);
            }
        };
    }

    /** Clicks the button of the description popup, the last window shown. */
    private static void click(String text) {
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The popup is taken to be the last entry of the window list; find looks up the button by
        // its text inside that window.
        View btn = find(windows.get(windows.size() - 1), text);
        btn.performClick();
    }

    private void answer(int result) {
        // This is null when nothing was requested, so it is called only after a request. Reusing
        // its request code lets the activity match the answer to the pending request.
        ShadowActivity.PermissionsRequest asked = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        mActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(BasePermissionActivity.class).setup().get();
    }

    @After
    public void end() {
        AppStartTest.endApp();
    }

    @Test
    public void aHeldPermissionAnswersAtOnce() {
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mActivity.commitPermissionReq(req("camera"), mParam);
        assertEquals("[true]", mAnswers.toString());
        // With the permission already held, no system request is made at all.
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
    }

    @Test
    public void theDescriptionComesFirstThenTheSystemAsks() {
        mActivity.commitPermissionReq(req("camera for the scan"), mParam);
        // Nothing is answered while the description popup is still showing.
        assertEquals("[]", mAnswers.toString());
        click("去授权");
        answer(PackageManager.PERMISSION_GRANTED);
        // without a description the system asks at once
        mActivity.commitPermissionReq(req(null), mParam);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("[true, false]", mAnswers.toString());
    }

    @Test
    public void cancellingTheDescriptionAsksNothing() {
        mActivity.commitPermissionReq(req("camera for the scan"), mParam);
        click("取消");
        // Cancelling answers false directly, without any system request.
        assertEquals("[false]", mAnswers.toString());
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
    }
}
