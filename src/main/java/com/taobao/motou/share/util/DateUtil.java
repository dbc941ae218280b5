/*
 * Converts between epoch milliseconds, Date objects and strings, mostly in the yyyy-MM-dd HH:mm:ss
 * pattern. The formatters use the device's default time zone and locale.
 */
package com.taobao.motou.share.util;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static final String TAG = "DateUtil";

    /**
     * Shared by longToDate and stringTimeToLong; the other methods build their own formatter on
     * each call.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 

    public static String FORMAT_DATE = new String("yyyy-MM-dd");
    public static String longToDate(long dateLong){ 
        Date date = new Date(dateLong); 
        String nowTime = mDateFormat.format(date);
        return nowTime;
    }

    /**
     * 格式:yyyy-MM-dd HH:mm:ss
     * @param timeString 待解析的时间字串
     * @return 返回时间值, 精度ms
     */
    public static long stringTimeToLong(String timeString) {
        // Any parse failure, null input included, is logged and yields 0, which callers cannot
        // tell apart from the epoch itself.
        long time = 0;
        try {
            Date d = mDateFormat.parse(timeString);
            time = d.getTime();
        } catch (Exception e) {
            LogEx.e(TAG, "error=" + e.getMessage());
        }
        return time;
    }

    /**
     * Returns null when the string cannot be parsed with the pattern. An invalid pattern throws
     * from the constructor, which sits outside the try.
     */
    public static Date stringToDate(String dateString, String pattern) { 
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date result = null;
        try{
            result = dateFormat.parse(dateString);
        }catch(Exception e){
        } 
        return result;
    } 
    public static String dateToString(Date dateTime) {
        SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        String result;
        try {
            result = dateFormat.format(dateTime); 
        } catch (Exception e) {
            // If formatting throws, the current time in milliseconds, as a decimal string, is
            // returned instead of a formatted date.
            result = System.currentTimeMillis() + "";
        } 
        return result;
    } 

    /**
     * Drops the time of day by formatting to yyyy-MM-dd and parsing back, so any time becomes
     * midnight at the start of the same local day.
     */
    public static Date truncatToDay(Date date) { 
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE);
        Date result = null;
        String dateString = dateFormat.format(date);
        try{
            result = dateFormat.parse(dateString);
        }catch(Exception e){
        } 
        return result;
    } 
}
