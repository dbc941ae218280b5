package com.taobao.motou.ui.localplay;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the system picker's Uri into the absolute file path OkHttp.upload reads: a file Uri gives
 * its path; a media-document Uri ("video:&lt;id&gt;") or a plain content Uri gives the media
 * store's _data column. Null when the provider knows no file for it.
 */
class UriUtils {
    static String getFilePathByUri(Context context, Uri uri) {
        // A file Uri already holds the path, so no provider is asked.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris exist from API 19 on. Only the media provider's documents map to a media
        // store row.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A document id has the form "type:id", for example "video:42" gives type video and
            // row 42.
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            // Any type other than image or audio is looked up in the video table.
            Uri table = "image".equals(typeAndId[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(typeAndId[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            return queryData(context, ContentUris.withAppendedId(table, Long.parseLong(typeAndId[1])));
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri);
        }
        // Other schemes, such as http, have no local file.
        return null;
    }

    private static String queryData(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and an empty result gives null. The cursor is closed on
            // every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
