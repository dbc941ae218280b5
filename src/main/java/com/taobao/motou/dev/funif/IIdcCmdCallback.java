/*
 * Callback that delivers a screenshot request paired with its command result.
 */
package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DevIdc;

public interface IIdcCmdCallback {
    void onResp(DevIdc.IdcCmdPackageScreenShotReq pkgRequest, DevIdc.IdcCmdPackageReqResult pkgResult);
}
