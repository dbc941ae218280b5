/*
 * Update-check reply with the newest version's metadata. checkValidMtopDo accepts it either when
 * no newer version is offered or when every field needed to download and verify the package is
 * present.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopAppUpdateResp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        boolean ok = true;

        // A version of 0 or less means no update, and the reply is valid with no other field set.
        // A positive version requires a name, a release note, at least one of the two download
        // URLs, an MD5 and a positive size, checked in that order. The first missing one is logged
        // and ends the check. For example, version 5 with an empty downloadUrl but a set
        // ossDownloadUrl passes the URL check.
        if (0 < version) {
            if (!StrUtil.isValidStr(versionName)) {
                LogEx.e(tag(), "no version name");
                ok = false;
            } else if (!StrUtil.isValidStr(releaseNote)) {
                LogEx.e(tag(), "no release note");
                ok = false;
            } else if (!StrUtil.isValidStr(downloadUrl) && !StrUtil.isValidStr(ossDownloadUrl)) {
                LogEx.e(tag(), "no download url and oss download url");
                ok = false;
            } else if (!StrUtil.isValidStr(downloadMd5)) {
                LogEx.e(tag(), "no download md5");
                ok = false;
            } else if (!(0 < size)) {
                LogEx.e(tag(), "no file size");
                ok = false;
            }
        }

        return ok;
    }

    public long    id;
    public long    resourceId;      // 更新编号
    public long    status;
    public long    version;        // TVHelper对应的最新版本号
    public String  versionName;    // TVHelper对应的最新版本名
    public String  releaseNote;    // 更新时候的日志
    public String  downloadUrl;    // 更新的下载链接
    public String  ossDownloadUrl;  // ossDownloadUrl
    public String  timeStamp;
    public String  downloadMd5;    // 更新包的MD5值
    public long    size;          // 更新包字节大小（bytes）

    public String extend;
}
