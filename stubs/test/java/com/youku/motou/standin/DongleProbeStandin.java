/*
 * Stand-in for a dongle's discovery side (a device): answers the phone's probe ("tvHelp ...",
 * UDP port 16077) with its "dongle_MagicCast ..." announcement to the sender's port 16088, and
 * keeps the messages the phone sends to it on the pairing port (16020 on a real dongle; another
 * port here, since the phone itself binds 16020 on this machine); a DLNA result of 1 binds it
 * (pairState 2). Plain Java: in-process for
 * tests, or its own process through main().
 */
package com.youku.motou.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DongleProbeStandin {
    public static final int PROBE_PORT = 16077;
    public static final int PHONE_PORT = 16088;
    public static final int PAIR_PORT = 16021;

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

    private final String mAddr;
    private DatagramSocket mProbeSock;
    private DatagramSocket mPairSock;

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

    public void stop() {
        mProbeSock.close();
        mPairSock.close();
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
        String addr = args.length > 0 ? args[0] : InetAddress.getLoopbackAddress().getHostAddress();
        DongleProbeStandin dongle = new DongleProbeStandin(addr).start();
        System.out.println("dongle stand-in on " + addr + ": probe " + PROBE_PORT + ", pairing " + PAIR_PORT);
        while (true) {
            int seen = dongle.pairMessages.size();
            Thread.sleep(1000);
            for (String msg : dongle.pairMessages.subList(seen, dongle.pairMessages.size())) {
                System.out.println("pairing message: " + msg);
            }
        }
    }
}
