/*
 * Stand-in for the maker's mtop SDK (mtopsdk): the gateway's answer to one request. The gateway
 * answers a JSON object {"api", "v", "ret": ["CODE::message"], "data": {...}}; the predicates
 * below read its return code (the HTTP status for 41x). No answer at all is a network error, an
 * answer that is no such object an SDK error.
 */
package mtopsdk.mtop.domain;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MtopResponse {
    public static final String SUCCESS = "SUCCESS";
    public static final String ERR_NETWORK = "ANDROID_SYS_NETWORK_ERROR";
    public static final String ERR_SDK = "ANDROID_SYS_MTOPSDK_ERROR";

    private final int mResponseCode;
    private final byte[] mBytedata;
    private String mRetCode = ERR_SDK;
    private JSONObject mDataJsonObject;

    /**
     * @param responseCode the HTTP status, or -1 when the gateway could not be reached
     */
    public MtopResponse(int responseCode, byte[] bytedata) {
        mResponseCode = responseCode;
        mBytedata = bytedata;
        if (responseCode < 0) {
            mRetCode = ERR_NETWORK;
        } else if (null != bytedata) {
            try {
                JSONObject answer = new JSONObject(new String(bytedata, StandardCharsets.UTF_8));
                mRetCode = answer.getJSONArray("ret").getString(0).split("::", 2)[0];
                mDataJsonObject = answer.optJSONObject("data");
            } catch (JSONException e) {
                mRetCode = ERR_SDK;
            }
        }
    }

    public byte[] getBytedata() {
        return mBytedata;
    }

    public JSONObject getDataJsonObject() {
        return mDataJsonObject;
    }

    public boolean isApiSuccess() {
        return SUCCESS.equals(mRetCode) && null != mDataJsonObject;
    }

    public boolean is41XResult() {
        return 41 == mResponseCode / 10;
    }

    public boolean isApiLockedResult() {
        return "FAIL_SYS_API_LOCKED".equals(mRetCode);
    }

    public boolean isExpiredRequest() {
        return "FAIL_SYS_REQUEST_EXPIRED".equals(mRetCode);
    }

    public boolean isIllegelSign() {
        return "FAIL_SYS_ILLEGAL_SIGN".equals(mRetCode);
    }

    public boolean isNetworkError() {
        return ERR_NETWORK.equals(mRetCode);
    }

    public boolean isMtopSdkError() {
        return ERR_SDK.equals(mRetCode);
    }

    public boolean isSessionInvalid() {
        return "FAIL_SYS_SESSION_EXPIRED".equals(mRetCode);
    }

    public boolean isSystemError() {
        return mRetCode.startsWith("FAIL_SYS_");
    }
}
