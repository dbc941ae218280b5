/*
 * Update-check request carrying the app's channel, code, version number and name, the device uuid
 * and OS details as public fields, next to the API name and version. It extends a different base
 * request than its siblings, and validation always passes.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopAppUpdateReq extends MtopPublic.MtopBaseReq {
    public String API_NAME = "mtop.alitv.appupgrade.resource.update";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    // 渠道id
    public long channelId;

    // TVHelper应用的编号
    public String code;

    // TVHelper当前版本号
    public long versionCode;

    // TVHelper当前版本名
    public String versionName;

    // uuid
    public String uuid;

    // 手机当前的Android系统版本
    public String systemVersion;

    // App应用版：手机应用版本号
    public String appVersion;

    // App应用版：手机型号
    public String modelName;

    // 操作系统
    public String os;

}
