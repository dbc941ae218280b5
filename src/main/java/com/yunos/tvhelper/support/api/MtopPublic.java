/*
 * Defines the shared contract for gateway calls, with per-environment gateway host names. Requests
 * subclass MtopBaseReq, or TvhMtopReq to also carry system info. Responses implement IMtopDo. An
 * IMtoper sends a request and returns a sequence number, then reports to an IMtopListener with
 * either a validated data object and its source or an MtopErr.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ReflectUtil;
import com.taobao.motou.share.util.SysUtils;

import java.io.Serializable;

public class MtopPublic {

    /**
     * Mtoper uses this id for every SDK instance lookup, for setAppKeyIndex, and for init and
     * unInit, so all of them share one configured SDK instance.
     */
    public final static String MTOP_INSTANCE_ID = "INNER";

    // The setting debug.motou.mtop.host points every gateway host below at another one (host or
    // host:port), e.g. a gateway stand-in on this machine.

    public final static String TAO_ONLINE = SysUtils.getProperty("debug.motou.mtop.host", "acs.m.taobao.com");

    public final static String TAO_PREPARE = SysUtils.getProperty("debug.motou.mtop.host", "acs.wapa.taobao.com");

    public final static String TAO_DAILY = SysUtils.getProperty("debug.motou.mtop.host", "acs.waptest.taobao.com");

    public final static String YOUKU_ONLINE = SysUtils.getProperty("debug.motou.mtop.host", "acs.youku.com");

    public final static String YOUKU_PREPARE = SysUtils.getProperty("debug.motou.mtop.host", "pre-acs.youku.com");

    public final static String YOUKU_DAILY = SysUtils.getProperty("debug.motou.mtop.host", "daily-acs.youku.com");

    public static interface ITvhSysinfo {
        Object getTvhSysinfo();
    }

    public static abstract class TvhMtopReq extends MtopBaseReq {
        /**
         * This is filled when each request object is constructed, so SupportApiBu's sysinfo
         * provider must be ready before any TvhMtopReq is created.
         */
        public Object systemInfo = SupportApiBu.api().tvhSysinfo().getTvhSysinfo();
    }

    public static interface IMtopDo extends Serializable {
        /**
         * Mtoper calls this on every parsed response. A false result turns network data into
         * ERR_TVH_INVALID_RESP, and cached data is discarded.
         */
        boolean checkValidMtopDo();
    }

    public static interface IMtopListener<T extends IMtopDo> {
        /**
         * The last argument tells whether data was parsed from a network reply or read back from
         * MtopCache.
         */
        void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull T data, MtopDataSource onMtopSucc);
        void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err);
    }

    public static interface IMtoper {
        /**
         * The returned sequence is the handle that the int overloads of cancelReqIf and
         * isPendingReq take.
         */
        int sendReq(MtopBaseReq req, Class<? extends IMtopDo> respDoCls, IMtopListener listener);
        void cancelReqIf(int reqSeq);
        void cancelReqIf(IMtopListener listener);
        boolean isPendingReq(IMtopListener listener);
        boolean isPendingReq(int reqSeq);
        @Nullable
        <T extends IMtopDo> T tryGetCachedResp(MtopPublic.MtopBaseReq req, Class<T> respDoCls, @Nullable IMtopListener<T> listener);
    }

    public abstract static class MtopBaseReq implements IMtopDo {
        /**
         * Reads the API_NAME field through reflection on the runtime class. A request class
         * lacking that field makes this throw a RuntimeException wrapping NoSuchFieldException.
         */
        public final String _getApiName() {
            try {
                return ReflectUtil.getString(this, getClass(), "API_NAME");
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }
        /**
         * Reads the VERSION field the same way. The result is part of every cache key.
         */
        public final String _getApiVer() {
            try {
                return ReflectUtil.getString(this, getClass(), "VERSION");
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }
        /**
         * The default empty key gives one cache slot per API name and version. Override it to keep
         * separate entries per parameter set. It has an effect only when _needCache returns true.
         */
        public String _getCacheKey() {
            return "";
        }
        public boolean _needCache() {
            return false;
        }
        /**
         * Attaches caller data to the request for later lookup by index. For example, _setAtt(a,
         * b) then _getAttAt(1) returns b, while _getAttAt(2) fails the range assertion.
         */
        public void _setAtt(Object ... atts) {
            AssertEx.logic(atts != null);
            mAtts = atts;
        }
        public Object _getAttAt(int index) {
            AssertEx.logic(mAtts != null);
            AssertEx.logic(index >= 0 && index < mAtts.length);
            return mAtts[index];
        }
        private Object[] mAtts;
    }

    public enum MtopDataSource {
        NETWORK,
        CACHE
    }

    /**
     * Mtoper.getErrCode produces the ERR_MTOP_ values from the SDK response. ERR_TVH_INVALID_RESP
     * marks a successful call whose data did not parse or failed checkValidMtopDo.
     */
    public enum MtopErr {
        ERR_MTOP_41X,
        ERR_MTOP_API_LOCKED,
        ERR_MTOP_EXPIRED,
        ERR_MTOP_ILLEGAL_SIGN,
        ERR_MTOP_NETWORK,
        ERR_MTOP_SDK,
        ERR_MTOP_SESSSION_INVALID,
        ERR_MTOP_SYS,
        ERR_MTOP_UNDEFINE,
        ERR_TVH_INVALID_RESP,
        ERR_TVH_UNDEFINE,
    }
}
