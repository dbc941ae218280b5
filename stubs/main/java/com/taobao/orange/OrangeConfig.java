/*
 * Stand-in for the maker's remote-config SDK (com.taobao.orange). There is no config server: no
 * namespace has configs (getConfigs gives null), so the app's built-in defaults apply. It keeps
 * its listeners, and an update check (forceCheckUpdate) tells each of them, on the stand-in's
 * own thread, that its namespace was checked.
 */
package com.taobao.orange;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrangeConfig {
    private static final OrangeConfig mInst = new OrangeConfig();

    private OConfig mConfig;
    private final Map<String, List<OConfigListener>> mListeners = new HashMap<>();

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

    public Map<String, String> getConfigs(String namespace) {
        return null;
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
        new Thread(() -> {
            for (Map.Entry<String, List<OConfigListener>> e : listeners.entrySet()) {
                for (OConfigListener l : e.getValue()) {
                    l.onConfigUpdate(e.getKey(), new HashMap<String, String>());
                }
            }
        }, "orange-standin").start();
    }
}
