package com.taobao.motou.dev.util;

import com.taobao.motou.dev.model.HurlRequest;
import com.youku.playerservice.data.MediaMap;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.util.DrmManager;
import com.youku.upsplayer.module.Stream;

public class DrmUtils {
    public final static String YK_DRM_KEY_INDEX = "23570660";

    /*drmType for selected stream*/
    private static final int COPYRIGHT_DRM = 2;
    private static final int CHINA_DRM = 3;


    /**
     * Expects a code from getDrmType rather than a quality, and is true only for 2 or 3, so -1
     * gives false.
     */
    public static boolean isDrm(int definition) {
        return definition == COPYRIGHT_DRM
                || definition == CHINA_DRM;
    }

    public static String getDrmCopyright(SdkVideoInfo sdkVideoInfo, int definition) {
        Stream stream = getStreamByQualityH264Only(sdkVideoInfo, definition);
        if (stream != null && stream.stream_ext != null) {
            StringBuilder copyright = new StringBuilder();
            copyright.append(DrmManager.getR1()).append(",")
                    .append(stream.encryptR_server).append(",")
                    .append(stream.stream_ext.copyright_key);
            return copyright.toString();
        } else {
            return null;
        }
    }

    /**
     * Sets the same three values as getDrmCopyright as separate fields, and leaves the request
     * untouched when no stream or stream_ext is found.
     */
    public static void appendDrmCopyright(HurlRequest hurlRequest,SdkVideoInfo sdkVideoInfo, int definition) {
        Stream stream = getStreamByQualityH264Only(sdkVideoInfo, definition);
        if (stream != null && stream.stream_ext != null) {
            hurlRequest.setDrmSignR1(DrmManager.getR1());
            hurlRequest.setEncryptRServer(stream.encryptR_server);
            hurlRequest.setCopyrightKey(stream.stream_ext.copyright_key);
        }
    }

    public static int getDrmType(SdkVideoInfo sdkVideoInfo, int definition) {
        int resultDrmType = -1;
        Stream stream = getStreamByQualityH264Only(sdkVideoInfo, definition);
        if (stream != null) {
            // An unrecognised drm_type matches neither check, so the result stays -1.
            if (stream.drm_type.equals("copyrightDRM")) {
                resultDrmType = COPYRIGHT_DRM;
            }
            if (stream.drm_type.equals("chinaDRM")) {
                resultDrmType = CHINA_DRM;
            }
        }
        return resultDrmType;
    }

    // Exact H264 quality match in the current audio language, otherwise the stream with the nearest quality weight
    public static Stream getStreamByQualityH264Only(SdkVideoInfo sdkVideoInfo, int quality) {
        Stream ret = null;
        if (sdkVideoInfo == null || sdkVideoInfo.getVideoInfo().getStream() == null || sdkVideoInfo.getVideoInfo().getStream().length == 0) {
            return null;
        }
        // A stream is kept only if its weight distance is strictly below the maximum gap, so with
        // no such stream the result is null.
        int min = SdkVideoInfo.QUALITY_WEIGHT_MAX_GAP;
        String curLang = sdkVideoInfo.getCurrentLanguageCode();
        Stream[] streams = sdkVideoInfo.getVideoInfo().getStream();
        for (int i = 0; i < streams.length; ++i) {
            Stream stream = streams[i];
            // Streams with no H264 format mapping are skipped.
            MediaMap.MediaFormat format = MediaMap.getMediaH264(stream.stream_type);
            if (format == null) {
                continue;
            }
            if (!stream.audio_lang.equalsIgnoreCase(curLang)) {
                continue;
            }
            if (format.format == quality) { //相等
                return stream;
            }

            // Example: weights 40 and 30 give distance 10, and a later stream with the same
            // distance does not replace it because the comparison is strict, so the first closest
            // stream wins.
            int distance = SdkVideoInfo.QualityWeight.getQualityWeight(format.format).weight - SdkVideoInfo.QualityWeight.getQualityWeight(quality).weight;
            distance = Math.abs(distance);

            if (distance < min) {
                min = distance;
                ret = stream;
            }
        }
        return ret;
    }
}
