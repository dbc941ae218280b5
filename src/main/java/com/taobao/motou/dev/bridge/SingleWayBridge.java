/*
 * Drives a single connected DLNA device by turning each bridge operation into one private
 * MTDlnaApi call addressed by getUUID(). Most boolean methods return true only when MTDlnaApi
 * returns status 0, which means the request was issued. The device's real answer arrives later in
 * a callback, where it is logged, timed for reporting, or parsed from a JSON reply and passed to
 * BridgeCommon listeners. Replies meant for caller callbacks are usually posted through mHandler
 * or runOnUITrhead, while early failures are reported on the calling thread. Connection state
 * comes from DeviceConnector, and capability checks come from the polled DmrDevice.
 */
package com.taobao.motou.dev.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.dev.funif.DiagnosisActionCallback;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.funif.ModeChangeCallback;
import com.taobao.motou.dev.model.BridgeType;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.share.util.ListUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单通道的桥接，绝大部分功能基于通道实现
 */
class SingleWayBridge extends BaseDevBridge {
    private final String TAG = "SingleWayBridge";

    SingleWayBridge() {

    }

    @Override
    public void setNextPlayRequestList(List<HurlRequest> requests) {
        // Every request is converted before anything is sent, so nothing goes out unless all of
        // them convert. A null or empty input sends an empty list.
        List<PlayRequest> requestList = new ArrayList<>();
        if (!ListUtil.isEmpty(requests)) {
            for (HurlRequest request : requests) {
                PlayRequest playRequest = toPlayRequest(request);
                if (playRequest != null) {
                    requestList.add(playRequest);
                } else {
                    LogEx.w(TAG, "fail to setNextPlayRequestList.");
                    // A single failed conversion drops the whole batch instead of sending a
                    // partial list.
                    return;
                }
            }
        }
        // The device's answer is only logged, and the caller gets no result from this method.
        MTDlnaApi.getInstance().setNextPlayRequests(getUUID(), requestList,
                new DlnaActionCallback() {
                    @Override
                    public void onSucceed(String s) {
                        LogEx.i(TAG, "setNextPlayRequest method success.");
                    }

                    @Override
                    public void onFail(String s, int i) {
                        LogEx.i(TAG, "fail to call setNextPlayRequest method." + " code=" + i);
                    }
                });
    }

    @Override
    public boolean sendKeyEventIf(final IBKey key, boolean isLong) {
        LogEx.i(TAG, "sendKeyEventIf " + key.mAndroidVal);
        // Sends the key as a click event, using its Android key value as decimal text. This is the
        // same call as sendClickEventIf but without the timing report, and isLong is not passed
        // on.
        int ret = MTDlnaApi.getInstance().privateSendClickEvent(getUUID(), "" + key.mAndroidVal, new DlnaActionCallback() {
            @Override
            public void onSucceed(String s) {
                LogEx.i(TAG, "sendKeyEventIf onSucceed s=" + s);
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.w(TAG, "sendKeyEventIf onFail i=" + i);
            }
        });
        LogEx.i(TAG, "sendKeyEventIf, result=" + ret);
        // True means only that the call was issued (status 0), not that the device handled the
        // key.
        return ret == 0;
    }

    @Override
    public boolean sendClickEventIf(final IBKey emKey) {
        LogEx.i(TAG, "sendClickEventIf " + emKey.mAndroidVal);
        // The start time is taken before the call, so the reported duration covers the whole round
        // trip to the callback.
        final long start = System.currentTimeMillis();
        int ret = MTDlnaApi.getInstance().privateSendClickEvent(getUUID(), "" + emKey.mAndroidVal, new DlnaActionCallback() {
            @Override
            public void onSucceed(String s) {
                // Keys for which getCmd gives no command name are not reported. Success reports
                // code 0, and failure reports the device's error code.
                String key = getCmd(emKey);
                if (!TextUtils.isEmpty(key)) {
                    // Example: a start at 1000 ms and a callback at 1250 ms reports 250. The long
                    // difference is cast to int.
                    sendCmdUT(key, (int) (System.currentTimeMillis() - start), 0);
                }
                LogEx.i(TAG, "sendClickEventIf onSuccessed s=" + s);
            }

            @Override
            public void onFail(String s, int i) {
                String key = getCmd(emKey);
                if (!TextUtils.isEmpty(key)) {
                    sendCmdUT(key, (int) (System.currentTimeMillis() - start), i);
                }
                LogEx.i(TAG, "sendClickEventIf onFail code=" + i);
            }
        });
        return ret == 0;
    }

    @Override
    public boolean isIdcEstablished() {
        // Reads the same DeviceConnector connection flag as isDevOnLine, so both methods always
        // agree.
        return DeviceConnector.getInstance().isConnected();
    }

    @Override
    public DevIdc.IdcInfo getEstablishedDevIdcInfo() {
        // Always returns a new object. When DeviceConnector has no current client, its fields stay
        // at their defaults.
        DevIdc.IdcInfo idcInfo = new DevIdc().new IdcInfo();
        DeviceClient client = DeviceConnector.getInstance().getCurrentClient();
        if (client != null) {
            idcInfo.mDevAddr = client.getIp();
            idcInfo.mDevName = client.getFriendlyName();
            idcInfo.mDevUuid = client.getDeviceUuid();
            // The model is a fixed string and the type is always LAN, whatever device is
            // connected.
            idcInfo.mDevModel = "motou";
            idcInfo.mDevType = DevIdc.IdcDevType.LAN;
        }

        return idcInfo;
    }

    @Override
    public void sendIdcCmdReq(final DevIdc.IdcCmdPackageScreenShotReq req, final IIdcCmdCallback handler) {
        // This start time feeds the capture duration reported on both the success and failure
        // paths.
        final long start = System.currentTimeMillis();
        // On failure handler.onResp receives a result with no image URL set.
        MTDlnaApi.getInstance().privateGetVideoShortCut(getUUID(), req.mResizeW, req.mResizeH, req.mCompressQuality, new DlnaStrCallback() {
            @Override
            public void onSucceed(final String s, final String s1) {
                // The result is delivered to handler on the UI thread, on success and on failure.
                runOnUITrhead(new Runnable() {
                    @Override
                    public void run() {
                        // On success, timing is reported inside the posted runnable, so it
                        // includes the wait for the UI thread. The failure path reports before
                        // posting.
                        sendCaptureUT((int) (System.currentTimeMillis() - start), 0);
                        DevIdc.IdcCmdScreenShotReqResult result = new DevIdc().new IdcCmdScreenShotReqResult(BridgeType.SINGLEWAY);
                        // The second callback string is used as the image URL, and the first is
                        // ignored.
                        result.setImageUrl(s1);
                        handler.onResp(req, result);
                    }
                });
            }

            @Override
            public void onFail(String s, int i) {
                sendCaptureUT((int) (System.currentTimeMillis() - start), i);
                LogEx.w(TAG, "sendIdcCmdReq fail to fetch shortcut, reason=" + i);
                runOnUITrhead(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResp(req, new DevIdc().new IdcCmdScreenShotReqResult(BridgeType.SINGLEWAY));
                    }
                });
            }
        });
    }

    @Override
    public boolean isDevOnLine() {
        return DeviceConnector.getInstance().isConnected();
    }

    @Override
    public int cancelIdcReqIf(IIdcCmdCallback handler) {
        // This bridge tracks no pending requests, so this always returns 0 and the int overload
        // below does nothing.
        return 0;
    }

    @Override
    public void cancelIdcReqIf(int requestId) {

    }

    @Override
    public boolean reconnect() {
        // Like every device command below it, the return value only tells whether the request was
        // issued. The device's reply is only logged.
        int ret = MTDlnaApi.getInstance().privateReconnect(getUUID(), new DlnaStrCallback() {
            @Override
            public void onSucceed(String s, String s1) {
                LogEx.i(TAG, "reconnect success:" + "uuid=" + s + ",dlnaStr=" + s1);
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.i(TAG, "reconnect failed:" + "code=" + i);
            }
        });
        LogEx.i(TAG, "reconnect result=" + ret);
        return ret == 0;
    }

    @Override
    public boolean adjustResolution(int resolution) {
        // The resolution value is passed on as-is, with no range check here.
        int ret = MTDlnaApi.getInstance().privateAdjustResolution(getUUID(), resolution, new DlnaStrCallback() {
            @Override
            public void onSucceed(String s, String s1) {
                LogEx.i(TAG, "adjustResolution uuid=" + s + ", s1=" + s1);
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.i(TAG, "fail to adjustResolution, code=" + i);
            }
        });
        LogEx.i(TAG, "adjustResolution result=" + ret);
        return ret == 0;
    }

    @Override
    public boolean adjustSize(int size) {
        // The size value is passed on as-is, with no range check here.
        int ret = MTDlnaApi.getInstance().privateAdjustSize(getUUID(), size, new DlnaStrCallback() {
            @Override
            public void onSucceed(String s, String s1) {
                LogEx.i(TAG, "adjustSize uuid=" + s + ", s1=" + s1);
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.i(TAG, "fail to adjustSize, code=" + i);
            }
        });
        LogEx.i(TAG, "adjustSize result=" + ret);
        return ret == 0;
    }

    @Override
    public boolean reboot() {
        int ret = MTDlnaApi.getInstance().privateReboot(getUUID(), new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid, String s1) {
                LogEx.i(TAG, "reboot uuid=" + uuid + ", s1=" + s1);
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.i(TAG, "fail to reboot, code=" + i);
            }
        });
        LogEx.i(TAG, "reboot result=" + ret);
        return ret == 0;
    }

    @Override
    public boolean factoryReset() {
        int ret = MTDlnaApi.getInstance().privateFactoryReset(getUUID(), new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid, String s1) {
                LogEx.i(TAG, "factoryReset uuid=" + uuid + ", s1=" + s1);
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.i(TAG, "fail to factoryReset, code=" + i);
            }
        });
        LogEx.i(TAG, "factoryReset result=" + ret);
        return ret== 0;
    }

    @Override
    public boolean rename(String newName) {
        // newName is passed on without any check. The new name is confirmed only by parsing the
        // device's reply.
        int ret = MTDlnaApi.getInstance().privateRename(getUUID(), newName, new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid, String s1) {
                LogEx.i(TAG, "rename uuid=" + uuid + ", msg=" + s1);
                String name = null;
                try {
                    // Expected reply example:
                    // {"errCode":0,"success":true,"data":{"result":"{\"new_name_return\":\"Den\"}"}}
                    // gives the name Den. Note that data.result is itself a JSON string and is
                    // parsed a second time.
                    JSONObject jsonObject = new JSONObject(s1);
                    if (jsonObject.getInt("errCode") == 0 && jsonObject.getBoolean("success")) {
                        JSONObject jo = jsonObject.getJSONObject("data");
                        String result = jo.getString("result");
                        JSONObject resultObj = new JSONObject(result);
                        name = resultObj.getString("new_name_return");
                    }
                } catch (Exception e) {
                    // Any parse error, or a missing key, leaves name null, so the rename listener
                    // is skipped.
                    Log.w(TAG, e);
                }

                if (!TextUtils.isEmpty(name)) {
                    final String newNameF = name;
                    // The listener call is posted through mHandler instead of running on the
                    // callback thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BridgeCommon.getsInstance().triggerRenameCallback(newNameF);
                        }
                    });
                }
                // search() runs after every successful reply, even when the new name could not be
                // read.
                search();
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.i(TAG, "fail to rename, code=" + i);
            }
        });
        LogEx.i(TAG, "rename result=" + ret);
        return ret == 0;
    }

    @Override
    public boolean startMiracast() {
        // Passing true asks the device to turn Miracast on. stopMiracast sends false through the
        // same call.
        int ret = MTDlnaApi.getInstance().privateSetMiracast(getUUID(), true, new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid, String msg) {
                Log.i(TAG, "startMiracast succeed");
            }

            @Override
            public void onFail(String msg, int errorcode) {
                Log.i(TAG, "startMiracast fail : " + errorcode);
            }
        });
        LogEx.i(TAG, "startMiracast result=" + ret);
        return ret == 0;
    }

    @Override
    public boolean stopMiracast() {
        int ret = MTDlnaApi.getInstance().privateSetMiracast(getUUID(), false, new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid, String msg) {
                Log.i(TAG, "startMiracast succeed");
            }

            @Override
            public void onFail(String msg, int errorcode) {
                Log.i(TAG, "startMiracast fail : " + errorcode);
            }
        });
        LogEx.i(TAG, "stopMiracast result=" + ret);
        return ret == 0;
    }

    @Override
    public boolean getMiracastStatus() {
        int ret = MTDlnaApi.getInstance().privateGetMiracastStatus(getUUID(), new DlnaStrCallback() {
            @Override
            public void onSucceed(String s, String s1) {
                LogEx.i(TAG, "getMiracastStatus status=" + s1);
                try {
                    JSONObject jsonObject = new JSONObject(s1);
                    // The opt methods avoid exceptions for missing keys. With no data object no
                    // callback fires, and a missing status or ssid is passed on as an empty
                    // string.
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String status = dataObject.optString("status", "");
                        String ssid = dataObject.optString("ssid", "");

                        // This listener is called directly on the callback thread, unlike the
                        // rename listener, which is posted through mHandler.
                        BridgeCommon.getsInstance().triggerMiracastStatusCallback(status, ssid);
                    }

                } catch (JSONException e) {
                    // Reached only when the reply text is not valid JSON.
                    LogEx.w(TAG, "getMiracastStatus: fail to parse json,errMsg=" + e.getMessage());
                }
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.w(TAG, "fail to getMiracastStatus,code=" + i);
            }
        });
        LogEx.i(TAG, "getMiracastStatus result = " + ret);
        return ret == 0;
    }

    @Override
    public boolean getSysInfo() {
        DlnaStrCallback settingCallback = new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid, String s1) {
                try {
                    JSONObject jsonObject = new JSONObject(s1);
                    // A missing success flag counts as failure, so no system info is delivered.
                    boolean success = jsonObject.optBoolean("success", false);

                    if (success) {
                        LogEx.i(TAG, "settingCallback onSucceed, result succeed");
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // result is itself a JSON string. If it is missing, optString returns an
                        // empty string, parsing that throws, and the catch below logs the error.
                        String jsonStr = jsonData.optString("result");

                        BridgeCommon.getsInstance().triggerSystemInfoCallback(
                                DevSystemInfo.parserFromJson(new JSONObject(jsonStr)));
                    } else {
                        LogEx.i(TAG, "settingCallback onSucceed, result fail");
                    }
                } catch (Exception e) {
                    LogEx.e(TAG, e);
                }
            }

            @Override
            public void onFail(String s, int i) {
                LogEx.i(TAG, "settingCallback error=" + i);
            }
        };
        int ret=MTDlnaApi.getInstance().privateGetSystemInfo(getUUID(),settingCallback);
        LogEx.i(TAG, "getSysInfo result:" + ret);
        return ret==0 ;
    }

    @Override
    public void startNetDiagnosis(final DiagnosisActionCallback callback) {
        // An empty uuid fails at once on the calling thread, without contacting the device.
        String uuid = getUUID();
        if (TextUtils.isEmpty(uuid)) {
            LogEx.i(TAG, "startNetDiagnosis uuid null");
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        int ret = MTDlnaApi.getInstance().privateNetDiagnosis(uuid ,new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid,String msg) {
                LogEx.i(TAG, "startNetDiagnosis onSucceed " + msg);
                // Success needs both errCode 0 and success true. Any parse error or missing key
                // counts as failure.
                boolean suc = false;
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("errCode") == 0) {
                        if (jsonObject.getBoolean("success")) {
                            suc=true;
                        }
                    }
                } catch (Exception e){
                    Log.w(TAG, e);
                }
                if(suc){
                    // Both outcomes of the reply are posted through mHandler, and a null callback
                    // is tolerated.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null)
                                callback.onSucceed();
                        }
                    });
                }else{
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null)
                                callback.onFail();
                        }
                    });
                }
            }

            @Override
            public void onFail(String msg, int i) {
                LogEx.i(TAG, "startNetDiagnosis onFail errorcode " + i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null)
                            callback.onFail();
                    }
                });
            }
        });
        // A non-zero status means no request was issued. Failure is then reported directly on the
        // calling thread instead of through mHandler.
        if(ret!=0){
            LogEx.i(TAG, "startNetDiagnosis return errorcode " + ret);
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    @Override
    public void startRemoteDiagnosis(final DiagnosisActionCallback callback) {
        // Follows the same flow as startNetDiagnosis, including the synchronous early failures,
        // but sends the remote diagnosis request.
        String uuid = getUUID();
        if (TextUtils.isEmpty(uuid)) {
            if (callback != null) {
                callback.onFail();
            }
            LogEx.i(TAG, "startRemoteDiagnosis uuid null");
            return;
        }
        int ret = MTDlnaApi.getInstance().privateRemoteDiagnosis(uuid, new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid, String msg) {
                LogEx.i(TAG, "startRemoteDiagnosis onSucceed " + msg);
                boolean suc = false;
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("errCode") == 0) {
                        if (jsonObject.getBoolean("success")) {
                            suc=true;
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
                if(suc){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null)
                                callback.onSucceed();
                        }
                    });
                }else{
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null)
                                callback.onFail();
                        }
                    });
                }

            }

            @Override
            public void onFail(String msg, int i) {
                LogEx.i(TAG, "startRemoteDiagnosis onFail errorcode " + i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null)
                            callback.onFail();
                    }
                });

            }
        });
        if(ret!=0){
            LogEx.i(TAG, "startRemoteDiagnosis return errorcode " + ret);
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    @Override
    public void openDingMode(final ModeChangeCallback callback) {
        String uuid = getUUID();
        // An empty uuid reports false at once. Otherwise the callback gets true on success and
        // false on failure, called on the callback thread without mHandler.
        if (TextUtils.isEmpty(uuid)) {
            if(callback!=null){
                callback.onChange(false);
            }
            LogEx.i(TAG, "openDingMode uuid null");
            return;
        }
        int ret = MTDlnaApi.getInstance().privateOpenDingMode(uuid, new DlnaStrCallback() {
            @Override
            public void onSucceed(String uuid, String msg) {
                if(callback!=null){
                    callback.onChange(true);
                }
            }

            @Override
            public void onFail(String msg, int i) {
                if(callback!=null){
                    callback.onChange(false);
                }
            }
        });
        // The issue status is only logged, and callers learn the outcome through the callback.
        LogEx.i(TAG, "openDingMode result=" + ret);
    }

    @Override
    public boolean supportClickEvent() {
        // Click events are supported because both key and click input go through the private click
        // call.
        return true;
    }

    /**
     * Launching remote activities or services has no counterpart on this bridge, so both methods
     * do nothing.
     */
    @Override
    public void launchRemoteActivity(String packageName, String className) {
    }

    @Override
    public void launchRemoteService(String packageName, String className) {
    }

    @Override
    public boolean isSupport(String type, int state) {
        // True only when a polled device exists, its client is a DmrDevice, and
        // hasDopAbilities(type) equals state exactly. Any other client type gives false.
        DeviceClient pollDevice = getPollDevice();
        return pollDevice != null && pollDevice.getClient() instanceof DmrDevice
                && ((DmrDevice) pollDevice.getClient()).hasDopAbilities(type) == state;
    }
}
