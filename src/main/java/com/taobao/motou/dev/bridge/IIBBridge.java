/*
 * Declares key and click input, IDC link status and screenshot requests, request cancellation and
 * remote service or activity launch. Through BridgeProxy each boolean call yields false, and
 * cancel by callback yields -1, while no device is current.
 */
package com.taobao.motou.dev.bridge;

import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.IBKey;

interface IIBBridge {

    boolean sendKeyEventIf(IBKey key, boolean shortPress);

    boolean supportClickEvent();

    boolean sendClickEventIf(IBKey key);

    boolean isIdcEstablished();

    DevIdc.IdcInfo getEstablishedDevIdcInfo();

    void cancelIdcReqIf(int cmdId);

    int cancelIdcReqIf(IIdcCmdCallback cb);

    void launchRemoteService(String action, String packageName);

    void launchRemoteActivity(String action, String packageName);

    void sendIdcCmdReq(DevIdc.IdcCmdPackageScreenShotReq req, IIdcCmdCallback cb);
}
