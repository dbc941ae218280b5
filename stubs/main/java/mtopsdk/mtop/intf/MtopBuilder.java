/*
 * Stand-in for the maker's mtop SDK (mtopsdk): one request to the cloud gateway, sent over HTTP to
 * http://<domain>/gw/<API_NAME>/<VERSION>/ with the request's data as the JSON parameter "data"
 * (in the query for GET, as a form body for POST). The domain is the one of the instance's
 * environment among those given to setCustomDomain; it may carry a port.
 */
package mtopsdk.mtop.intf;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopBuilder {
    private static final int TIMEOUT_MS = 15000;

    private final Mtop mMtop;
    private final Object mReqDo;
    private final String mTtid;
    private Object mReqContext;
    private MethodEnum mMethod = MethodEnum.GET;
    private String[] mDomains;
    private final List<MtopListener> mListeners = new ArrayList<>();

    MtopBuilder(Mtop mtop, Object reqDo, String ttid) {
        mMtop = mtop;
        mReqDo = reqDo;
        mTtid = ttid;
    }

    public MtopBuilder reqContext(Object reqContext) {
        mReqContext = reqContext;
        return this;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        mMethod = method;
        return this;
    }

    public MtopBuilder setCustomDomain(String online, String pre, String daily) {
        mDomains = new String[]{online, pre, daily};
        return this;
    }

    public MtopBuilder addListener(MtopListener listener) {
        mListeners.add(listener);
        return this;
    }

    public ApiID asyncRequest() {
        final ApiID apiID = new ApiID();
        Mtop.EXECUTOR.execute(() -> {
            MtopResponse resp = send();
            for (MtopListener listener : mListeners) {
                if (!apiID.isCancelled() && listener instanceof MtopCallback.MtopFinishListener) {
                    ((MtopCallback.MtopFinishListener) listener).onFinished(new MtopFinishEvent(resp), mReqContext);
                }
            }
        });
        return apiID;
    }

    private MtopResponse send() {
        String domain = null;
        if (null != mDomains) {
            EnvModeEnum env = mMtop.getEnv();
            domain = mDomains[EnvModeEnum.PREPARE == env ? 1 : EnvModeEnum.TEST == env ? 2 : 0];
        }
        String api;
        String ver;
        String data;
        try {
            JSONObject fields = new JSONObject(JSON.toJSONString(mReqDo));
            api = (String) fields.remove("API_NAME");
            ver = (String) fields.remove("VERSION");
            fields.remove("NEED_ECODE");
            fields.remove("NEED_SESSION");
            data = "data=" + URLEncoder.encode(fields.toString(), "UTF-8");
        } catch (JSONException | IOException e) {
            return new MtopResponse(0, null);
        }
        if (null == domain || null == api || null == ver) {
            return new MtopResponse(0, null);
        }

        HttpURLConnection conn = null;
        try {
            String url = "http://" + domain + "/gw/" + api + "/" + ver + "/";
            if (MethodEnum.GET == mMethod) {
                url += "?" + data;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("x-ttid", String.valueOf(mTtid));
            conn.setRequestProperty("x-devid", String.valueOf(mMtop.getDeviceId()));
            if (MethodEnum.POST == mMethod) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new MtopResponse(code, null == in ? null : readAll(in));
        } catch (IOException e) {
            return new MtopResponse(-1, null);
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
