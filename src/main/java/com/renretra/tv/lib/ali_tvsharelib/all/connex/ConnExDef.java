/*
 * Listener pair: the available call carries a connectivity type and an AP flag, and the
 * unavailable call carries nothing.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.connex;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;

public class ConnExDef {
    public interface IConnExListener {
        void onConnExAvailable(ConnectivityMgr.ConnectivityType type, boolean apEnabled);

        void onConnExUnavailable();
    }
}
