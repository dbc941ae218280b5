/*
 * Saves a device screenshot into a folder under the public DCIM directory and registers it with
 * the media scanner. saveToImgByBytes picks the source by result mode. In triple-way mode the
 * image bytes carried in the result are copied to the file; otherwise the image URL is downloaded
 * through Glide, re-encoded as JPEG and written. getScreenshotPath and getScreenshotName supply
 * the usual folder and file name. Errors are logged, not thrown.
 */
package com.taobao.motou.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.taobao.motou.dev.model.DevIdc;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoSaveUtil {

    private static final String TAG ="PhotoSaveUtil";

    /**
     * Appended to the DCIM path; it starts and ends with a slash so the result is a directory path
     * ready for a file name.
     */
    public static String TV_SCREEN = "/魔投截图/";
    public static final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    public static String getScreenshotPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+TV_SCREEN;
    }

    public static String getScreenshotName(String url) {
        // Fallback name from the current time in dataFormat's pattern plus ".jpg"; a non-empty URL
        // containing a slash overrides it.
        String name = dataFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf('/');
            if(index >= 0 && index < url.length()) {
                // The substring starts at the last slash, so the name keeps it: "a/b.jpg" gives
                // "/b.jpg", a URL ending in "/" gives "/", and a URL with no slash keeps the
                // timestamp name.
                name = url.substring(index);
            }
        }

        LogEx.i(TAG, "getScreenshotName url="+url+",name="+name);
        return name;
    }

    public static String saveToImgByBytes(final Context context, DevIdc.IdcCmdScreenShotReqResult result, String picPath, String picName) {
        final String path;
        FileOutputStream fos = null;

        // Each empty-input branch returns "", which callers can treat as failure; a triple-way
        // result needs non-empty bytes, a single-way one a non-empty URL.
        if (result.isTripleWay() && (result.mImgData == null || result.mImgData.length<=0)) {
            LogEx.i(TAG, "invalid image byte");
            path = "";
        } else if (!result.isTripleWay() && TextUtils.isEmpty(result.getImageUrl())) {
            LogEx.i(TAG, "single way imageUrl is empty.");
            path = "";
        } else if(StrUtil.isValidStr(picPath)) {
            //sdcard path

            File targetDir = new File(picPath);
            if(!targetDir.exists()){
                targetDir.mkdir();
            }
            File outFile = new File(picPath, picName);

            // The path is fixed before writing, so it is returned even if the download or copy
            // below fails; that failure is only logged.
            path = outFile.getAbsolutePath();
            if (!result.isTripleWay()) {
                // The download runs synchronously, so this whole method blocks until the image is
                // fetched and written.
                loadShortcut(context, path, result.getImageUrl());
            } else{
                InputStream mInput = null;
                try {
                    mInput = new ByteArrayInputStream(result.mImgData);
                    fos = new FileOutputStream(outFile);
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = mInput.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    // Reached only after every byte was written and flushed, so a partial file is
                    // never announced to the scanner.
                    notifyMediaScanner(context, outFile);
                } catch (IOException e) {
                    LogEx.e(TAG, "occur exception:" + e.getMessage());
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                        if (mInput != null)
                            mInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            LogEx.i(TAG, "invalid path!");
            path = "";
        }

        return path;
    }

    private static void loadShortcut(final Context context, final String path, String imageUrl) {

        final SimpleTarget simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            }
        };

        FileOutputStream fos = null;
        try {
            // get() blocks the calling thread until Glide has loaded the full-size bitmap, so call
            // this off the main thread.
            Bitmap resourceBitmap = Glide.with(context).load(imageUrl)
                    .asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();

            File newPicFile = new File(path);
            fos = new FileOutputStream(newPicFile);
            // Re-encoded as JPEG at quality 100 whatever the source format was.
            resourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

            notifyMediaScanner(context, newPicFile);
        } catch (Exception e) {
            LogEx.w(TAG, "loadShortcut: failed, errMsg=" + e.getMessage());
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
    }

    private static void notifyMediaScanner(Context context, File picFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(picFile));
        // Broadcast so gallery apps index the new file.
        context.sendBroadcast(mediaScanIntent);
    }
}
