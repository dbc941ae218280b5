/*
 * Shows the device's local photo folders in a two-column grid and opens a folder's photo page when
 * one is tapped. On API 23 and above it first checks READ_EXTERNAL_STORAGE, and if that is missing
 * it goes through the storage permission request. Otherwise it loads the folders right away. The
 * folder list comes back through a LocalPhotoManager callback that fills the adapter and hides the
 * loading view. onDestroy nulls the adapter, so a callback or click that arrives later is ignored.
 */
package com.taobao.motou.common.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.widget.LoadingView;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

import java.util.List;

public class PhotoDirActivity extends BaseActivity {
    private final String TAG = "PhotoDirActivity";
    private LoadingView mLoadingView;
    private RecyclerViewEx mDirList;
    private ImageView mBack;
    private TextView mTitle;
    private LocalPhotoManager mLocalPhotoMgr;
    private PhotoDirAdapter mPhotoDirAdapter;
    /**
     * Requests WRITE_EXTERNAL_STORAGE with a gallery-storage explanation. The result decides
     * whether folders are loaded or the screen is closed, because the page has nothing to show
     * without storage access.
     */
    private UiAppDef.IPermissionReq mStoragePermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getExpectedPermission() {
            return android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        @Override
        public String getPermissionDescription() {
            return getResources().getString(R.string.permission_msg_gallery_storage);
        }

        @Override
        public void onFinished(final BasePermissionActivity act, boolean granted, Object... args) {
            // A denied request still counts as success if READ_EXTERNAL_STORAGE is already held,
            // because reading is all the folder scan needs.
            boolean flagGranted = PermissionUtil.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (granted || flagGranted) {
                Log.i(TAG, "grant permission");
                fetchData();
            } else {
                Log.i(TAG, "not grant permission");
                finish();
            }
        }
    };
    public static void open(Activity context) {
        context.startActivity(new Intent(context, PhotoDirActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.taobao.motou.common.R.layout.activity_photo_dir);
        mLocalPhotoMgr = LocalPhotoManager.getInstance();
        initView();
        // Below API 23, permissions are granted at install time, so no runtime check is needed
        // before fetching.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PermissionUtil.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commitPermissionReq(mStoragePermissionReq);
            } else {
                fetchData();
            }
        } else {
            fetchData();
        }
    }

    private void initView() {
        mDirList = (RecyclerViewEx) findViewById(com.taobao.motou.common.R.id.dir_list);
        mBack = (ImageView) findViewById(com.taobao.motou.common.R.id.back);
        mTitle = (TextView) findViewById(com.taobao.motou.common.R.id.top_title);
        mLoadingView = (LoadingView) findViewById(com.taobao.motou.common.R.id.loading);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setText(com.taobao.motou.common.R.string.cast_photo);
        mPhotoDirAdapter = new PhotoDirAdapter(this);
        mDirList.setLayoutManager(new GridLayoutManager(this, 2));
        mDirList.setAdapter(mPhotoDirAdapter);
        mDirList.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The null check covers clicks that arrive after onDestroy has cleared the
                // adapter; a null folder means the position was out of range.
                if (mPhotoDirAdapter != null) {
                    LocalPhotoDir dir = mPhotoDirAdapter.getItemData(position);
                    if (dir != null) {
                        LocalPhotoActivity.open(PhotoDirActivity.this, dir.getDirName());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the click listener and the view and adapter references breaks the links back to
        // this activity once it is destroyed.
        mDirList.setOnItemClickListener(null);
        mDirList = null;
        mPhotoDirAdapter = null;
    }

    private void fetchData() {
        // The result can arrive after the activity is destroyed. The adapter null check then skips
        // the UI update, and the loading view stays visible until folders (possibly an empty list)
        // have been set.
        mLocalPhotoMgr.fetchPhotos(new LocalPhotoManager.PhotoDirCallback() {
            @Override
            public void onResult(List<LocalPhotoDir> dirs) {
                if (mPhotoDirAdapter != null) {
                    mPhotoDirAdapter.setData(dirs);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
