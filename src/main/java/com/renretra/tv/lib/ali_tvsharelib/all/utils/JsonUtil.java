/*
 * Wraps fastjson parsing so that blank input or any parse exception yields null plus a log line
 * instead of a thrown exception. safeParseObject binds text to a class, and safeParseDo adds the
 * data object's own checkValid test on top of that. safeParseArr binds a JSON array to a list, and
 * safeParseJsonObj returns an untyped JSONObject.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renretra.tv.lib.ali_tvsharelib.all.dataobj.IDataObj;

import java.util.List;

public class JsonUtil {

    @Nullable
    public static <T> T safeParseObject(final String text, final Class<T> clazz) {

        T ret = null;

        AssertEx.logic(null != clazz);

        // The do/while(false) block lets each failure break straight to the single return with ret
        // still null.
        do {
            if (!StrUtil.isValidStr(text)) {
                LogEx.w("", "empty text when parse " + clazz.getName());
                break;
            }

            try {
                ret = JSONObject.parseObject(text, clazz);
            }
            catch (JSONException e) {
                LogEx.e("", "JSONException when parse " + clazz.getName() + ": " + e.toString());
                break;
            }
            catch (Exception e) {
                // Any other exception is also swallowed, so callers only ever see null on failure.
                LogEx.e("", "Exception when parse " + clazz.getName() + ": " + e.toString());
                break;
            }

        } while(false);

        return ret;
    }

    @Nullable
    public static <T extends IDataObj> T safeParseDo(final String text, final Class<T> clazz) {

        T ret = null;

        T obj = safeParseObject(text, clazz);

        if (null != obj) {
            ret = obj;
            // A parsed object that fails checkValid is discarded, so a null result covers blank
            // text, a parse failure and invalid content alike.
            if (!obj.checkValid()) {
                ret = null;
                LogEx.e("", "check valid do failed: " + clazz.getName());
            }
        }

        return ret;
    }

    @Nullable
    public static <T> List<T> safeParseArr(final String text, final Class<T> clazz) {

        List<T> ret = null;

        do {
            if (!StrUtil.isValidStr(text)) {
                LogEx.w("", "empty text when parse " + clazz.getName());
                break;
            }

            try {
                // Returns null, not an empty list, for blank text or a parse failure.
                ret = JSONObject.parseArray(text, clazz);
            }
            catch (JSONException e) {
                LogEx.e("", "JSONException when parse " + clazz.getName() + ": " + e.toString());
                break;
            }
            catch (Exception e) {
                LogEx.e("", "Exception when parse " + clazz.getName() + ": " + e.toString());
                break;
            }

        } while(false);

        return ret;
    }

    @Nullable
    public static JSONObject safeParseJsonObj(final String text) {

        JSONObject ret = null;

        do {
            if (!StrUtil.isValidStr(text)) {
                LogEx.w("", "empty text");
                break;
            }

            try {
                ret = JSON.parseObject(text);
            }
            catch (JSONException e) {
                // Unlike the typed parsers, this log line includes the whole input text.
                LogEx.e("", "JSONException when parse " + text + ": " + e.toString());
                break;
            }
            catch (Exception e) {
                LogEx.e("", "Exception when parse " + text + ": " + e.toString());
                break;
            }

        } while(false);

        return ret;
    }
}
