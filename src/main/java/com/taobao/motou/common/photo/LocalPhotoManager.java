/*
 * Loads the device's larger images from the media store, groups them into albums by parent folder
 * and caches the album list in one shared instance. fetchPhotos answers from the cache when it is
 * filled and not stale. Otherwise a background thread queries images and thumbnails, then posts to
 * the main thread to fill the cache and call back. mIsFetching, guarded by mLock, lets one fetch
 * run at a time, and getLocalPhotoDir reads the same cache by folder name.
 */
package com.taobao.motou.common.photo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.taobao.motou.common.photo.model.LocalImage;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.share.util.ListUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 获取本地图片的管理类
public class LocalPhotoManager {
    /**
     * Guards only mIsFetching; the album list and mPhotoDBChanged are used without it.
     */
    private Object mLock = new byte[0];

    final private String TAG = LocalPhotoManager.class.getSimpleName();
    /**
     * Set before the worker thread starts and cleared on the main thread just before the callback;
     * a caller arriving in between returns without its callback being run.
     */
    private boolean mIsFetching = false;
    /**
     * Marks the cache stale; the next fetchPhotos clears the list and queries again.
     */
    private boolean mPhotoDBChanged = false;
    private PhotoReaderManager mPhotoReaderMgr = new PhotoReaderManager();

    /**
     * 102400 bytes: the query's selection leaves out images smaller than 100 KiB.
     */
    private final int BYTE_MIN_SIZE = 1024 * 100;
    private PhotoContentObserver mPhotoContentObserver;

    private List<LocalPhotoDir> mPhotoDirs;
    private static Handler mUIHandler = new Handler(Looper.getMainLooper());

    // 过滤掉符合条件并且文件夹名是下面的
    private List<String> mFilterDirs = new ArrayList<>();

    /**
     * Runs once, on first getInstance: fixes the folder names to skip and watches the external
     * images URI, without descendants, through PhotoContentObserver.
     */
    private LocalPhotoManager() {
        mFilterDirs.add("watermark");
        mFilterDirs.add("Image");
        mFilterDirs.add("0");
        mFilterDirs.add("Cache");
        mFilterDirs.add("iconcache");
        mFilterDirs.add("icons");
        mFilterDirs.add("icon");
        ContentResolver resolver = LegoApp.ctx().getContentResolver();
        if (resolver != null) {
            mPhotoContentObserver = new PhotoContentObserver(null);
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    false, mPhotoContentObserver);
        }
        mPhotoReaderMgr.registerServerCallback();
    }

    /**
     * The holder class is initialised on first use, and class initialisation guarantees one
     * instance even with concurrent callers.
     */
    public static LocalPhotoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void fetchPhotos(final PhotoDirCallback callback) {
        if (null == callback)
            return;

        // Clearing keeps the same list object, so lists handed to earlier callbacks are emptied as
        // well.
        if (mPhotoDBChanged && null != mPhotoDirs)
            mPhotoDirs.clear();

        // A filled cache answers synchronously on the caller's thread; an empty result, such as no
        // images at all, is fetched again on every call.
        if (!ListUtil.isEmpty(mPhotoDirs)) {
            callback.onResult(mPhotoDirs);
            return;
        }

        if (null == mPhotoDirs)
            mPhotoDirs = new ArrayList<>();

        synchronized (mLock) {
            if (mIsFetching) {
                return;
            }
            mIsFetching = true;
        }

        Thread fetchPhotoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = LegoApp.ctx().getContentResolver();
                final Map<String, LocalPhotoDir> fetchDirs = new LinkedHashMap<String, LocalPhotoDir>();
                // Only _ID, DATA and MINI_THUMB_MAGIC are read, newest modification first, so the
                // LinkedHashMap orders albums by their most recently modified image.
                Cursor cursor = mContentResolver.query(uri,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images
                                .Media.MINI_THUMB_MAGIC},
                        MediaStore.Images.Media.SIZE + ">=" + BYTE_MIN_SIZE, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");

                if (null != cursor && cursor.moveToFirst()) {
                    int pathIndex = getIndexByColumName(cursor, MediaStore.Images.Media.DATA);
                    int idIndex = getIndexByColumName(cursor, MediaStore.Images.Media._ID);
                    int miniThumbMagicIndex = getIndexByColumName(cursor, MediaStore.Images.Media.MINI_THUMB_MAGIC);
                    do {
                        LocalImage image = new LocalImage();
                        image.setPath(getString(cursor, pathIndex));
                        image.setId(getLong(cursor, idIndex));
                        int miniThumbMagic = getInt(cursor, miniThumbMagicIndex);
                        String thumbPath = "";
                        if (miniThumbMagic == 0) {   // 没有缩略图，则需手动生成
                            try {
                                // Asks the media store for a mini thumbnail, which it can generate
                                // on demand; failures are only logged.
                                MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, image
                                        .getId(), MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory
                                        .Options());
                            } catch (Exception e) {
                                LogEx.e(TAG, e);
                            }
                        }
                        // The file name must be non-empty and not one of the filter names; putDir
                        // then checks the folder.
                        if (isValidate(image)) {
                            if (!TextUtils.isEmpty(thumbPath)) {
                                image.setThumbPath(thumbPath);
                            }
                            putDir(fetchDirs, image);
                        }
                    } while (cursor.moveToNext());
                }

                if (null != cursor) {
                    cursor.close();
                }

                // Queried after the image cursor is closed; photos with no mini thumbnail get a
                // null thumbnail path from the map.
                Map<Long, String> thumbnailList = getThumbList();
                if (null != fetchDirs.values()) {
                    for (LocalPhotoDir dir : fetchDirs.values()) {
                        if (dir != null && !ListUtil.isEmpty(dir.getItems())) {
                            List<LocalPhoto> items = dir.getItems();
                            for (LocalPhoto photo : items) {
                                if (null != photo) {
                                    String thumb = thumbnailList.get(photo.getId());
                                    photo.setThumbPath(thumb);
                                }
                            }
                        }
                    }
                }
                // Cache writes, flag resets and the callback all run on the main thread, in that
                // order.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPhotoDirs.addAll(fetchDirs.values());
                        if (null != callback) {
                            mPhotoDBChanged = false;
                            synchronized (mLock) {
                                mIsFetching = false;
                            }
                            callback.onResult(mPhotoDirs);
                        }
                    }
                });
            }
        }, "fetch_local_photo");
        fetchPhotoThread.start();
    }

    /**
     * Maps image id to mini-thumbnail file path; if one image has several rows, the last row read
     * wins. Returns an empty map when the query yields no cursor.
     */
    private Map<Long, String> getThumbList() {
        Map<Long, String> thumbList = new HashMap<>();
        ContentResolver contentResolver = LegoApp.ctx().getContentResolver();
        String[] projections = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projections,
                MediaStore.Images.Thumbnails.KIND + "=?", new String[]{String.valueOf(MediaStore.Images.Thumbnails
                        .MINI_KIND)}, null);
        if (null == cursor) {
            return thumbList;
        }
        if (cursor.moveToFirst()) {
            int pathIndex =
                    getIndexByColumName(cursor, MediaStore.Images.Thumbnails.DATA);
            int imageID =
                    getIndexByColumName(cursor, MediaStore.Images.Thumbnails.IMAGE_ID);
            do {
                String thumbnailPath = getString(cursor, pathIndex);
                long imageId = getLong(cursor, imageID);
                thumbList.put(imageId, thumbnailPath);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return thumbList;
    }

    /**
     * Linear search on folder name only, not full path, so with two folders of the same name in
     * different places the first album in the list is returned. An empty name or no cache yields
     * null.
     */
    public LocalPhotoDir getLocalPhotoDir(String dirName) {
        if (TextUtils.isEmpty(dirName) || null == mPhotoDirs) {
            return null;
        }
        for (LocalPhotoDir dir : mPhotoDirs) {
            if (dirName.equals(dir.getDirName())) {
                return dir;
            }
        }
        return null;
    }

    /**
     * Only sets the flag; nothing is refetched until the next fetchPhotos call.
     */
    public void photoDBChanged() {
        mPhotoDBChanged = true;
    }

    // 根据规则判断文件是否合法
    private boolean isValidate(LocalImage image) {
        // Path "/sdcard/DCIM/a.jpg" splits into "", "sdcard", "DCIM", "a.jpg". The last part, the
        // file name, is compared to each filter name ignoring case, so a file named "icon" is
        // rejected while "a.jpg" passes.
        boolean isValidate = false;
        if (null != image && !TextUtils.isEmpty(image.getPath())) {
            String[] path = image.getPath().split("/");
            if (null != path && path.length > 1 && !TextUtils.isEmpty(path[path.length - 1])) {
                isValidate = true;
                for (String filterDir : mFilterDirs) {
                    if (path[path.length - 1].equalsIgnoreCase(filterDir)) {
                        isValidate = false;
                        break;
                    }
                }
            }
        }
        return isValidate;
    }

    private void putDir(Map<String, LocalPhotoDir> dirMap, LocalImage image) {
        // Files the media store lists but that no longer exist on disk are dropped here.
        File file = new File(image.getPath());
        if (!file.exists()) {
            return;
        }

        // This folder test is case-sensitive, unlike the file-name test in isValidate: a parent
        // named "Cache" is skipped, one named "cache" is kept.
        if (mFilterDirs.contains(file.getParentFile().getName())) {
            return;
        }

        // The map key is the full parent path, while the album name is its last part:
        // "/sdcard/DCIM/Camera/a.jpg" goes to key "/sdcard/DCIM/Camera" with name "Camera".
        LocalPhotoDir photoDir = dirMap.get(file.getParent());
        if (null == photoDir) {
            photoDir = new LocalPhotoDir();
            photoDir.setDirName(file.getParentFile().getName());
            dirMap.put(file.getParent(), photoDir);
            // Directories are collected in dirMap and added to the shared list on the main thread
            // before the callback runs.
        }
        photoDir.addPhoto(image);
    }

    private static class SingletonHolder {
        public static final LocalPhotoManager INSTANCE = new LocalPhotoManager();
    }

    private int getIndexByColumName(Cursor c, String name) {
        return c.getColumnIndex(name);
    }

    private String getString(Cursor c, int columnIndex) {
        return c.getString(columnIndex);
    }

    private int getInt(Cursor c, int columnIndex) {
        return c.getInt(columnIndex);
    }

    private long getLong(Cursor c, int columnIndex) {
        return c.getLong(columnIndex);
    }

    private void runOnUIThread(Runnable runnable) {
        mUIHandler.post(runnable);
    }

    /**
     * Called on the main thread after a fetch, or directly on the caller's thread when the cache
     * is served.
     */
    public interface PhotoDirCallback {
        void onResult(List<LocalPhotoDir> photoDirs);
    }
}
