/*
 * Keeps one process-wide description of the phone app and, while a connection is established, of
 * the paired device, and hands it out as a plain object. createInst builds the single instance,
 * and its constructor fills the fixed fields once. getInst creates the instance itself if none
 * exists, and freeInstIf clears the static reference before calling closeObj. Each getTvhSysinfo
 * call refreshes the connection-dependent fields on the same shared Sysinfo and returns that
 * object, so a reference kept by a caller sees later refreshes.
 */
package com.yunos.tvhelper.support.biz.mtop;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

/**
 * 负责生成并存取 tvh 的系统信息
 */
public class TvhSysinfoUtil implements MtopPublic.ITvhSysinfo {
    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Calling createInst twice trips this logic assertion; getInst avoids it by checking for
        // an instance first.
        AssertEx.logic(null == mInst);
        mInst = new TvhSysinfoUtil();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static is nulled before closeObj runs, so haveInst already reports false during
            // teardown.
            final TvhSysinfoUtil t = mInst;
            mInst = null;
            t.closeObj();
        }
    }

    /**
     * 若没有调用 createInst 创建过 inst，则此方法会自动创建一个，可用于调试 !!!
     */
    public static TvhSysinfoUtil getInst() {
        if (null == mInst) {
            TvhSysinfoUtil.createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private void closeObj() {

    }

    /**
     * Its public fields are what JSON.toJSONString prints in the init log, and the object itself
     * is what getTvhSysinfo returns.
     */
    private static class Sysinfo {
        public String client_type;  // 类型，固定android
        public String client_pkg;   // android包名
        public int client_version;  // 手机App versionCode
        public int server_version;  // 500100，固定
        public String phone_model;  // 手机型号
        public String phone_os_version; // 手机系统版本
        public String preid;    // 来源id
        public String uuid;     // rc的uuid
        public String taid;     // 手机taid
        public String utdid;    // 手机utdid
        public String device_model;
        public String rcs_version;
    }

    private Sysinfo mSysinfo = new Sysinfo();
    private static TvhSysinfoUtil mInst;

    private TvhSysinfoUtil() {
        setInitSysinfo();
    }

    @Override
    public Object getTvhSysinfo() {
        // Refreshing first makes uuid, device_model and rcs_version match the connection state at
        // the moment of this call.
        setRuntimeSysinfo();
        return mSysinfo;
    }

    private void setInitSysinfo() {
        mSysinfo.client_type = "android";
        mSysinfo.client_pkg = LegoApp.ctx().getPackageName();
        mSysinfo.client_version = LegoApp.verCode();
        mSysinfo.server_version = 500100;
        // For example, brand "A", manufacturer "B" and model "C" give "A-B-C".
        mSysinfo.phone_model = Build.BRAND + "-" + Build.MANUFACTURER + "-" + Build.MODEL;
        mSysinfo.phone_os_version = String.valueOf(Build.VERSION.SDK_INT);
        mSysinfo.taid = SupportApiBu.api().taid().getTaid();
        // When the UT module reports unavailable, utdid stays null.
        if (LegoApp.mstat("UT").mAvailable) {
            mSysinfo.utdid = SupportApiBu.api().ut().utdid();
        }

        LogEx.i(tag(), "init system info: " + JSON.toJSONString(mSysinfo));
    }

    private void setRuntimeSysinfo() {
        mSysinfo.preid = "ca241df55b597c56853b2c7564ca251f"; // TODO: how to set pre-id??
        // When no connection is established, the three device fields are reset to null so values
        // from an earlier connection don't carry into later calls.
        if (IdcApiBu.api().idcComm().isEstablished()) {
            mSysinfo.uuid = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid;
            mSysinfo.device_model = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevModel;
            mSysinfo.rcs_version = String.valueOf(IdcApiBu.api().idcComm().getEstablishedDevInfo().mVer);
        } else {
            mSysinfo.uuid = null;
            mSysinfo.device_model = null;
            mSysinfo.rcs_version = null;
        }
    }
}
