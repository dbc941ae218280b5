/*
 * Online configuration with two optional strings used to push an app to the TV; validation always
 * succeeds, so empty values are accepted.
 */
package com.yunos.tvhelper.ui.app.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

// @formatter:off
public class MtopTaOnlineCfgs implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    // 通过消息通知TV，推送App
    public String local_app_install; // 默认（空）不支持

    // TV上浏览器扫描二维码打开的下载URL
    public String local_app_install_url; // 默认（空）不支持
}
