/*
 * Process-wide entry point that wires analytics to the Application and creates players. init
 * passes the Application to UTAnalytics; each createPlayer call builds a fresh PlayerConfig with
 * fixed platform, pid, version and user-agent values, the device MAC from DeviceUtil and the OS
 * release, then wraps it in a BasePlayerImpl. The two createPlayer overloads differ only in how
 * the view is attached to the player.
 */
package com.youku.playerservice;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.SurfaceView;
import android.view.TextureView;

import com.alibaba.analytics.utils.DeviceUtil;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.youku.playerservice.util.concurrent.Callable;

public class PlayerSdk {

    private static final String TAG = "PlayerSdk";
    private static PlayerSdk sPlayerSdkInstance;

    private PlayerSdk() {

    }

    /**
     * The instance is made lazily on first call; the null check is repeated inside the lock so a
     * thread that waited there reuses the instance another thread already made.
     */
    public static PlayerSdk getInstance() {

        if (sPlayerSdkInstance == null) {
            synchronized (PlayerSdk.class) {
                if (sPlayerSdkInstance == null) {
                    sPlayerSdkInstance = new PlayerSdk();
                }
            }
        }
        return sPlayerSdkInstance;
    }

    public void init(Application app, IUTApplication iUTApplication) {

        UTAnalytics.getInstance().setAppApplicationInstance(app, iUTApplication);
    }

    public Player createPlayer(Context ctx, TextureView textureView) {

        // The MAC comes from the "_mac" entry of DeviceUtil's device-info map and is cast to
        // String.
        PlayerConfig playerConfig = new PlayerConfig()
                .setPlatformId(10001)
                .setPid("YOUR_PID")
                .setVerName("ddd")
                .setUserAgent("ddfdf")
                .setMacAddress((String) DeviceUtil.getDeviceInfo(ctx).get("_mac"))
                .setOsVersion(Build.VERSION.RELEASE)
                .setDynamicProperties(getUserInfoCallable());
        Player player = new BasePlayerImpl(ctx, playerConfig);
        // A TextureView is attached through the player's surface-texture listener.
        player.setSurfaceTextureListener(textureView);
        return player;
    }

    public Player createPlayer(Context ctx, SurfaceView surfaceView) {

        PlayerConfig playerConfig = new PlayerConfig()
                .setPlatformId(10001)
                .setPid("YOUR_PID")
                .setVerName("ddd")
                .setUserAgent("ddfdf")
                .setMacAddress((String) DeviceUtil.getDeviceInfo(ctx).get("_mac"))
                .setOsVersion(Build.VERSION.RELEASE)
                .setDynamicProperties(getUserInfoCallable());
        Player player = new BasePlayerImpl(ctx, playerConfig);
        // A SurfaceView is attached through a surface callback instead.
        player.addSurfaceCallback(surfaceView);
        return player;
    }

    /**
     * The returned callback is what each created config stores as its dynamic properties. Every
     * key, including "yktk", "stoken" and "cookie", yields null; a null key makes the String
     * switch throw NullPointerException.
     */
    public static Callable<String> getUserInfoCallable() {

        return new Callable<String>() {

            @Override
            public String call(String param) {

                // no user info is provided for any key
                switch (param) {
                    case "yktk":
                        String yktk = null;
                        return yktk;
                    case "stoken":
                        String stoken = null;
                        return stoken;
                    case "cookie":
                        String cookie = null;
                        return cookie;
                }

                return null;
            }

        };
    }
}
