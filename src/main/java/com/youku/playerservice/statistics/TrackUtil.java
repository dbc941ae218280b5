/*
 * Static helpers for statistics reporting. They read the board platform system property by
 * reflection and cache it, parse numbers, map quality format codes to display labels, and read
 * dimension values from PlayVideoInfo extras. They also format maps as key=value lines for debug
 * logging. The cached CPU name is the only shared state, and it is unsynchronized.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.proxy.VpmProxy;

import java.lang.reflect.Method;
import java.util.Map;

public class TrackUtil {
    public static final String TAG = "TrackUtil";

    /**
     * An empty value means the property has not been read yet. A property that reads as empty is
     * therefore looked up again on every call.
     */
    private static String mCpuName = "";

    public static String getCpuName(Context context) {
        if (!TextUtils.isEmpty(mCpuName)) {
            Logger.d(TAG, "cup name is saved :" + mCpuName);
            return mCpuName;
        }
        mCpuName = getPropString(context, "ro.board.platform");
        Logger.d(TAG, "get ro.board.platform --> " + mCpuName);
        return mCpuName;
    }

    /**
     * Loads android.os.SystemProperties through the context's class loader and invokes its static
     * get(String). The receiver passed to invoke is ignored for a static method. Any exception is
     * caught and yields "".
     */
    private static String getPropString(Context context, String key) {
        String value = "";

        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[1];
            typeArgs[0] = java.lang.String.class;

            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = new String(key);
            Method get = SystemProperties.getMethod("get", typeArgs);
            value = (String) (get.invoke(SystemProperties, valueArgs));
        } catch (IllegalArgumentException iae) {
            value = new String("");
            iae.printStackTrace();
        } catch (Exception e) {
            value = new String("");
            e.printStackTrace();

        }
        return value;
    }

    public static double getDoubleValueForPlayErrInfo(String value) {
        // Double.valueOf throws on text that is not a number and on null. Either case raises a VPM
        // alarm carrying the raw value and returns 0. For example, "12.5" gives 12.5, while "abc"
        // raises the alarm and gives 0.
        try {
            return Double.valueOf(value);
        } catch (Exception e) {
            VpmProxy.alarmCommitFail("vpm", "commitPlayErrInfoStatistics", "02", value);
            return 0;
        }
    }

    public static boolean isAuto(PlayVideoInfo playVideoInfo) {
        // Returns true only when the requested quality equals 3.
        return playVideoInfo.getRequestQuality() == 3 ? true : false;
    }

    public static String getVideoFormat(int format, String variableStreamFormat) {
        //视频格式超清、高清、标清、省流、1080P、DOLBY
        String qualityStr = "标清";
        // Several codes share a label: 12 and 2 give 标清, 11 and 1 give 高清, and 10, 0 and 20 give
        // 超清. Codes 14, 24 and 4 give 1080P, and 5 gives 省流. Any unlisted code gives "-1", so the
        // initial value is always overwritten.
        switch (format) {
            case 12:
                qualityStr = "标清";
                break;
            case 11:
                qualityStr = "高清";
                break;
            case 10:
                qualityStr = "超清";
                break;
            case 0:
                qualityStr = "超清";
                break;
            case 1:
                qualityStr = "高清";
                break;
            case 2:
                qualityStr = "标清";
                break;
            case 14:
                qualityStr = "1080P";
                break;
            case 24:
                qualityStr = "1080P";
                break;
            case 20:
                qualityStr = "超清";
                break;
            case 99://杜比格式，从 variableStreamFormat 中解析
                // Unlike every other branch, this one can return null.
                qualityStr = getDolbyVideoFormat(variableStreamFormat);
                break;
            case 4:
                qualityStr = "1080P";
                break;
            case 5:
                qualityStr = "省流";
                break;
            default:
                qualityStr = "-1";
                break;
        }

        return qualityStr;

    }

    private static String getDolbyVideoFormat(String variableStreamFormat) {
        if (!TextUtils.isEmpty(variableStreamFormat)) {
            // Returns the text between the first "hd3v2" and the next one, or up to the end. For
            // example, "ahd3v2b" gives "b" and "ahd3v2bhd3v2c" also gives "b". split drops
            // trailing empty strings, so "ahd3v2" gives null, as do empty input and input without
            // the marker.
            String[] list = variableStreamFormat.split("hd3v2");
            if (list != null && list.length > 1) {
                return list[1];
            }
        }
        return null;
    }

    public static String getDecodingType(SdkVideoInfo sdkVideoInfo) {
        // 1:软解码，2:硬解码

        if (sdkVideoInfo == null) {
            // Callers must handle null here, which is distinct from both decoding codes.
            return null;
        }

        boolean isHardwareDecode = sdkVideoInfo.isUsingHardwareDecode();
        return isHardwareDecode ? "2" : "1";
    }

    public static String getDim(PlayVideoInfo playVideoInfo, String key, String defaultResult) {
        String result = "";
        // With a null playVideoInfo the result is "", not defaultResult.
        if (playVideoInfo != null) {
            result = playVideoInfo.getExtras().getString(key, defaultResult);
        }
        return result;
    }

    /**
     * 统计信息打log
     *
     * @param tag
     * @param map
     */
    public static <T> boolean log(String tag, Map<String, T> map) {
        // Returns false and logs nothing when the tag or map is null. Entries with a null key or a
        // null value are skipped. All kept entries are emitted as a single Logger.d message.
        if (tag == null) {
            return false;
        }

        if (map == null) {
            return false;
        }


        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey();
            T value = entry.getValue();

            if (key == null || value == null) {
                continue;
            }

            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("\n");
        }
        System.out.println();
        Logger.d(tag, sb.toString());
        return true;
    }

    public static boolean printlog(String tag, String title, Map<String, String> vvMap, Map<String, Double> impairmentMap) {
        // Returns false when any argument is null, so both maps are non-null by the time
        // map2String runs. The output is the VV map followed by the impairment map, framed by
        // start and end banner lines carrying the title.
        if (tag == null) {
            return false;
        }

        if (vvMap == null) {
            return false;
        }

        if (impairmentMap == null) {
            return false;
        }

        final StringBuffer sb = new StringBuffer();
        sb.append(" \n");
        sb.append("#################################" + "开始 " + title + " #####################################");
        sb.append("\n");
        sb.append(map2String(vvMap));
        sb.append(map2String(impairmentMap));// 卡顿统计
        sb.append("##################################" + "结束 " + title + " ####################################");
        sb.append(" \n");
        final String log = sb.toString();
        Logger.d(tag, log);
        return true;
    }

    public static <T> String map2String(Map<String, T> map) {
        // Unlike log, this keeps null values, appending "key=null", and skips only null keys. The
        // map itself must be non-null, since entrySet is called without a check.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey();
            T value = entry.getValue();

            if (key == null) {
                continue;
            }

            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("\n");
        }
        return sb.toString();
    }

}
