/*
 * Plain holder for the media currently on a device; valid() only checks that Uri.parse accepts the
 * URI without throwing, and toString prints URI, duration text and vid.
 */
package com.taobao.motou.dev.model;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class MetaData {
    public String currentUri;
    public String mediaDuration;
    public DevProject.DevProjMode projMode;
    public int duration;
    public String title;
    public String vid;
    public String showId;

    public boolean valid(){
        try {
            Uri.parse(currentUri);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "uri: " + currentUri +
                StrUtil.LINE_SEPARATOR + "duration: " + mediaDuration +
                StrUtil.LINE_SEPARATOR + "metadata: " + vid;
    }
}
