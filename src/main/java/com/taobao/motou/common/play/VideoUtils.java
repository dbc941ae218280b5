/*
 * Helpers that open the Youku app or its store page, and that turn an X-prefixed vid into its
 * numeric form for VideoInfo.equals.
 */
package com.taobao.motou.common.play;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.SysUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * 视频相关util.
 **/
public class VideoUtils {
    public static final String SCENE_END = "trial_end";
    public static final String SCENE_PLAYING = "trial_playing";
    private static final String TAG = "VideoUtils";

    private static final String SCENE_CODE_BUY = "buttonBuy";
    private static final String SCENE_CODE_TITLE = "title";
    private static final String SELECTED = "true";

    /**
     * 播放优酷，如果安装了优酷，打开优酷的播放页面，否则跳转应用市场
     */
    public static void goYKApp(String vid) {
        if (SysUtils.isAppInstalled("com.youku.phone")) {
            Uri.Builder builder = new Uri.Builder().scheme("youku").authority("play");
            builder.appendQueryParameter("source", "motou");
            if (!TextUtils.isEmpty(vid)) {
                builder.appendQueryParameter("vid", vid);
            }
            AppUtil.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
        } else {
            AppUtil.goToMarket("com.youku.phone");
        }
    }

    public static void jumpOther(VideoInfo videoInfo) {
        if (videoInfo == null) {
            LogEx.w(TAG, "jumpOther videoInfo is null");
            return;
        }
    }

    /**
     * 获取解码的vid
     *
     * @param rawVid 解码前的vid
     * @return 解码后的vid
     */
    public static String getDecodeVid(String rawVid) {
        // Only strings that begin with "X" are decoded. The remainder is padded with '=' to a
        // multiple of 4 bytes, Base64-decoded, parsed as a long, shifted right by 2 and returned
        // as decimal text. For example, a 10-byte remainder (10 % 4 = 2) gets "==", while a
        // remainder of 1 gets no padding. Any other input, including null and empty, is returned
        // as is. A decode or parse failure returns the string undecoded, with any padding already
        // appended.
        if (!TextUtils.isEmpty(rawVid) && rawVid.substring(0, 1).equals("X")) {
            int n = rawVid.substring(1).getBytes().length % 4;
            if (n == 3) {
                rawVid += "=";
            } else if (n == 2) {
                rawVid += "==";
            }
            try {
                return (Long.parseLong(new String(Base64.decode(rawVid.substring(1), Base64.DEFAULT))) >> 2) + "";
            } catch (Exception e) {
                return rawVid;
            }
        }
        return rawVid;
    }
}
