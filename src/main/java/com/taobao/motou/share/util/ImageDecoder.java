/*
 * Converts a local image file into a downscaled WebP copy in a webp folder under the app cache
 * directory, and finds copies again by name. saveAsWebP first reads only the bounds, so it can
 * skip GIFs and pick a sample size from calculateInSampleSize. It then decodes, writes at quality
 * 80 and prunes the folder to its newest files. contains searches the same folder by substring, so
 * the name given to saveAsWebP serves as the lookup key.
 */
package com.taobao.motou.share.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageDecoder {
    private static final String TAG="ImageDecoder";

    /**
     * Built once when the class loads, so LegoApp.ctx() must already return a context at that
     * point.
     */
    private static String WEBP_CACHE_DIR = LegoApp.ctx().getCacheDir() + "/webp";
    private static final int MAX_CACHE_COUNT = 5;

    /**
     * Returns the written path, or an empty string for empty arguments, a folder that cannot be
     * made, a missing source, a GIF, a failed decode or any exception.
     */
    public static String saveAsWebP(String path, String name) {
        long startTime=System.currentTimeMillis();
        String ret = "";
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) {
            return ret;
        }
        Bitmap bitmap = null;
        File dir = new File(WEBP_CACHE_DIR);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                return ret;
            }
        }
        String fileName = WEBP_CACHE_DIR + "/" + name + ".webp";
        File tmp = new File(path);
        if (!tmp.exists()) {
            return ret;
        }

        try {
            //inJustDecodeBounds为True，则拿到bitmap的宽，高和类型，但是拿不到bitmap，省内存
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if ("image/gif".equals(options.outMimeType)){
                return ret;
            }
            //读图片较大时，压缩尺寸
            options.inSampleSize = calculateInSampleSize(options, 1080 , 1920);
            //inJustDecodeBounds为false，拿到bitmap
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                File f = new File(fileName);
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fos);
                fos.flush();
                fos.close();

                LogEx.w(TAG,"casting to webp expends "+(System.currentTimeMillis()-startTime)
                        +" ms,original size="+tmp.length());
                ret = fileName;
            }
            //如果folder内的文件个数超过5，则按修改时间从新到旧排序
            //只保留最新的4个文件，其余删除
            File[] files = dir.listFiles();
            // Runs even when no bitmap was decoded. Example: with 7 files, sorting newest first
            // and deleting from index 4 on keeps 4; with exactly 5 files nothing is deleted.
            if (files != null && files.length > MAX_CACHE_COUNT) {
                Arrays.sort(files, new Comparator<File>() {

                    @Override
                    public boolean equals(Object object) {
                        return true;
                    }

                    @Override
                    public int compare(File arg0, File arg1) {
                        // A later modification time sorts first, so index 0 is the newest file.
                        long ret = arg0.lastModified() - arg1.lastModified();
                        if (ret > 0) {
                            return -1;
                        } else if (ret == 0) {
                            return 0;
                        }
                        return 1;
                    }
                });
                int size = files.length;
                for (int i = MAX_CACHE_COUNT-1; i < size; i++) {
                    if (files[i] != null) {
                        files[i].delete();
                    }
                }
            }
            return ret;
        } catch (Exception e) {
            LogEx.w(TAG,e);
        }
        return ret;
    }

    /**
     * Doubles the factor while both sides divided by it still reach the request, and stops once
     * either side falls below. Example: 4000 high by 3000 wide against 1920 by 1080 passes at 1
     * and at 2 (2000 by 1500), then fails at 4, so 4 is returned. If neither side exceeds the
     * request, 1 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            while ((height / inSampleSize) >= reqHeight
                    && (width / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the absolute path of the first listed file whose name contains the argument, or an
     * empty string if nothing matches or an exception occurs; listFiles gives no fixed order.
     */
    public static String contains(String name) {
        String ret = "";
        File dir = new File(WEBP_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            final File[] files = dir.listFiles();
            if (files == null || files.length <= 0) {
                return ret;
            }
            for (File file : files) {
                if (file != null) {
                    if (file.getName().contains(name)) {
                        return file.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }
}
