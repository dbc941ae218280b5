/*
 * Embedded NanoHTTPD server that serves local photo files over HTTP. A request whose URI contains
 * "/l/downloadimage" names a photo by its dirname and position parameters, and LocalPhotoManager
 * resolves it. The server sends the thumbnail path when thumb is "true", otherwise the full path,
 * and returns the file as a stream with an image MIME type. Every rejected or failed request gets
 * INTERNAL_ERROR with a text message instead of a more specific status.
 */
package com.taobao.motou.common.photo;

import android.text.TextUtils;

import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.share.util.CommonUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * 本地媒体资源的网络服务
 */
public class PhotoHttpServer extends NanoHTTPD {
    private final String TAG = "PhotoHttpServer";
    public static final String URI = "/l/downloadimage";
    public static final String URL_PARAM_DIR_NAME = "dirname";
    public static final String URL_PARAM_POSITION = "position";
    public static final String URL_PARAM_FILE_NAME = "filename";
    public static final String URL_PARAM_THUMB = "thumb";
    public static final String URL_PARAM_URL_FROM = "urlfrom";

    /** 默认的端口号 */
    public static final int DEFAULT_PORT = 8731;

    public PhotoHttpServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        return super.serve(session);
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms,
                          Map<String, String> files) {
    	LogEx.i(TAG, "uri="+uri+",paras="+parms);
    	// Uses contains, not equals, so any URI that includes the path passes this check.
    	if(TextUtils.isEmpty(uri) || !uri.contains(URI)) {
    		return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "", "invalidate uri:"+uri);
    	}
        String dirName = parms.get(URL_PARAM_DIR_NAME);
        String position = parms.get(URL_PARAM_POSITION);
        // A missing or non-numeric position makes parseInt throw, so pos stays -1 and the request
        // is rejected below.
        int pos = -1;
        try {
            pos = Integer.parseInt(position);
        } catch (Exception e) {
            // 无效的位置保持为 -1
        }
        LocalPhotoDir photoDir = LocalPhotoManager.getInstance().getLocalPhotoDir(dirName);
        LocalPhoto photo = null;
        if (photoDir != null) {
            photo = photoDir.getItem(pos);
        }
        // An explicit position of -1 is rejected the same way as one that is missing or invalid.
        if (TextUtils.isEmpty(position) || pos == -1 || photoDir == null || photo == null) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "", "invalidate position or dirname,position=" + pos + ",dirname=" + dirName);
        }
        String path = null;
        // Only the exact lowercase string "true" selects the thumbnail; "TRUE" gets the full
        // image.
        if("true".equals(parms.get(URL_PARAM_THUMB))) {
            path = photo.getThumbPath();
        } else {
            path = photo.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "", "name of file is empty.");
        }
        
        File myFile = new File(path);
        if (!myFile.exists()) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "", "not found file:" + path);
        }
        try {
            FileInputStream fis = new FileInputStream(myFile);
            // The MIME subtype comes from the path's extension via CommonUtils, and the file
            // length sets the response's fixed content length.
            return newFixedLengthResponse(Response.Status.OK, "image/" + CommonUtils.getExtension(path), fis, myFile.length());
        } catch (Exception e) {
            // A failure to open the file, for example from permissions, returns the exception's
            // message as the body.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "", e.getMessage());
        }
    }
}
