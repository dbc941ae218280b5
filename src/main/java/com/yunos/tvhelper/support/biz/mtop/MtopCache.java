/*
 * Stores the raw JSON of successful responses in a version-scoped SharedPreferences store and
 * parses it back into the response class on request. This applies only to requests whose
 * _needCache returns true. Keys combine the API name, the version and an optional per-request key.
 * One lazily created instance is shared through the static methods.
 */
package com.yunos.tvhelper.support.biz.mtop;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

class MtopCache {

    /**
     * Asserts that no instance exists, so a second call without freeInstIf in between fails.
     */
    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new MtopCache();
    }

    /**
     * The static is cleared before closing, so haveInst reports false from then on.
     */
    public static void freeInstIf() {
        if (mInst != null) {
            MtopCache inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static MtopCache getInst() {
        if (mInst == null) {
            createInst();
        }

        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    /**
     * Returns null when caching is off, when nothing is stored (an empty default reads as
     * invalid), or when parsing fails. Parse errors are logged rather than thrown. Validity is not
     * checked here; Mtoper.tryGetCachedResp checks it.
     */
    public <T extends MtopPublic.IMtopDo> T get(MtopPublic.MtopBaseReq req, Class<T> respDoCls) {
        T resp = null;

        if (req._needCache()) {
            // Despite the variable name, this holds the cache key, not JSON.
            String json = getCacheKey(req);
            String jsonCached = SpMgr.getInst().getString(
                    SpMgr.getInst().versionSp(),
                    json,
                    "",
                    false);

            if (StrUtil.isValidStr(jsonCached)) {
                try {
                    resp = JSON.parseObject(jsonCached, respDoCls);
                } catch (JSONException e) {
                    LogEx.e(tag(), "parse json failed: " + e.toString());
                }
            }

            if (resp != null) {
                LogEx.d(tag(), "key: " + json + ", hit cache");
            } else {
                LogEx.d(tag(), "key: " + json + ", not hit cache");
            }
        }

        return resp;
    }

    public void save(MtopPublic.MtopBaseReq req, String json) {
        AssertEx.logic(req != null);

        // A null or empty body is skipped, so it never overwrites an earlier entry. apply() writes
        // to disk asynchronously.
        if (req._needCache() && StrUtil.isValidStr(json)) {
            String key = getCacheKey(req);
            LogEx.d(tag(), "save: " + key);
            SharedPreferences.Editor se = SpMgr.getInst().newVersionSpEditor();
            SpMgr.getInst().putString(se, key, json, false);
            se.apply();
        }
    }

    /*************************************************************************
     private
     *************************************************************************/
    private MtopCache() {
    }

    private void closeObj() {
    }

    /**
     * For example, API_NAME "a.b", VERSION "1.0" and cache key "42" give "MtopCache-a.b-1.0-42".
     * Without a cache key the result is "MtopCache-a.b-1.0".
     */
    private String getCacheKey(MtopPublic.MtopBaseReq req) {
        final String api = "MtopCache-" + req._getApiName() + "-" + req._getApiVer();

        if (StrUtil.isValidStr(req._getCacheKey())) {
            return api + "-" + req._getCacheKey();
        } else {
            return api;
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private static MtopCache mInst;
}
