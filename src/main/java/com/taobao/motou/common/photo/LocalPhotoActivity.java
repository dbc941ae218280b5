/*
 * Opens a screen that hosts LocalPhotoFragment and hands it the album name from the launching
 * intent, under the key the fragment reads.
 */
package com.taobao.motou.common.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class LocalPhotoActivity extends BaseActivity {
    /**
     * Puts the album name into the intent extras for onCreate to read back.
     */
    public static void open(Activity activity, String dirName) {
        Intent intent = new Intent(activity, LocalPhotoActivity.class);
        intent.putExtra(LocalPhotoFragment.DIR_NAME, dirName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LocalPhotoFragment localPhotoFragment = new LocalPhotoFragment();
        if (null != intent) {
            String dirName = intent.getStringExtra(LocalPhotoFragment.DIR_NAME);
            // An empty or missing name sets no arguments at all, leaving the fragment to work
            // without an album.
            if (!TextUtils.isEmpty(dirName)) {
                Bundle bundle = new Bundle();
                bundle.putString(LocalPhotoFragment.DIR_NAME, dirName);
                localPhotoFragment.setArguments(bundle);
            }
        }
        installFragment(localPhotoFragment);
    }
}
