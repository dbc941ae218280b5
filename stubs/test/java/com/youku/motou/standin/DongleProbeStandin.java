/*
 * Stand-in for a dongle's discovery side (a device): answers the phone's probe ("tvHelp ...",
 * UDP port 16077) with its "dongle_MagicCast ..." announcement to the sender's port 16088, and
 * keeps the messages the phone sends to it on the pairing port (16020 on a real dongle; another
 * port here, since the phone itself binds 16020 on this machine); a DLNA result of 1 binds it
 * (pairState 2). Its access-point side (startAp()): while it waits in AP mode its announcement says
 * apMode=1 and it listens on TCP 5556 at its address (the phone's -Ddebug.motou.dongle.ap.ip) for the
 * phone's one line, "0" + JSON {ssid, password, security, hotelMode, rename, encode}; it keeps the
 * JSON and answers "1" (configuration error) for a line without SSID, else "0;<detect timeout>", and
 * joins that network: it leaves AP mode under the new name, if one is given, answers the probe
 * there (started then, if it was not) and runs onJoined (its DLNA side comes up). Plain Java:
 * in-process for tests, or its own process through main() (argument "ap": waiting in AP mode).
 */
package com.youku.motou.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DongleProbeStandin {
    public static final int PROBE_PORT = 16077;
    public static final int PHONE_PORT = 16088;
    public static final int PAIR_PORT = 16021;
    public static final int AP_PAIR_PORT = 5556;

    public volatile String name = "MagicCast-0001";
    public volatile String displayName = "客厅魔投";
    public volatile String uuid = "uuid:standin-dongle-0001";
    public volatile String version = "2.0.0";
    public volatile String ssid = "StandinWiFi";
    public volatile String bssid = "02:00:00:00:00:01";
    public volatile int pairState = 0;
    public volatile boolean apMode = false;
    /** What the phone sent to the pairing port, in order. */
    public final List<String> pairMessages = new CopyOnWriteArrayList<>();
    public volatile int detectTimeout = 65;
    /** The JSON the phone sent to its access-point side, in order. */
    public final List<String> apMessages = new CopyOnWriteArrayList<>();
    /** Runs when it joined the network the phone gave it. */
    public volatile Runnable onJoined;

    private final String mAddr;
    private DatagramSocket mProbeSock;
    private DatagramSocket mPairSock;
    private ServerSocket mApSock;

    public DongleProbeStandin(String addr) {
        mAddr = addr;
    }

    public DongleProbeStandin start() throws SocketException {
        mProbeSock = new DatagramSocket(new InetSocketAddress(mAddr, PROBE_PORT));
        mPairSock = new DatagramSocket(new InetSocketAddress(mAddr, PAIR_PORT));
        serve(mProbeSock, true);
        serve(mPairSock, false);
        return this;
    }

    public DongleProbeStandin startAp() throws IOException {
        apMode = true;
        mApSock = new ServerSocket(AP_PAIR_PORT, 1, InetAddress.getByName(mAddr));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mApSock.isClosed()) {
                    try (Socket link = mApSock.accept()) {
                        String line = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        if (null != line && line.startsWith("0")) {
                            new PrintWriter(link.getOutputStream(), true).println(configure(line.substring(1)));
                        }
                    } catch (IOException e) {
                        // closed, or the phone hung up
                    }
                }
            }
        }, "dongle-standin-ap");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    private String configure(String json) throws IOException {
        apMessages.add(json);
        JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
        if (!msg.has("ssid") || msg.get("ssid").getAsString().isEmpty()) {
            return "1";
        }
        ssid = msg.get("ssid").getAsString();
        if (msg.has("rename")) {
            displayName = msg.get("rename").getAsString();
        }
        apMode = false;
        if (null == mProbeSock) {
            start();
        }
        if (null != onJoined) {
            onJoined.run();
        }
        return "0;" + detectTimeout;
    }

    public void stop() {
        if (null != mProbeSock) {
            mProbeSock.close();
            mPairSock.close();
        }
        if (null != mApSock) {
            try {
                mApSock.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    String announcement() {
        return "dongle_MagicCast apMode=" + (apMode ? 1 : 0) + " pairState=" + pairState + " ip=" + mAddr
                + " name=" + name + " deviceName=" + enc(displayName) + " version=" + version
                + " bssid=" + bssid + " ssid=" + enc(ssid) + " uuid=" + uuid;
    }

    private static String enc(String val) {
        try {
            return "enc|" + URLEncoder.encode(val, "utf-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(final DatagramSocket sock, final boolean probe) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!sock.isClosed()) {
                    try {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        sock.receive(in);
                        String msg = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                        if (!probe) {
                            pairMessages.add(msg);
                            if (msg.startsWith("dlnaDevice") && msg.contains("result=1")) {
                                pairState = 2; // bound
                            }
                        } else if (msg.startsWith("tvHelp")) {
                            byte[] out = announcement().getBytes(StandardCharsets.UTF_8);
                            sock.send(new DatagramPacket(out, out.length, in.getAddress(), PHONE_PORT));
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "dongle-standin-" + (probe ? "probe" : "pair"));
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        String addr = args.length > 0 && !args[0].equals("ap") ? args[0] : InetAddress.getLoopbackAddress().getHostAddress();
        DongleProbeStandin dongle = new DongleProbeStandin(addr);
        if (Arrays.asList(args).contains("ap")) {
            dongle.startAp();
            System.out.println("dongle stand-in on " + addr + " in AP mode: pairing " + AP_PAIR_PORT);
        } else {
            dongle.start();
            System.out.println("dongle stand-in on " + addr + ": probe " + PROBE_PORT + ", pairing " + PAIR_PORT);
        }
        while (true) {
            int seen = dongle.pairMessages.size();
            int apSeen = dongle.apMessages.size();
            Thread.sleep(1000);
            for (String msg : dongle.pairMessages.subList(seen, dongle.pairMessages.size())) {
                System.out.println("pairing message: " + msg);
            }
            for (String msg : dongle.apMessages.subList(apSeen, dongle.apMessages.size())) {
                System.out.println("AP pairing message: " + msg);
            }
        }
    }
}
