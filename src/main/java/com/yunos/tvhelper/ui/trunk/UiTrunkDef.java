/*
 * Shared definitions for the trunk UI. These are listener interfaces for preference clicks, update
 * checks and diagnosis recipes, plus a serializable update record built from an mtop response. It
 * also holds a Wi-Fi connection property object that prints itself as JSON and an enum of
 * access-point modes.
 */
package com.yunos.tvhelper.ui.trunk;

import com.alibaba.fastjson.JSON;
import com.renretra.tv.lib.ali_tvidclib.diag.IdcDiagDef;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateResp;
import com.yunos.tvhelper.ui.trunk.view.pref.PrefItemView;

public class UiTrunkDef {

    public interface IPrefItemClickListener {
        void onPrefItemClicked(PrefItemView v);
    }

    /**
     * UpdateChecker's state changes, one call per state after a check starts.
     */
    public interface IUpdateCheckerListener {
        void onStartChecking();
        void onUpdateAvailable();
        void onNoUpdate();
        void onCheckFailed();
    }

    /**
     * The update a check found: the version code, name and release note, and the package's url and
     * md5 (the oss url when the download url is missing).
     */
    public static class AppUpdateInfo implements java.io.Serializable {
        public long ver;
        public String verName;
        public String intro;
        public String url;
        public String md5;

        /**
         * Copies the response fields; the version code becomes a long.
         */
        public AppUpdateInfo(MtopAppUpdateResp resp) {
            ver = resp.version;
            verName = resp.versionName;
            intro = resp.releaseNote;
            // Uses the direct download URL when it is a valid string and otherwise falls back to
            // the oss URL. If both are invalid, url may still be invalid.
            url = StrUtil.isValidStr(resp.downloadUrl) ? resp.downloadUrl : resp.ossDownloadUrl;
            md5 = resp.downloadMd5;
        }

        @Override
        public String toString() {
            return "[ver: " + ver + ", name: " + verName + ", url: " + url + ", md5: " + md5 + "]";
        }
    }

    /**
     * about h5 web page
     */
    public static final String H5_IDC_DIAG_GUIDE = "https://h5.m.taobao.com/yuntv/scanlinkintro.html";

    public interface IIdcdiagRecipeListener {
        void onRecipe(String recipe);
    }

    public static class LocalWifiConnProp extends IdcDiagDef.ConnPropDo {
        public String bssid;
        public String ssid;

        @Override
        public String toString() {
            // Serializes this object with fastjson, so logs show its fields as JSON.
            return JSON.toJSONString(this);
        }

    }

    /**
     * The two flags nest: CONNECTED implies open, and NOT_OPEN has neither flag set.
     */
    public enum IdcdiagWifiApMode {

        NOT_OPEN(false, false),
        OPEN(true, false),
        CONNECTED(true, true);

        public final boolean mIsOpen;
        public final boolean mIsConnected;

        IdcdiagWifiApMode(boolean mIsOpen, boolean mIsConnected) {
            this.mIsOpen = mIsOpen;
            this.mIsConnected = mIsConnected;
        }
    }

}
