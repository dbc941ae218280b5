/*
 * Loads per-application settings once and serves typed lookups with fallback values. The single
 * instance is made with createInst from an AppcfgsBuilder, read with getInst, and dropped with
 * freeInstIf; createInst fails its check if an instance already exists. Raw text comes from an
 * asset or a file as JSON keyed by package name, and only the inner map for the running package is
 * kept, e.g. {"<package>": {"DEV_MODE": "true"}}. Missing or unparsable input leaves the settings
 * empty, so every getter returns its fallback.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.appcfgs;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.Map;
import java.util.Properties;

public class Appcfgs {
    private Properties mCfgs = new Properties();
    private String tag() { return LogEx.tag(this); }
    private static Appcfgs mInst = null;

    public static void createInst(AppcfgsBuilder pBuilder) {
        AssertEx.logic(mInst == null);
        mInst = new Appcfgs(pBuilder);
    }

    public static void freeInstIf() {
        if(mInst != null) {
            // The static field is cleared before closeObj runs, so haveInst already reports false
            // during closing.
            Appcfgs tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    private void closeObj() {
    }

    public static Appcfgs getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() { return (mInst != null); }

    private Appcfgs(AppcfgsBuilder pBuilder) {
        AssertEx.logic(pBuilder != null);
        LogEx.i(tag(), "hit");

        String rawCfg = readRawCfg(pBuilder);
        if(!StrUtil.isValidStr(rawCfg)) {
            LogEx.w(tag(), "failed to get raw cfg");
        } else {
            Map<String, Map<String, String>> rawCfgMap = null;
            try {
                rawCfgMap = JSON.parseObject(rawCfg, new TypeReference<Map<String, Map<String, String>>>(){});
            } catch (JSONException e) {
                LogEx.e(tag(), "parse failed: " + e.toString());
            }

            if(rawCfgMap != null) {
                Map<String, String>  items = rawCfgMap.get(SharelibCtx.ctx().getPackageName());
                if(items == null) {
                    LogEx.w(tag(), "didn't contain cfg for: " + SharelibCtx.ctx().getPackageName());
                } else {
                    mCfgs.putAll(items);
                }
            }
        }

        LogEx.i(tag(), "cfg: " + JSON.toJSONString(mCfgs, SerializerFeature.PrettyFormat));
    }

    public boolean isDevMode() {
        return getBoolean("DEV_MODE", false);
    }

    public boolean getBoolean(String key, boolean devVal) {
        // Boolean.parseBoolean treats only "true", in any case, as true, so a present key with any
        // other text gives false rather than the fallback.
        return mCfgs.containsKey(key) ?
                Boolean.parseBoolean(mCfgs.getProperty(key)) : devVal;
    }

    public String getString(String key, String devVal) {
        AssertEx.logic(StrUtil.isValidStr(key));
        AssertEx.logic(devVal != null);
        return mCfgs.getProperty(key, devVal);
    }

    public int getInt(String key, int devVal) {
        AssertEx.logic(StrUtil.isValidStr(key));
        if(mCfgs.containsKey(key)) {
            try {
                // A present but non-numeric value such as "12a" is logged and falls back to
                // devVal.
                return Integer.parseInt(mCfgs.getProperty(key));
            } catch (NumberFormatException e) {
                LogEx.e(tag(), "NumberFormatException: " + e.toString());
            }
        }
        return devVal;
    }

    /* assets first, then the file path */
    @Nullable
    private String readRawCfg(AppcfgsBuilder pBuilder) {
        AssertEx.logic(pBuilder != null);

        String rawCfg = null;
        // An asset that reads as empty or null falls through to the file path; when neither name
        // is set the result is null.
        if(StrUtil.isValidStr(pBuilder.mAssertName)) {
            rawCfg = StrUtil.readStringFromAssets(SharelibCtx.ctx(), pBuilder.mAssertName);
            if(StrUtil.isValidStr(rawCfg)) {
                return rawCfg;
            }
        }

        if(StrUtil.isValidStr(pBuilder.mFilePath)) {
            rawCfg = StrUtil.readStringFromFile(SharelibCtx.ctx(), pBuilder.mFilePath);
            StrUtil.isValidStr(rawCfg);
        }

        return rawCfg;
    }
}
