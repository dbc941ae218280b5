/*
 * JNI entry points for audio reverse transmission. They are backed by the MoTouDlna native
 * library, which the static block loads when the class is first initialized.
 */
package com.youku.dlnadmc;

import com.youku.dlnadmc.callback.ARTStatusInfoCallback;

public class AudioReverseTransJni {
    static {
        System.loadLibrary("MoTouDlna");
    }
    /**
    * 音频反向传输开关
    * @param ip 设备的ip
    * @param enable 开启或关闭音频反向传输标示
    */
    public static native void native_start(String ip, int port, boolean enable);

    public static native void native_stop();

    /**
     * The caller supplies the byte buffer and a status callback. The int result comes straight
     * from native code and is not interpreted here.
     */
    public static native int native_read(byte[] bytes, ARTStatusInfoCallback cb);

    public static native void native_init();

}
