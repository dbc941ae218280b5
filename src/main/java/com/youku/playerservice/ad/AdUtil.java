/*
 * Turns an ad JSON string into a VideoAdvInfo and fills per-entry fields that the JSON does not
 * carry.
 */
package com.youku.playerservice.ad;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AdUtil {
    public static VideoAdvInfo parseAd(String ad) {
        // Null or empty input gives null, and so does malformed JSON below.
        if (TextUtils.isEmpty(ad)) {
            return null;
        }
        VideoAdvInfo videoAdvInfo = null;
        try {
            videoAdvInfo = JSONObject.parseObject(ad, VideoAdvInfo.class);
            if (null != videoAdvInfo && videoAdvInfo.VAL != null) {
                int positionCount = videoAdvInfo.VAL.size();
                for (int positionIndex = 0; positionIndex < positionCount; positionIndex++) {
                    AdvInfo advInfo = videoAdvInfo.VAL.get(positionIndex);
                    advInfo.POSITION = videoAdvInfo.P;
                    // INDEX counts from 1, so a VAL of three entries gets 1, 2 and 3, and each
                    // entry shares the POSITION taken from P.
                    advInfo.INDEX = positionIndex + 1;
                    convertRS(advInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return videoAdvInfo;
    }

    public static void convertRS(AdvInfo advInfo) {
        // A non-empty LU replaces RS; otherwise RS keeps its parsed value.
        if (!TextUtils.isEmpty(advInfo.LU)) {
            advInfo.RS = advInfo.LU;
        }

    }
}
