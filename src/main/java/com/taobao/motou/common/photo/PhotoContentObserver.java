package com.taobao.motou.common.photo;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Forwards media store changes to LocalPhotoManager so the cached photo directories are rebuilt.
 */
public class PhotoContentObserver extends ContentObserver {

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public PhotoContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);

        // Only URIs containing "media" count; a null uri, as sent by the one-argument onChange, is
        // ignored.
        if (uri != null && uri.toString().contains("media")) {
            LocalPhotoManager.getInstance().photoDBChanged();
        }
    }
}
