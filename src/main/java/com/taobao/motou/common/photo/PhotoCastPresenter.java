/*
 * Sends local photos to a polled DLNA device in two ways. castPhoto builds a URL on the phone's
 * own HTTP server and asks the device to play it as an image. The upload path first asks the
 * device's endpoint on port 7300 which files it already holds, matching them by the MD5 of the
 * local path. If none matches, it uploads a WebP copy, and mUploadCallback casts the returned file
 * when it belongs to the current photo; otherwise it moves on to the next index in
 * mPreUploadPositions. The directory, current position, current MD5 and cancel flag are shared
 * state, and setCurrentPhotoDir must be called before castPhoto.
 */
package com.taobao.motou.common.photo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.share.util.CommonUtils;
import com.taobao.motou.share.util.ImageDecoder;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoCastPresenter {
    private final String TAG = "PhotoCastPresenter";

    private LocalPhotoDir mLocalPhotoDir;
    private final int DELAY = 500;
    /**
     * Bound to the main looper; runOnUIThread posts through it so upload follow-ups run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCanceled;
    /**
     * Queue of directory indices to upload ahead of time, guarded by its own monitor; uploadNext
     * takes entries from the front.
     */
    private List<Integer> mPreUploadPositions = new ArrayList<>();
    /**
     * MD5 of the photo being cast; a server reply whose file name contains it is cast, and any
     * other reply moves the prefetch queue on.
     */
    private String mCurrentPhotoPathMd5 = "";
    private int mCurrentPosition = -1;
    public static final String URI = "/l/downloadimage";
    public static final int DEFAULT_PORT = 8731;
    public static final String URL_PARAM_URL_FROM = "urlfrom";
    public static final String URL_PARAM_FILE_NAME = "filename";
    public static final String URL_PARAM_DIR_NAME = "dirname";
    public static final String URL_PARAM_POSITION = "position";
    public static final String URL_PARAM_THUMB = "thumb";
    /**
     * One callback serves every upload; progress is ignored, and both outcomes are routed by
     * comparing the file name with the current MD5.
     */
    private OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack mUploadCallback = new OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack() {
        @Override
        public void onProgress(long currentBytes, long totalBytes) {

        }

        @Override
        public void onFailure(Request request, IOException exp) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (request != null) {
                        // The file name is read back from the failed request's headers to tell
                        // whether the current photo or a prefetched one failed; only a prefetch
                        // failure goes on to the next upload.
                        String filename = request.header(URL_PARAM_FILE_NAME);
                        if (TextUtils.isEmpty(filename) || !filename.contains(mCurrentPhotoPathMd5)) {
                            uploadNext();
                        }
                    }
                }
            });
        }

        @Override
        public void onResponse(Response response) {
            String f = null;
            String remoteFile = null;
            try {
                // The reply is parsed as JSON with a "file" field holding the remote path. A parse
                // error is logged and leaves the name null, which falls through to uploadNext.
                String json = response.body().string();
                JSONObject jsonObject = new JSONObject(json);
                remoteFile = jsonObject.optString("file");
                f = CommonUtils.getFileName(remoteFile);
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }
            String file = f;

            synchronized (mCurrentPhotoPathMd5) {
                if (!TextUtils.isEmpty(file) && file.contains(mCurrentPhotoPathMd5)) {
                    // Casts the full remote path, not just the extracted name.
                    castToDevice(remoteFile);
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadNext();
                        }
                    });
                }
            }
        }
    };

    /**
     * Runs castPhotoInternal for the path it was given, then starts one prefetch upload.
     */
    private class UploadRunnable implements Runnable {
        private String mFilePath;

        public void setFilePath(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            castPhotoInternal(mFilePath);
            uploadNext();
        }
    }

    private UploadRunnable mUploadRunnable = new UploadRunnable();

    public void setCurrentPhotoDir(LocalPhotoDir currentPhotoDir) {
        mLocalPhotoDir = currentPhotoDir;

        // Resetting to -1 keeps a position from the previous directory from steering prefetch.
        mCurrentPosition = -1;
    }

    public void castPhoto(int position) {
        // The directory is used here without a check, so setCurrentPhotoDir has to come first.
        LocalPhoto localPhoto = mLocalPhotoDir.getItem(position);

        if (localPhoto != null) {
            // Host and port of the phone's local HTTP server; when it is empty, a short toast is
            // shown and nothing is cast.
            String body = MTDlnaApi.getInstance().getHttpServerHostAndPort();
            if (TextUtils.isEmpty(body)) {
                ToastUtils.toastShort("查看无效网络是否已连接");
                return;
            }

            try {
                // The device fetches the image from the phone. dirname and filename are UTF-8
                // URL-encoded, so a path like "/a b.jpg" becomes "%2Fa+b.jpg". Any failure here
                // shows a long toast.
                castToDevice(body + "/motouphotocast/downloadimage" + "?&" +
                        URL_PARAM_URL_FROM + "=" +
                        "motou_android" + "&" +
                        URL_PARAM_DIR_NAME + "=" +
                        URLEncoder.encode(mLocalPhotoDir.getDirName(), "utf-8") + "&" +
                        URL_PARAM_FILE_NAME + "=" +
                        URLEncoder.encode(localPhoto.getPath(), "utf-8") + "&" +
                        URL_PARAM_POSITION + "=" +
                        position
                );
            } catch (Exception e) {
                LogEx.w(TAG, e);
                ToastUtils.toastLong("投照片失败");
            }
        }
    }

    public void cancel() {
        // Once set, uploadNext stops at its cancel check, so no further prefetch uploads start.
        mCanceled = true;
        synchronized (mCurrentPhotoPathMd5) {
            mCurrentPhotoPathMd5 = "";
        }
        mCurrentPosition = -1;
    }

    private void computePreUploadPositions() {
        if (mLocalPhotoDir == null) {
            return;
        }

        synchronized (mPreUploadPositions) {
            mPreUploadPositions.clear();
            int count = 2;
            // Takes a window of two on each side, clamped to the directory: current 5 in a
            // directory of 10 gives start 3 and end 7, queued as 7, 6, 4, 3. Current 1 gives start
            // 0.
            int start = mCurrentPosition - count > 0 ? mCurrentPosition - count : 0;
            int end = mCurrentPosition + count < mLocalPhotoDir.getCount() ? mCurrentPosition + count : mLocalPhotoDir.getCount() - 1;

            // Walks from end down to start and skips the current index, so later photos are queued
            // first.
            for (int i = end; i >= start; i--) {
                if (i != mCurrentPosition) {
                    mPreUploadPositions.add(i);
                }
            }
        }
    }

    private void uploadNext() {
        synchronized (mPreUploadPositions) {
            if (mLocalPhotoDir == null) {
                return;
            }

            if (ListUtil.isEmpty(mPreUploadPositions)) {
                return;
            }

            if (mCanceled) {
                return;
            }

            // The head is removed before the checks below, so an entry that fails them is dropped,
            // not retried.
            int position = mPreUploadPositions.remove(0);

            // An entry more than two away from the current position is stale and ends this round
            // without an upload.
            if (Math.abs(position - mCurrentPosition) > 2) {
                return;
            }

            URL url = getUrl();
            if (url == null) {
                return;
            }

            LocalPhoto localPhoto = mLocalPhotoDir.getItem(position);
            if (localPhoto == null || TextUtils.isEmpty(localPhoto.getPath())) {
                return;
            }

            // First lists what the device holds; the upload only happens when hasUpload finds no
            // file containing this photo's MD5.
            OkHttp.getInst().request(new Request.Builder().url(url.toString()).build(), new OkHttpDef.IOkHttpCb.IOkHttpJsonCb() {

                @Override
                public void onHttpResp(Request request, JSONObject rspJo, Object extra) {
                    String filePath = localPhoto.getPath();
                    String md5 = CommonUtils.md5(filePath);
                    // Uploads the WebP copy when conversion yields a path.
                    filePath = getWebpFile(filePath, md5);

                    String remoteFilePath = hasUpload(md5, rspJo);

                    if (TextUtils.isEmpty(remoteFilePath)) {
                        OkHttp.getInst().upload(filePath, url.toString(), mUploadCallback);
                    }
                }
            }, null);
        }
    }

    /**
     * Returns the first "file" entry in the "files" array whose name contains the MD5. It returns
     * an empty string when an input is missing or nothing matches, and it skips entries that fail
     * to parse.
     */
    private String hasUpload(String md5, JSONObject jo) {
        String filePath = "";
        if (TextUtils.isEmpty(md5) || jo == null) {
            return filePath;
        }

        JSONArray jsonArray = jo.optJSONArray("files");
        if (jsonArray != null) {

            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject j = jsonArray.getJSONObject(i);
                    if (j != null) {
                        String file = j.optString("file", "");
                        if (!TextUtils.isEmpty(file) && file.contains(md5)) {
                            filePath = file;

                            return filePath;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        return filePath;
    }

    private URL getUrl() {
        // Uses the device the bridge is polling; if there is no device or no IP, no URL is built
        // and null is returned.
        DeviceClient deviceClient = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        String ip = null;
        if (deviceClient != null) {
            ip = deviceClient.getIp();
        }
        if (TextUtils.isEmpty(ip)) {
            LogEx.w(TAG, "ip is null, client=" + deviceClient);
            return null;
        }

        URL url = null;
        try {
            // The same URL serves the GET that lists existing files and the upload itself.
            url = new URL("http", ip, 7300, "/w/upload");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    private void castToDevice(String url) {
        try {
            DeviceClient deviceClient = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
            if (deviceClient == null) {
                LogEx.w(TAG, "client is null.");
                return;
            }

            if (TextUtils.isEmpty(url)) {
                LogEx.w(TAG, "remote file path is null.");
                return;
            }

            // Builds an image play request addressed by the device's UDN, naming this app as the
            // caller by its name, version and package.
            PlayRequest playRequest = new PlayRequest();
            playRequest.setUdn(((DmrDevice) deviceClient.getClient()).getUdn());
            playRequest.setCallerName(LegoApp.appName());
            playRequest.setCallerOS("android");
            playRequest.setCallerVersion(LegoApp.verName());
            playRequest.setCallerPkg(LegoApp.ctx().getPackageName());
            playRequest.setVideoUrl(url);
            playRequest.setMediaType(PlayRequest.DLNA_MEDIA_TYPE_IMAGE);
            playRequest.setFrom(ResUtils.getString(R.string.channel_name));

            DlnaActionCallback dlnaActionCallback = new DlnaActionCallback() {
                @Override
                public void onSucceed(String uuid) {
                    LogEx.i(TAG, "startPlay onSucceed");
                }

                @Override
                public void onFail(String uuid, int errorCode) {
                    LogEx.i(TAG, "startPlay fail errorCode:" + errorCode + " udn:" + uuid);
                }
            };

            // startPlay's success or failure is only logged, and any exception while building the
            // request is printed and ignored.
            MTDlnaApi.getInstance().startPlay(playRequest, dlnaActionCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the WebP already made for this MD5 or converts the file. An all-digit result is
     * treated as not being a path, and the original file is returned.
     */
    private String getWebpFile(String filePath, String md5) {
        String f = ImageDecoder.contains(md5);
        if (TextUtils.isEmpty(f)) {
            f = ImageDecoder.saveAsWebP(filePath, md5);
        }
        return TextUtils.isDigitsOnly(f) ? filePath : f;
    }

    private void runOnUIThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Handles a single file: if the device already holds a file matching its MD5, that remote path
     * is cast at once. Otherwise the WebP is uploaded, and mUploadCallback casts it when the reply
     * carries the current MD5.
     */
    private void castPhotoInternal(final String filePath) {
        final URL url = getUrl();
        if (url == null) {
            return;
        }

        OkHttp.getInst().request(new Request.Builder().url(url.toString()).build(), new OkHttpDef.IOkHttpCb.IOkHttpJsonCb() {

            @Override
            public void onHttpResp(Request request, JSONObject rspJo, Object extra) {
                String md5 = CommonUtils.md5(filePath);
                String f = getWebpFile(filePath, md5);

                String remoteFilePath = hasUpload(md5, rspJo);

                if (TextUtils.isEmpty(remoteFilePath)) {
                    OkHttp.getInst().upload(f, url.toString(), mUploadCallback);
                } else {
                    castToDevice(remoteFilePath);
                }
            }
        }, null);
    }
}
