/*
 * Stand-in for the maker's mtop SDK (mtopsdk): one named client of the cloud gateway. It keeps
 * the environment (which of a request's three domains it goes to) and the device id, and builds
 * requests (MtopBuilder). Requests run on the stand-in's own threads.
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.mtop.domain.EnvModeEnum;

public class Mtop {
    private static final Map<String, Mtop> mInsts = new HashMap<>();
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mtop-standin");
        t.setDaemon(true);
        return t;
    });

    private final String mInstanceId;
    private volatile EnvModeEnum mEnv = EnvModeEnum.ONLINE;
    private volatile String mDeviceId;

    public static Mtop instance(String instanceId, Context ctx) {
        synchronized (mInsts) {
            Mtop inst = mInsts.get(instanceId);
            if (null == inst) {
                inst = new Mtop(instanceId);
                mInsts.put(instanceId, inst);
            }
            return inst;
        }
    }

    private Mtop(String instanceId) {
        mInstanceId = instanceId;
    }

    public void switchEnvMode(EnvModeEnum env) {
        if (null != env) {
            mEnv = env;
        }
    }

    public void registerDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void unInit() {
        synchronized (mInsts) {
            mInsts.remove(mInstanceId);
        }
    }

    /**
     * @param reqDo the request: its fields API_NAME and VERSION name the API, NEED_ECODE and
     *              NEED_SESSION are flags, every other public field is sent as data
     */
    public MtopBuilder build(Object reqDo, String ttid) {
        return new MtopBuilder(this, reqDo, ttid);
    }

    EnvModeEnum getEnv() {
        return mEnv;
    }

    String getDeviceId() {
        return mDeviceId;
    }
}
