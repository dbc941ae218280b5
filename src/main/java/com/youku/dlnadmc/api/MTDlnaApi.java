/*
 * Static entry point that owns the single MTDlna instance, which init creates as an MTDlnaImpl and
 * destroy releases, plus a process-wide debug flag.
 */
package com.youku.dlnadmc.api;

import android.content.Context;

import com.youku.dlnadmc.MTDlna;
import com.youku.dlnadmc.MTDlnaConfig;
import com.youku.dlnadmc.MTDlnaImpl;

public class MTDlnaApi {
    private static boolean ENABLE_DEBUG = false;

    public static final String ACTION_UP = "up";
    public static final String ACTION_DOWN = "down";
    public static final String ACTION_LEFT = "left";
    public static final String ACTION_RIGHT = "right";

    static MTDlna instance;

    public static void init(Context context, MTDlnaConfig config, MTDlna.WifiProvider wifiProvider) {
        // Only a call made while no instance exists builds and initialises one. Later calls, even
        // with a different config or wifiProvider, are ignored until destroy.
        if (instance == null) {
            instance = new MTDlnaImpl(context);
            instance.init(config,wifiProvider);
        }
    }


    /**
     * The instance reference is cleared after destroy, so a later init creates a new instance.
     */
    public static void destroy() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }


    public static void setEnableDebug(boolean b){
        ENABLE_DEBUG = b;
    }

    public static boolean isEnableDebug(){
        return ENABLE_DEBUG;
    }

    /**
     * Returns null before init and after destroy.
     */
    public static MTDlna getInstance() {
        return instance;
    }
}
