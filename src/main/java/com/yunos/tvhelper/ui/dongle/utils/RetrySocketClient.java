/*
 * Line-based TCP client. The constructor tries to connect up to three times, waiting 500 ms after
 * each failure, and sets a 4-second read timeout. println sends messages with a "0" prefix, and
 * close sends "1" before closing the socket. Call isSocketConnectSucceed first, because the other
 * methods need a connected socket.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class RetrySocketClient {
    static final String TAG = "RetrySocketClient";
    private Socket socket;
    private BufferedReader socketReader;

    public RetrySocketClient(InetAddress inetAddr, int port) {
        // For example, if two attempts fail and the third connects, about 1 s is spent sleeping;
        // if all three fail, socket stays null.
        for (int i = 0; i < 3; i++) {
            Log.i(TAG, "RetrySocketClient：" + (i + 1));
            try {
                socket = new Socket(inetAddr, port);
                // A read with no data for 4 s throws SocketTimeoutException, an IOException, so
                // readLine then returns "".
                socket.setSoTimeout(4 * 1000);
                break;
            } catch (Exception e) {
                Log.e(TAG, "create socket error", e);
                try {
                    Thread.sleep(500);
                } catch (Exception e2) {
                    Log.e(TAG, "create socket error", e2);
                }
            }
        }
    }

    public boolean isSocketConnectSucceed() {
        return socket != null;
    }

    public void println(String msg) {
        PrintWriter writer = null;
        try {
            // Autoflush sends the line at once. The writer is left open, because closing it would
            // close the socket's output stream.
            writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
            writer.println("0" + msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readLine() {
        try {
            if (socketReader == null) {
                // Created once and kept, so bytes buffered past one line remain for the next call;
                // readLine returns null at end of stream and "" on error.
                socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            }
            return socketReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void close() {
        PrintWriter writerClose = null;
        try {
            writerClose = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
            // Sends "1" without the "0" prefix that println adds.
            writerClose.println("1");
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writerClose != null) {
                writerClose.close();
            }
        }
    }
}
