package com.youku.dlnadmc.standin;

import com.youku.dlnadmc.api.ARTStatusInfo;
import com.youku.dlnadmc.callback.ARTStatusInfoCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the reverse audio part of the native library libMoTouDlna (outside code that can't
 * be had): a Robolectric shadow of com.youku.dlnadmc.AudioReverseTransJni, registered in
 * src/test/resources/robolectric.properties. It receives the peer's audio datagrams on the given
 * port and hands each one to native_read as it comes (no jitter queue, so the queue is empty);
 * with nothing within 100 ms it answers BUFFER_EMPTY (3), once stopped -1.
 */
@Implements(className = "com.youku.dlnadmc.AudioReverseTransJni", isInAndroidSdk = false)
public class ShadowAudioReverseTransJni {
    private static final int BUFFER_EMPTY = 3;
    private static volatile DatagramSocket sSock;

    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary("MoTouDlna"): this shadow is the library
    }

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected static synchronized void native_start(String ip, int port, boolean enable) {
        native_stop();
        try {
            sSock = new DatagramSocket(new InetSocketAddress(port));
            sSock.setSoTimeout(100);
        } catch (IOException e) {
            sSock = null;
        }
    }

    @Implementation
    protected static synchronized void native_stop() {
        if (sSock != null) {
            sSock.close();
            sSock = null;
        }
    }

    @Implementation
    protected static int native_read(byte[] bytes, ARTStatusInfoCallback cb) {
        DatagramSocket sock = sSock;
        ARTStatusInfo info = new ARTStatusInfo();
        info.queueSize = 0;
        info.queueLength = 0;
        if (cb != null) {
            cb.onSucceed(info);
        }
        if (sock == null) {
            return -1;
        }
        DatagramPacket p = new DatagramPacket(bytes, bytes.length);
        try {
            sock.receive(p);
            return p.getLength();
        } catch (SocketTimeoutException e) {
            return BUFFER_EMPTY;
        } catch (IOException e) {
            return -1;
        }
    }
}
