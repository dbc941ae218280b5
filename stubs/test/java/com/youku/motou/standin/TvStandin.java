/*
 * Stand-in for a TV (a device) on the phone's two TCP links to it.
 * IDC on 13510: the login (the phone's seed comes encrypted under the key store's idc_conn_key and
 * is answered with the TV's own seed; from then on the params of every packet go AES-encrypted under
 * the key both seeds give), heartbeat echo, launch and screenshot commands, key clicks, module
 * announcements and virtual-connection data. Its settings module (com.ali.ott.dongle.setting) answers
 * the RCS JSON messages from the TV's own state: system info, rename (kept, and pushed as a device
 * name update), resolution, screen size, miracast on/off and status, net diagnosis; a reboot,
 * factory reset or network reconnect drops the link, and the TV takes the next login at once.
 * A TV whose key store holds another key refuses the login by closing the link.
 * Input boost on 3988: hello, keep-alive, and it keeps every command it gets.
 * Wire layouts as the README gives them. Plain Java: in-process for tests, or its own process
 * through main().
 */
package com.youku.motou.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * start binds ports 13510 and 3988 on the given address and gives each a daemon thread that
 * accepts links, serving each link on its own thread until it fails or closes, while stop closes
 * every listener and link kept in mSocks. Each IDC frame is four ints (total length including the
 * 16 header bytes, id, key, reserved) followed by the params, which are AES-decrypted once a
 * version-1 login has set mAes to the MD5 of "clientSeed:serverSeed". The seed reply 10090 goes
 * out before mAes is set, so it stays plain. The session that last logged in is the one
 * announceModule writes to, and the input-boost link that last connected is the one pushCurrentApp
 * writes to. What the phone sends is appended to the public lists for tests to read from other
 * threads.
 */
public class TvStandin {
    public static final int IDC_PORT = 13510;
    public static final int IB_PORT = 3988;
    private static final int IB_MAGIC = 0x11228899;
    public static final String RCS_MODULE = "com.ali.ott.dongle.setting";
    private static final String NAME = "客厅电视";
    private static final String[] RESOLUTIONS = {"720P", "1080P", "4K"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean sPrint;

    /** IDC version; from 2100200600 on the TV launches activities. */
    public volatile int ver = 2100300000;
    public volatile String ibVer = "3.46";
    public volatile String devName = NAME;
    public volatile String devModel = "MagicTV-S1";
    public volatile String devUuid = "standin-tv-0001";
    /** Index into RESOLUTIONS. */
    public volatile int resolution = 1;
    public volatile int size = 100;
    public volatile boolean miracast;
    /** Modules announced online after each login: name to module id. */
    public final Map<String, Integer> modules = new ConcurrentHashMap<>(Map.of(RCS_MODULE, 1));

    /** What the phone sent, in order. */
    public final List<JsonObject> logins = new CopyOnWriteArrayList<>();
    public final List<Integer> heartbeats = new CopyOnWriteArrayList<>();
    /** "launch_type action extra" */
    public final List<String> launches = new CopyOnWriteArrayList<>();
    /** Android key codes of the IDC key clicks. */
    public final List<Integer> keyClicks = new CopyOnWriteArrayList<>();
    /** "module_id user_data" */
    public final List<String> vconnData = new CopyOnWriteArrayList<>();
    /** Input-boost commands: "0x<type> body". */
    public final List<String> ibCmds = new CopyOnWriteArrayList<>();

    private final String mAddr;
    private final byte[] mLoginKey;
    private final List<Closeable> mSocks = new CopyOnWriteArrayList<>();
    private volatile IdcSession mIdc;
    private volatile DataOutputStream mIbOut;

    public TvStandin(String addr) {
        this(addr, keyStoreKey());
    }

    public TvStandin(String addr, String loginKey) {
        mAddr = addr;
        mLoginKey = Arrays.copyOf(loginKey.getBytes(StandardCharsets.UTF_8), 16);
    }

    public TvStandin start() throws IOException {
        accept(listen(IDC_PORT), true);
        accept(listen(IB_PORT), false);
        return this;
    }

    /** The TV goes away: both ports and every link close. */
    public void stop() {
        for (Closeable c : mSocks) {
            try {
                c.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    public void announceModule(String name, int mid, boolean online) throws IOException {
        mIdc.send(20000, params(json("m_name", name, "m_ver", 1, "m_id", mid, "isOnline", online)));
    }

    /** Tells the phone the app in front: JSON {cur_app} and one closing 0 byte. */
    public void pushCurrentApp(String app) throws IOException {
        byte[] body = json("cur_app", app).getBytes(StandardCharsets.UTF_8);
        ibSend(mIbOut, 0x112, Arrays.copyOf(body, body.length + 1));
    }

    private ServerSocket listen(int port) throws IOException {
        ServerSocket srv = new ServerSocket();
        srv.setReuseAddress(true);
        srv.bind(new InetSocketAddress(mAddr, port));
        mSocks.add(srv);
        return srv;
    }

    private void accept(final ServerSocket srv, final boolean idc) {
        thread(() -> {
            while (!srv.isClosed()) {
                try {
                    Socket sock = srv.accept();
                    mSocks.add(sock);
                    thread(() -> serve(sock, idc));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private void serve(Socket sock, boolean idc) {
        try {
            if (idc) {
                new IdcSession(sock).run();
            } else {
                serveIb(sock);
            }
        } catch (IOException | RuntimeException e) {
            print("link closed: " + e);
        } finally {
            try {
                sock.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private class IdcSession {
        final DataInputStream mIn;
        final DataOutputStream mOut;
        final Socket mSock;
        byte[] mAes;
        int mConnKey;

        IdcSession(Socket sock) throws IOException {
            mSock = sock;
            mIn = new DataInputStream(sock.getInputStream());
            mOut = new DataOutputStream(sock.getOutputStream());
        }

        void run() throws IOException {
            while (true) {
                int total = mIn.readInt();
                int id = mIn.readInt();
                mIn.readInt(); // key
                mIn.readInt(); // reserved
                byte[] params = new byte[total - 16];
                mIn.readFully(params);
                ByteBuffer p = ByteBuffer.wrap(null == mAes ? params : aes(Cipher.DECRYPT_MODE, mAes, params));
                if (10000 == id) {
                    if (!login(parse(p))) {
                        return;
                    }
                } else if (10200 == id) {
                    int seq = p.getInt();
                    got(heartbeats, seq);
                    send(10200, params(seq));
                } else if (10500 == id) {
                    got(keyClicks, p.getInt());
                } else if (20100 == id) {
                    int mid = parse(p).get("mid").getAsInt();
                    String data = new String(p.array(), p.position(), p.remaining(), StandardCharsets.UTF_8);
                    got(vconnData, mid + " " + data);
                    if (Integer.valueOf(mid).equals(modules.get(RCS_MODULE))) {
                        rcs(mid, JsonParser.parseString(data).getAsJsonObject());
                    }
                } else if (20400 == id) {
                    JsonObject j = parse(p);
                    got(launches, j.get("launch_type").getAsString() + " " + j.get("action").getAsString() + " " + j.get("extra").getAsString());
                } else if (20900 == id) {
                    screenshot(p.getInt(), parse(p));
                } else {
                    print("idc packet " + id + " ignored");
                }
            }
        }

        boolean login(JsonObject req) throws IOException {
            got(logins, req);
            if (1 == req.get("encryption_algorithm_ver").getAsInt()) {
                String detail = cipher(Cipher.DECRYPT_MODE, req.get("encryption_algorithm_detail").getAsString());
                if (null == detail) {
                    print("login refused: the phone's seed does not decrypt");
                    return false;
                }
                int clientSeed = JsonParser.parseString(detail).getAsJsonObject().get("seed").getAsInt();
                int serverSeed = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
                send(10090, params(json("encryption_algorithm_ver", 1, "encryption_algorithm_detail",
                        cipher(Cipher.ENCRYPT_MODE, json("seed", serverSeed)))));
                mAes = md5(clientSeed + ":" + serverSeed);
            }
            mConnKey = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            JsonObject dev = JsonParser.parseString(json("dev_name", devName, "dev_model", devModel,
                    "dev_uuid", devUuid, "dev_os", "Android", "dev_os_ver", "9")).getAsJsonObject();
            dev.add("dev_ddhparamkeys", new JsonArray());
            send(10100, params(ver, mConnKey, 0, dev.toString()));
            mIdc = this;
            for (Map.Entry<String, Integer> m : modules.entrySet()) {
                announceModule(m.getKey(), m.getValue(), true);
            }
            return true;
        }

        /** The settings module: JSON {messageType, …} in, JSON {messageType, appPackageName, …} out. */
        void rcs(int mid, JsonObject req) throws IOException {
            switch (req.get("messageType").getAsString()) {
                case "getSysInfo":
                    JsonObject info = JsonParser.parseString(json("ip", mAddr, "mac", "02:00:00:00:00:02", "sn", "SN0001",
                            "uuid", devUuid, "firmware", "3.2.0", "current", RESOLUTIONS[resolution], "board", "standin",
                            "ssid", "standin-lan", "model", devModel, "product", "tv", "appVersionCode", "320",
                            "appVersionName", "3.2.0", "utdid", devUuid, "miracastStatus", miracast ? "on" : "off",
                            "occultStatus", "false", "supportFactoryReset", "1", "supportRemoteDiagnosis", "1")).getAsJsonObject();
                    JsonArray all = new JsonArray();
                    Arrays.stream(RESOLUTIONS).forEach(all::add);
                    info.add("resolution", all);
                    rcsReply(mid, "sysInfo", info);
                    break;
                case "reName":
                    devName = req.get("new_name").getAsString();
                    rcsReply(mid, "reName_resp", JsonParser.parseString(json("new_name_return", devName)).getAsJsonObject());
                    send(11000, params(json("dev_name", devName)));
                    break;
                case "adjustResolution":
                    resolution = Math.max(0, Math.min(RESOLUTIONS.length - 1, req.get("resolution").getAsInt()));
                    break;
                case "adjustSize": // a step, -1 or +1
                    size = Math.max(0, Math.min(100, size + req.get("largeType").getAsInt()));
                    print("size " + size);
                    break;
                case "setMiracast":
                    miracast = "open".equals(req.get("value").getAsString());
                    break;
                case "getMiracastStatus":
                    rcsReply(mid, "getMiracastStatus_resp",
                            JsonParser.parseString(json("status", miracast ? "on" : "off", "ssid", "standin-lan")).getAsJsonObject());
                    break;
                case "factoryReset":
                    devName = NAME;
                    resolution = 1;
                    size = 100;
                    miracast = false;
                    mSock.close();
                    break;
                case "reboot":
                    miracast = false;
                    mSock.close();
                    break;
                case "reconnect":
                    mSock.close();
                    break;
                default: // netDiagnosis: the TV runs it on its own screen
                    break;
            }
        }

        void rcsReply(int mid, String type, JsonObject body) throws IOException {
            body.addProperty("messageType", type);
            body.addProperty("appPackageName", "com.yunos.tv.yingshi.boutique");
            send(20100, params(json("mid", mid), ByteBuffer.wrap(body.toString().getBytes(StandardCharsets.UTF_8))));
        }

        /** The screen (black) at the asked size, as PNG. */
        void screenshot(int reqId, JsonObject req) throws IOException {
            int w = req.get("resize_w").getAsInt();
            int h = req.get("resize_h").getAsInt();
            BufferedImage img = new BufferedImage(w > 0 ? w : 1920, h > 0 ? h : 1080, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            print("screenshot " + img.getWidth() + "x" + img.getHeight());
            send(21000, params(reqId, png.toByteArray()));
        }

        synchronized void send(int id, byte[] params) throws IOException {
            byte[] out = null == mAes ? params : aes(Cipher.ENCRYPT_MODE, mAes, params);
            mOut.writeInt(16 + out.length);
            mOut.writeInt(id);
            mOut.writeInt(mConnKey);
            mOut.writeInt(0);
            mOut.write(out);
            mOut.flush();
        }
    }

    private void serveIb(Socket sock) throws IOException {
        DataInputStream in = new DataInputStream(sock.getInputStream());
        DataOutputStream out = new DataOutputStream(sock.getOutputStream());
        mIbOut = out;
        while (IB_MAGIC == in.readInt()) {
            byte[] body = new byte[in.readInt()];
            int type = in.readInt();
            in.readInt(); // reserve
            in.readInt(); // checksum
            in.readFully(body);
            if (1 == type) {
                ibSend(out, 0x10000001, json("ver", ibVer, "sid", RANDOM.nextInt(0x7fff)).getBytes(StandardCharsets.UTF_8));
            } else if (0 == type) {
                ibSend(out, 0x10000000, new byte[0]);
            } else {
                got(ibCmds, "0x" + Integer.toHexString(type) + " " + new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    private static void ibSend(DataOutputStream out, int type, byte[] body) throws IOException {
        synchronized (out) {
            out.writeInt(IB_MAGIC);
            out.writeInt(body.length);
            out.writeInt(type);
            out.writeInt(0);
            out.writeInt(0);
            out.write(body);
            out.flush();
        }
    }

    /** Ints as ints, strings and byte arrays with an int length before them, a ByteBuffer as is. */
    private static byte[] params(Object... items) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object item : items) {
            if (item instanceof Integer) {
                out.writeInt((Integer) item);
            } else if (item instanceof ByteBuffer) {
                out.write(((ByteBuffer) item).array());
            } else {
                byte[] b = item instanceof String ? ((String) item).getBytes(StandardCharsets.UTF_8) : (byte[]) item;
                out.writeInt(b.length);
                out.write(b);
            }
        }
        return bytes.toByteArray();
    }

    private static JsonObject parse(ByteBuffer p) {
        byte[] b = new byte[p.getInt()];
        p.get(b);
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A JSON object of the keys and values given in turn (numbers, booleans, strings, JSON elements). */
    public static String json(Object... keyVals) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < keyVals.length; i += 2) {
            Object v = keyVals[i + 1];
            if (v instanceof Number) {
                j.addProperty((String) keyVals[i], (Number) v);
            } else if (v instanceof Boolean) {
                j.addProperty((String) keyVals[i], (Boolean) v);
            } else if (v instanceof JsonElement) {
                j.add((String) keyVals[i], (JsonElement) v);
            } else {
                j.addProperty((String) keyVals[i], (String) v);
            }
        }
        return j.toString();
    }

    /** The key store's scheme (security-guard stand-in): AES/ECB/PKCS5, Base64 cipher text. */
    private String cipher(int mode, String text) {
        try {
            if (Cipher.ENCRYPT_MODE == mode) {
                return Base64.getEncoder().encodeToString(aes(mode, mLoginKey, text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(aes(mode, mLoginKey, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String keyStoreKey() {
        Properties keys = new Properties();
        try (InputStream in = TvStandin.class.getResourceAsStream("/securityguard.properties")) {
            keys.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return keys.getProperty("key.idc_conn_key");
    }

    private static <T> void got(List<T> list, T item) {
        list.add(item);
        print(item.toString());
    }

    private static void print(String msg) {
        if (sPrint) {
            System.out.println("tv: " + msg);
        }
    }

    private static void thread(Runnable run) {
        Thread thread = new Thread(run, "tv-standin");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        sPrint = true;
        String addr = args.length > 0 ? args[0] : "127.0.0.1";
        new TvStandin(addr).start();
        System.out.println("TV stand-in on " + addr + ": IDC " + IDC_PORT + ", input boost " + IB_PORT);
        Thread.currentThread().join();
    }
}
