/*
 * Serves local photos through the DLNA library's built-in HTTP server, under the virtual directory
 * DIR_NAME. registerServerCallback adds that directory and installs four callbacks: info, open,
 * read and close. Each callback turns a URL suffix's dirname, position and thumb query parameters
 * into a file path through LocalPhotoManager. The open callback returns that path as the handle
 * and stores a PhotoReader under it in mReaders. The read callback pulls chunks from that reader,
 * and the close callback removes and closes it.
 */
package com.taobao.motou.common.photo;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.share.util.CommonUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.ServerDataBlock;
import com.youku.dlnadmc.api.ServerFileInfo;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoReaderManager {
    private final String TAG = "PhotoReaderManager";
    public static final String SERVER_NAME = "downloadimage";
    public static final String DIR_NAME = "/motouphotocast/";
    public static final String URL_PARAM_FILE_NAME = "filename";
    public static final String URL_PARAM_THUMB = "thumb";
    public static final String URL_PARAM_URL_FROM = "urlfrom";
    public static final String URL_PARAM_POSITION = "position";
    public static final String URL_PARAM_DIR_NAME = "dirname";
    /**
     * Keyed by the resolved file path, which is also the handle given back by the open callback
     * and used by the read and close callbacks.
     */
    private Map<String, PhotoReader> mReaders = new ConcurrentHashMap<>();

    /**
     * 注册回调类
     */
    public void registerServerCallback() {
        // A result of 0 is logged as success; any other value is logged with the code.
        int result = MTDlnaApi.getInstance().httpServerAddVirtualDir(DIR_NAME);
        Log.i(TAG, "httpServerAddVirtualDir " + (result == 0 ? "succeed"
                : "fail " + result));
        MTDlnaApi.getInstance().httpServerSetGetInfoCallback(new ServerGetInfoCallback() {
            @Override
            public void onError(String filename, int errorCode) {
                LogEx.w(TAG, "fileName="+filename+",errorCode="+errorCode);
            }

            @Override
            public ServerFileInfo onSuccess(String url_suffix) {
                // An empty ServerFileInfo is returned when the suffix does not resolve to a path
                // or the file is missing.
                ServerFileInfo info = new ServerFileInfo();
                String filename = getFileName(url_suffix);
                if (TextUtils.isEmpty(filename)) {
                    LogEx.w(TAG, "filename is null. url_suffix="+url_suffix);
                    return info;
                }
                File file = new File(filename);
                if (!file.exists()) {
                    LogEx.w(TAG, "not found file:" + filename);
                    return info;
                }
                String ext = CommonUtils.getExtension(filename);
                // The MIME type comes from the file extension: an extension of png gives
                // image/png, and an empty one falls back to image/jpeg.
                info.setContentType("image/" + (TextUtils.isEmpty(ext) ? "jpeg" : ext));
                info.setFileLength(file.length());
                info.setReadable(true);
                info.setDirectory(false);
                // The last-modified time is the moment of the request, not the file's own
                // timestamp.
                info.setLastModified(System.currentTimeMillis());
                Log.i(TAG,"httpServerSetGetInfoCallback " + url_suffix);
                return info;
            }
        });

        MTDlnaApi.getInstance().httpServerSetOpenCallback(new ServerOpenCallback() {

            @Override
            public void onError(String filename, int errorCode) {
                Log.i(TAG, "httpServerSetOpenCallback onError fileName=" + filename + ", errorCode=" + errorCode);
            }

            @Override
            public String onSuccess(String urlSuffix) {
                String filename = getFileName(urlSuffix);
                if (TextUtils.isEmpty(filename)) {
                    LogEx.w(TAG, "filename is null. url_suffix=" + urlSuffix);
                    return "";
                }
                // A path that is already open reuses its existing reader, so two opens of the same
                // photo share one stream position. An empty string is returned when the suffix
                // cannot be resolved.
                PhotoReader reader = mReaders.get(filename);
                if (reader == null) {
                    reader = new PhotoReader(filename);
                    mReaders.put(filename, reader);
                }
                return filename;
            }
        });
        MTDlnaApi.getInstance().httpServerSetReadCallback(new ServerReadCallback() {

            @Override
            public void onError(String handle, int errorCode) {
                Log.i(TAG, "httpServerSetReadCallback onError, fileHandle=" + handle + ",errorCode=" + errorCode);
            }

            @Override
            public ServerDataBlock onSuccess(String handle, long bufferLength) {
                Log.i(TAG, "httpServerSetReadCallback onSuccess, fileHandle:" + handle
                        + ",bufLength:" + bufferLength);

                ServerDataBlock dataBlock = new ServerDataBlock();
                try {
                    PhotoReader reader = mReaders.get(handle);
                    int retLength = 0;
                    if (reader != null) {
                        int available = reader.available();
                        // The chunk size is the smaller of the bytes left and the server's buffer.
                        // For example, 10000 bytes available with a 4096 buffer gives 4096, and
                        // 1500 available gives 1500. Without a reader the block keeps its default,
                        // unset values.
                        retLength = available > bufferLength ? (int) bufferLength
                                : available;
                        byte[] buf = new byte[retLength];
                        reader.read(buf);
                        dataBlock.setLength(retLength);
                        dataBlock.setData(buf);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return dataBlock;
            }
        });

        MTDlnaApi.getInstance().httpServerSetCloseCallback(new ServerCloseCallback() {

            @Override
            public void onError(String handle, int errorCode) {
                Log.i(TAG, "httpServerSetCloseCallback onError，fileHandle=" + handle + ",errorCode=" + errorCode);
            }

            @Override
            public int onSuccess(String handle) {
                Log.i(TAG, "httpServerSetCloseCallback onSuccess fileHandle=" + handle);
                try {
                    // The reader is removed from the map before it is closed, so a later read on
                    // the same handle finds no reader.
                    PhotoReader reader = mReaders.remove(handle);
                    if (reader != null) {
                        reader.close();
                    }

                } catch (Exception e) {
                }
                return 0;
            }
        });

    }

    /**
     * Builds a full URL from the server's host and port, DIR_NAME, SERVER_NAME and the suffix,
     * only so Uri can parse the suffix's query parameters. A parse failure is logged and gives
     * null.
     */
    private Uri getUri(String url_suffix) {
        String fileUrl = MTDlnaApi.getInstance().getHttpServerHostAndPort()
                + DIR_NAME + SERVER_NAME + url_suffix;
        Uri url = null;
        try {
            url = Uri.parse(fileUrl);
        } catch (Exception e) {
            LogEx.w(TAG, "getUri:" + e.getMessage());
        }
        return url;
    }

    /**
     * Returns an empty string when dirname is missing, the folder is unknown, position is missing
     * or not a number (parseInt throws and the exception is swallowed), or the index has no photo.
     * With thumb=true and an existing thumbnail file it returns the thumbnail path; otherwise it
     * returns the original photo path.
     */
    private String getFileName(String url_suffix) {
        Uri url = getUri(url_suffix);
        String filename = "";
        if (url != null) {
            String dirname = url.getQueryParameter(URL_PARAM_DIR_NAME);
            String pos = url.getQueryParameter(URL_PARAM_POSITION);
            String thumb = url.getQueryParameter(URL_PARAM_THUMB);
            if (!TextUtils.isEmpty(dirname)) {
                LocalPhotoManager manager = LocalPhotoManager.getInstance();
                LocalPhotoDir localPhotoDir = manager.getLocalPhotoDir(dirname);
                if (localPhotoDir != null) {
                    try {
                        LocalPhoto localPhoto = localPhotoDir.getItem(Integer.parseInt(pos));
                        if (localPhoto != null) {
                            if ("true".equals(thumb) && isThumbExist(localPhoto)) {
                                filename = localPhoto.getThumbPath();
                            } else {
                                filename = localPhoto.getPath();
                            }
                            try {
                                Log.w(TAG, "file length=" + new File(filename).length() + ",fileName="+filename);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return filename;
    }

    /**
     * True only when the thumbnail path is non-empty and that file exists on disk; any exception
     * leaves it false.
     */
    private boolean isThumbExist(LocalPhoto localPhoto) {
        boolean exist = false;
        try {
            exist = !TextUtils.isEmpty(localPhoto.getThumbPath())
                    && new File(localPhoto.getThumbPath()).exists();
            LogEx.d(TAG, "isThumbExist thumbPath=" + localPhoto.getThumbPath() + ",exist=" + exist);
        } catch (Exception e) {
        }
        return exist;
    }
}
