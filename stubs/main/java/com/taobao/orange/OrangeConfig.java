/*
 * Stand-in for the maker's remote-config SDK (com.taobao.orange). Its config server is the cloud
 * gateway's stand-in at the address of the setting debug.motou.mtop.host: an update check
 * (forceCheckUpdate) GETs /orange/<namespace> there for each listened namespace, on the stand-in's
 * own thread, keeps the configs it answers for getConfigs and hands each listener its namespace's
 * map. Without the setting, or with no server or no configs there, a namespace has none (getConfigs
 * gives null, the listener an empty map), so the app's built-in defaults apply.
 */
package com.taobao.orange;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.motou.share.util.SysUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrangeConfig {
    private static final OrangeConfig mInst = new OrangeConfig();

    private OConfig mConfig;
    private final Map<String, List<OConfigListener>> mListeners = new HashMap<>();
    private final Map<String, Map<String, String>> mConfigs = new HashMap<>();

    public static OrangeConfig getInstance() {
        return mInst;
    }

    public synchronized void init(Context ctx, OConfig config) {
        mConfig = config;
    }

    public synchronized void registerListener(String[] namespaces, OConfigListener listener, boolean append) {
        for (String ns : namespaces) {
            List<OConfigListener> list = mListeners.get(ns);
            if (null == list) {
                list = new ArrayList<>();
                mListeners.put(ns, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public synchronized void unregisterListener(String[] namespaces) {
        for (String ns : namespaces) {
            mListeners.remove(ns);
        }
    }

    public synchronized Map<String, String> getConfigs(String namespace) {
        return mConfigs.get(namespace);
    }

    public void forceCheckUpdate() {
        final Map<String, List<OConfigListener>> listeners = new HashMap<>();
        synchronized (this) {
            if (null == mConfig) {
                return;
            }
            for (Map.Entry<String, List<OConfigListener>> e : mListeners.entrySet()) {
                listeners.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
        String host = SysUtils.getProperty("debug.motou.mtop.host", "");
        new Thread(() -> {
            for (Map.Entry<String, List<OConfigListener>> e : listeners.entrySet()) {
                Map<String, String> configs = host.isEmpty() ? null : fetch(host, e.getKey());
                if (null != configs) {
                    synchronized (this) {
                        mConfigs.put(e.getKey(), configs);
                    }
                }
                for (OConfigListener l : e.getValue()) {
                    l.onConfigUpdate(e.getKey(), null == configs ? new HashMap<String, String>() : configs);
                }
            }
        }, "orange-standin").start();
    }

    /** The namespace's configs from the server, or null when it has none or can't be reached. */
    private static Map<String, String> fetch(String host, String namespace) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + host + "/orange/" + namespace).openConnection();
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                return null;
            }
            return new Gson().fromJson(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            return null;
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
}
