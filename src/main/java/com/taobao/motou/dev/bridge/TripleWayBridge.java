/*
 * Implements the device bridge by delegating to three services. Settings, system info, rename,
 * Miracast and network diagnosis go to RcsSetting. Key and click input goes to the IbApiBu
 * remote-control API. IDC link state, remote launches and screenshot commands go to IdcApiBu.
 * Callback results from RcsSetting are forwarded to BridgeCommon, while screenshot responses go
 * straight to the caller's IIdcCmdCallback. The only state kept is a map from each caller callback
 * to the IDC response handler built for it, so a later cancel by callback can find that handler.
 */
package com.taobao.motou.dev.bridge;

import android.util.Log;

import com.taobao.motou.dev.funif.DiagnosisActionCallback;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.model.BridgeType;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.dev.rcs.RcsPublic;
import com.taobao.motou.dev.rcs.RcsSetting;
import com.taobao.motou.dev.util.CompatUtils;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.inputboost.api.IbApiBu;

import java.util.HashMap;
import java.util.Map;

class TripleWayBridge extends BaseDevBridge {

    private final String TAG = "TripleWayBridge";
    /**
     * Filled by sendIdcCmdReq and read by cancelIdcReqIf(IIdcCmdCallback), which removes the entry
     * it cancels.
     */
    private Map<IIdcCmdCallback, IdcPublic.IIdcCmdRespHandler> mIdcHandlerMap = new HashMap<IIdcCmdCallback, IdcPublic.IIdcCmdRespHandler>();

    @Override
    public boolean isDevOnLine() {
        return RcsSetting.getInst().isDevOnLine();
    }

    @Override
    public boolean adjustResolution(int nResolution) {
        return RcsSetting.getInst().adjustResolution(nResolution);
    }

    @Override
    public boolean adjustSize(int nSize) {
        return RcsSetting.getInst().adjustSize(nSize);
    }

    @Override
    public boolean getSysInfo() {
        // The returned boolean comes straight from RcsSetting; the DevSystemInfo itself reaches
        // BridgeCommon through this callback, so listeners there, not the caller, receive the
        // data.
        return RcsSetting.getInst().getSysInfo(new RcsPublic.SystemInfoCallback() {
            @Override
            public void onGetSystemInfo(DevSystemInfo info) {
                BridgeCommon.getsInstance().triggerSystemInfoCallback(info);
            }
        });
    }

    @Override
    public boolean reconnect() {
        return RcsSetting.getInst().reconnect();
    }

    @Override
    public boolean reboot() {
        return RcsSetting.getInst().reboot();
    }

    @Override
    public boolean factoryReset() {
        return RcsSetting.getInst().factoryReset();
    }

    @Override
    public boolean rename(String name) {
        return RcsSetting.getInst().rename(name, new RcsPublic.RenameCallback() {
            @Override
            public void onRename(String name) {
                BridgeCommon.getsInstance().triggerRenameCallback(name);
            }
        });
    }

    @Override
    public boolean startMiracast() {
        return RcsSetting.getInst().startMiracast();
    }

    @Override
    public boolean stopMiracast() {
        return RcsSetting.getInst().stopMiracast();
    }

    @Override
    public boolean getMiracastStatus() {
        return RcsSetting.getInst().getMirastatus(new RcsPublic.MiracastStatusCallback() {
            @Override
            public void onStatus(String status, String msg) {
                BridgeCommon.getsInstance().triggerMiracastStatusCallback(status, msg);
            }
        });
    }

    @Override
    public boolean sendKeyEventIf(IBKey keyValue, boolean bDown) {
        // IBKey is this module's key type, so it is mapped to the input-boost key type before
        // sending; bDown true sends the press and false the release.
        return IbApiBu.api().rc().sendKeyEventIf(CompatUtils.convertToIbKey(keyValue), bDown);
    }

    @Override
    public boolean supportClickEvent() {
        return IbApiBu.api().rc().supportClickEvent();
    }

    @Override
    public boolean sendClickEventIf(IBKey keyValue) {
        return IbApiBu.api().rc().sendClickEventIf(CompatUtils.convertToIbKey(keyValue));
    }

    @Override
    public boolean isSupport(String key, int level) {
        // Reports every feature key at every level as unsupported on this bridge.
        return false;
    }

    @Override
    public boolean isIdcEstablished() {
        return IdcApiBu.api().idcComm().isEstablished();
    }

    @Override
    public DevIdc.IdcInfo getEstablishedDevIdcInfo() {
        // Returns null when no IDC device is established; otherwise builds a fresh DevIdc.IdcInfo
        // field by field, with the device type converted through CompatUtils.convertToNewDevType.
        IdcPublic.IdcDevInfo info = IdcApiBu.api().idcComm().getEstablishedDevInfo();
        DevIdc.IdcInfo idcInfo = null;
        if (info != null) {
            idcInfo = new DevIdc().new IdcInfo();
            idcInfo.mDevAddr = info.mDevAddr;
            idcInfo.mDevModel = info.mDevModel;
            idcInfo.mDevName = info.mDevName;
            idcInfo.mDevOs = info.mDevOs;
            idcInfo.mDevOsVer = info.mDevOsVer;
            idcInfo.mDevPort = info.mDevPort;
            idcInfo.mDevType = CompatUtils.convertToNewDevType(info.mDevType);
            idcInfo.mDevUuid = info.mDevUuid;
            idcInfo.mIsEncrypted = info.mIsEncrypted;
            idcInfo.mVer = info.mVer;

            // The DDH parameters are copied into a new HashMap, so later changes to the IDC
            // layer's map do not show up in the returned object; a null source map leaves the
            // field untouched.
            if (info.mDdhParams != null) {
                idcInfo.mDdhParams = new HashMap<>();
                idcInfo.mDdhParams.putAll(info.mDdhParams);
            }
        }
        return idcInfo;
    }

    @Override
    public void cancelIdcReqIf(int requestId) {
        IdcApiBu.api().idcCmds().cancelReqIf(requestId);
    }

    @Override
    public int cancelIdcReqIf(IIdcCmdCallback callback) {
        // The map holds only the handler from this callback's latest sendIdcCmdReq, so that is the
        // request this call cancels.
        IdcPublic.IIdcCmdRespHandler handler = mIdcHandlerMap.remove(callback);
        return IdcApiBu.api().idcCmds().cancelReqIf(handler);
    }

    @Override
    public void launchRemoteService(String packageName, String serviceName) {
        IdcApiBu.api().idcCmds().launchRemoteService(packageName, serviceName);
    }

    @Override
    public void launchRemoteActivity(String packageName, String activityName) {
        IdcApiBu.api().idcCmds().launchRemoteActivity(packageName, activityName);
    }

    @Override
    public void sendIdcCmdReq(DevIdc.IdcCmdPackageScreenShotReq req, final IIdcCmdCallback callback) {
        // Without a callback no result could be delivered, so nothing is sent and no handler is
        // stored.
        if (callback == null) {
            return;
        }

        final IdcPublic.IIdcCmdRespHandler handler = new IdcPublic.IIdcCmdRespHandler() {
              @Override
              public void onResp(IdcPacket_CmdRespBase idcPacketCmdResp) {
                  // Other packet types are ignored, and a screenshot response with null image data
                  // also produces no callback, so the caller hears nothing in those cases.
                  if (idcPacketCmdResp instanceof IdcPacket_Cmd_ScreenShot_Resp) {
                      IdcPacket_Cmd_ScreenShot_Resp resp = (IdcPacket_Cmd_ScreenShot_Resp) idcPacketCmdResp;
                      DevIdc.IdcCmdScreenShotReqResult result = new DevIdc().new IdcCmdScreenShotReqResult(BridgeType.TRIPLEWAY);

                      if (resp.mImgData != null) {
                          result.mImgData = new byte[resp.mImgData.length];
                          System.arraycopy(resp.mImgData, 0, result.mImgData, 0, resp.mImgData.length);

                          callback.onResp(req, result);
                      }
                  }
              }
        };
        IdcPacket_Cmd_ScreenShot_Req idcPacketReq = new IdcPacket_Cmd_ScreenShot_Req();
        idcPacketReq.mCompressQuality = req.mCompressQuality;
        idcPacketReq.mResizeH = req.mResizeH;
        idcPacketReq.mResizeRatio = req.mResizeRatio;
        idcPacketReq.mResizeW = req.mResizeW;

        // A callback reused for a new request has its previous handler replaced, keeping one entry
        // per callback.
        if (mIdcHandlerMap.containsKey(callback)) {
            mIdcHandlerMap.remove(callback);
        }
        mIdcHandlerMap.put(callback, handler);
        IdcApiBu.api().idcCmds().sendCmdReq(idcPacketReq, handler);
    }

    @Override
    public void startRemoteDiagnosis(DiagnosisActionCallback callback) { // sends a fixed key sequence through the remote control
        // Runs the key sequence synchronously and then reports on the same thread; with a null
        // callback the keys are still sent but the outcome is discarded.
        boolean bSuccess = this.remoteDiagnosis();
        if(callback != null) {
            if (bSuccess) {
                callback.onSucceed();
            } else {
                callback.onFail();
            }
        }
    }

    private boolean remoteDiagnosis() {
        IBKey[] keyValues = {IBKey.UP, IBKey.DOWN , IBKey.UP, IBKey.DOWN, IBKey.RIGHT, IBKey.RIGHT, IBKey.LEFT, IBKey.RIGHT};
        int sum = 0;
        // Every key is sent even after a failure; the loop only counts how many key-downs went
        // through.
        for (IBKey keyValue : keyValues) {
            if (sendKeyClickEventIf(keyValue)) {
                sum++;
            }
        }

        // Success needs all eight key-downs: if seven succeed, sum is 7, which differs from
        // keyValues.length of 8, so the result is false.
        return sum == keyValues.length;
    }

    // success depends only on the key-down event; the key-up result is ignored
    private boolean sendKeyClickEventIf(IBKey keyValue) {
        boolean result = true;
        if (sendKeyEventIf(keyValue, true)) {
            // The release is sent only after a successful press, so a failed press never sends a
            // lone key-up.
            sendKeyEventIf(keyValue, false);
        } else {
            result = false;
        }
        Log.i(TAG, "sendKeyClickEventIf keyValue:" + keyValue.mIbVal + " sendSucceed:" + result);
        return result;
    }

    @Override
    public void startNetDiagnosis(DiagnosisActionCallback callback) {
        // The outcome comes from a single RcsSetting call and is mapped to onSucceed or onFail the
        // same way as in startRemoteDiagnosis.
        boolean bSuccess = RcsSetting.getInst().netDiagnosis();
        if(callback != null) {
            if (bSuccess) {
                callback.onSucceed();
            } else {
                callback.onFail();
            }
        }
    }

    TripleWayBridge() {
    }
}
