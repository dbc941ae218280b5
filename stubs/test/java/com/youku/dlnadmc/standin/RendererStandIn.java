package com.youku.dlnadmc.standin;

import static com.youku.motou.standin.TvStandin.json;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a DLNA renderer device (a device can't be had), plain Java, on this machine: a
 * dongle (model number "V…": the app drives it through the single-way bridge and its private
 * calls) or a TV (model number without "V": triple-way). It answers M-SEARCH on 127.0.0.1:1900
 * (or the address of -Ddebug.motou.ssdp.addr; all renderers of a process share that socket),
 * serves its description and the SOAP actions of AVTransport, RenderingControl and the private
 * service (Upnp.PRIVATE) from its own state: transport state, position and speed, volume,
 * name, resolution, screen size, miracast, occult and work mode. It fetches each media URL it
 * is given, so a cast shows that the phone serves it; a failed fetch stops it with ERROR_OCCURRED.
 * In-process: new RendererStandIn(Kind.DONGLE).start() … stop(). As a process:
 * mvn -q test-compile exec:java -Dexec.mainClass=com.youku.dlnadmc.standin.RendererStandIn [-Dexec.args="dongle tv"]
 */
public class RendererStandIn {
    public enum Kind {
        DONGLE("魔投投屏器", "MoTou Dongle", "V2.0.1"),
        TV("客厅电视", "MoTou TV", "3.2.0");

        final String mName;
        final String mModelName;
        final String mModelNumber;

        Kind(String name, String modelName, String modelNumber) {
            mName = name;
            mModelName = modelName;
            mModelNumber = modelNumber;
        }
    }

    private static final String[] RESOLUTIONS = {"720P", "1080P", "4K"};
    private static final String ABILITIES = "{\"com.youku.dop.player.getPlayStatus\":1,\"com.youku.dop.player.setspeed\":1,"
            + "\"com.youku.dop.player.miracast\":1,\"com.youku.dop.player.playLocalImage\":1,\"support_start_pos\":%d,\"drm_type\":0}";
    private static final List<RendererStandIn> sLive = new CopyOnWriteArrayList<>();
    private static DatagramSocket sSsdp;

    /** Its "support_start_pos" ability, which the app reads on finding it: 0 for a device that ignores start positions. */
    public int supportStartPos = 1;
    private final Kind mKind;
    private final String mUdn;
    private HttpServer mHttp;
    private int mConfigId = 1;
    private String mName;
    private int mResolution;
    private int mSize;
    private boolean mMiracast;
    private boolean mOccult;
    private boolean mDingMode;
    private int mVolume;
    private String mUri = "";
    private String mMeta = "";
    private String mState = "NO_MEDIA_PRESENT";
    private String mStatus = "OK";
    private boolean mFetched;
    private boolean mFetching;
    private boolean mPlayWhenFetched;
    private float mSpeed = 1;
    private long mPosMs;
    private long mSince;
    private int mFetchGen;

    public RendererStandIn(Kind kind) {
        this(kind, "uuid:" + UUID.randomUUID());
    }

    public RendererStandIn(Kind kind, String udn) {
        mKind = kind;
        mUdn = udn;
        factoryReset();
    }

    public static void main(String[] args) throws Exception {
        for (String a : args.length == 0 ? new String[]{"dongle", "tv"} : args) {
            Kind kind = Kind.valueOf(a.toUpperCase());
            // the same device each run, as the app remembers the current one by its udn
            RendererStandIn r = new RendererStandIn(kind, "uuid:" + UUID.nameUUIDFromBytes(kind.name().getBytes())).start();
            System.out.println(r.mKind + " " + r.mUdn + " at " + r.location());
        }
        Thread.currentThread().join();
    }

    public String udn() {
        return mUdn;
    }

    public String location() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/description.xml";
    }

    public RendererStandIn start() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/description.xml", x -> reply(x, 200, description()));
        mHttp.createContext("/AVTransport/control", x -> control(x, Upnp.AVT));
        mHttp.createContext("/RenderingControl/control", x -> control(x, Upnp.RC));
        mHttp.createContext("/Private/control", x -> control(x, Upnp.PRIVATE));
        mHttp.start();
        synchronized (sLive) {
            if (sSsdp == null) {
                sSsdp = new DatagramSocket(null);
                sSsdp.setReuseAddress(true);
                sSsdp.bind(new InetSocketAddress(System.getProperty("debug.motou.ssdp.addr", "127.0.0.1"), Upnp.SSDP_PORT));
                DatagramSocket sock = sSsdp;
                Thread t = new Thread(() -> answerSearches(sock), "ssdp-standin");
                t.setDaemon(true);
                t.start();
            }
            sLive.add(this);
        }
        return this;
    }

    /** Leaves without a word, like a device unplugged. */
    public void stop() {
        synchronized (sLive) {
            sLive.remove(this);
            if (sLive.isEmpty() && sSsdp != null) {
                sSsdp.close();
                sSsdp = null;
            }
        }
        mHttp.stop(0);
    }

    private static void answerSearches(DatagramSocket sock) {
        byte[] buf = new byte[2048];
        while (!sock.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                sock.receive(p);
                String msg = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
                String st = Upnp.header(msg, "ST");
                if (!msg.startsWith("M-SEARCH") || st == null) {
                    continue;
                }
                for (RendererStandIn r : sLive) {
                    if (st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(Upnp.RENDERER) || st.equals(r.mUdn)) {
                        byte[] resp = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + r.location()
                                + "\r\nSERVER: Java UPnP/1.1 RendererStandIn/1\r\nST: " + st + "\r\nUSN: " + r.mUdn + "::" + st
                                + "\r\nCONFIGID.UPNP.ORG: " + r.configId() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                        sock.send(new DatagramPacket(resp, resp.length, p.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                if (!sock.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized int configId() {
        return mConfigId;
    }

    private synchronized String description() {
        StringBuilder services = new StringBuilder();
        // Each service lists only a controlURL. UPnP device descriptions also give SCPDURL and
        // eventSubURL, so here there is no action description and no event subscription, and the
        // app learns state changes only by polling.
        for (String[] s : new String[][]{{Upnp.AVT, "AVTransport"}, {Upnp.RC, "RenderingControl"}, {Upnp.PRIVATE, "Private"}}) {
            services.append("<service><serviceType>").append(s[0]).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
                    .append(s[1]).append("</serviceId><controlURL>/").append(s[1]).append("/control</controlURL></service>");
        }
        return "<?xml version=\"1.0\"?>\r\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\" configId=\"" + mConfigId + "\">"
                + "<specVersion><major>1</major><minor>1</minor></specVersion><device>"
                + "<deviceType>" + Upnp.RENDERER + "</deviceType><friendlyName>" + Upnp.escape(mName) + "</friendlyName>"
                + "<manufacturer>motou</manufacturer><modelName>" + mKind.mModelName + "</modelName>"
                + "<modelNumber>" + mKind.mModelNumber + "</modelNumber><UDN>" + mUdn + "</UDN>"
                + "<dopAbilities>" + Upnp.escape(String.format(ABILITIES, supportStartPos)) + "</dopAbilities>"
                + "<serviceList>" + services + "</serviceList></device></root>";
    }

    private static void reply(HttpExchange x, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A UPnP error reply. */
    private static class Fault extends Exception {
        final int mCode;

        Fault(int code, String msg) {
            super(msg);
            mCode = code;
        }
    }

    private void control(HttpExchange x, String service) throws IOException {
        String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8);
        String soapAction = String.valueOf(x.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
        String action = soapAction.substring(soapAction.indexOf('#') + 1);
        try {
            if (!soapAction.startsWith(service + "#")) {
                throw new Fault(401, "Invalid Action");
            }
            String[] out;
            synchronized (this) {
                out = act(service, action, Upnp.children(body, "Body"));
            }
            reply(x, 200, Upnp.envelope(service, action + "Response", out));
        } catch (Fault f) {
            reply(x, 500, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                    + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + f.mCode + "</errorCode>"
                    + "<errorDescription>" + Upnp.escape(f.getMessage()) + "</errorDescription></UPnPError>"
                    + "</detail></s:Fault></s:Body></s:Envelope>");
        }
    }

    /**
     * InstanceID is never read, so every call acts on this renderer's single state.
     */
    private String[] act(String service, String action, Map<String, String> in) throws Fault {
        switch (service + "#" + action) {
            case Upnp.AVT + "#SetAVTransportURI":
                mUri = arg(in, "CurrentURI");
                mMeta = in.containsKey("CurrentURIMetaData") ? in.get("CurrentURIMetaData") : "";
                mState = "STOPPED";
                mStatus = "OK";
                mPosMs = 0;
                fetch(mUri, ++mFetchGen);
                return new String[0];
            case Upnp.AVT + "#Play":
                if (mUri.isEmpty()) {
                    throw new Fault(701, "Transition not available");
                }
                if (!mFetched && !mFetching) {
                    throw new Fault(716, "Resource not found");
                }
                mPosMs = position();
                mSince = System.currentTimeMillis();
                mSpeed = parseSpeed(in.get("Speed"));
                mPlayWhenFetched = !mFetched;
                mState = mFetched ? "PLAYING" : "TRANSITIONING";
                return new String[0];
            case Upnp.AVT + "#Pause":
                if (!mState.equals("PLAYING")) {
                    throw new Fault(701, "Transition not available");
                }
                mPosMs = position();
                mState = "PAUSED_PLAYBACK";
                return new String[0];
            case Upnp.AVT + "#Stop":
                mState = mUri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
                mPlayWhenFetched = false;
                mPosMs = 0;
                return new String[0];
            case Upnp.AVT + "#Seek":
                if (mUri.isEmpty()) {
                    throw new Fault(701, "Transition not available");
                }
                // Ignores the Unit argument and accepts only an H:MM:SS target with optional
                // fraction. An AVTransport Seek names its unit, such as REL_TIME, and other units
                // take other target forms.
                if (!arg(in, "Target").matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d+)?")) {
                    throw new Fault(711, "Illegal seek target");
                }
                mPosMs = Upnp.ms(in.get("Target"));
                mSince = System.currentTimeMillis();
                return new String[0];
            case Upnp.AVT + "#GetTransportInfo":
                position();
                return new String[]{"CurrentTransportState", mState, "CurrentTransportStatus", mStatus,
                        "CurrentSpeed", String.valueOf(mSpeed)};
            case Upnp.AVT + "#GetPositionInfo":
                String t = Upnp.time(position());
                return new String[]{"Track", mUri.isEmpty() ? "0" : "1", "TrackDuration", "NOT_IMPLEMENTED",
                        "TrackMetaData", mMeta, "TrackURI", mUri, "RelTime", t, "AbsTime", t,
                        "RelCount", "2147483647", "AbsCount", "2147483647"};
            case Upnp.AVT + "#GetMediaInfo":
                return new String[]{"NrTracks", mUri.isEmpty() ? "0" : "1", "MediaDuration", "NOT_IMPLEMENTED",
                        "CurrentURI", mUri, "CurrentURIMetaData", mMeta, "NextURI", "", "NextURIMetaData", "",
                        "PlayMedium", "NETWORK", "RecordMedium", "NOT_IMPLEMENTED", "WriteStatus", "NOT_IMPLEMENTED"};
            case Upnp.RC + "#GetVolume":
                return new String[]{"CurrentVolume", String.valueOf(mVolume)};
            case Upnp.RC + "#SetVolume":
                mVolume = number(arg(in, "DesiredVolume"), 0, 100);
                return new String[0];
            case Upnp.PRIVATE + "#GetExtraInfo":
                return new String[]{"MiracastStatus", mMiracast ? "on" : "off", "ARTStatus", mOccult ? "on" : "off"};
            case Upnp.PRIVATE + "#GetSystemInfo":
                return ok(json("ip", "127.0.0.1", "mac", "02:00:00:00:00:01", "sn", mUdn.substring(5, 13), "uuid", mUdn,
                        "firmware", mKind.mModelNumber, "current", RESOLUTIONS[mResolution], "board", "standin",
                        "ssid", "standin-lan", "model", mKind.mModelName, "product", mKind.name().toLowerCase(),
                        "appVersionCode", "201", "appVersionName", mKind.mModelNumber, "utdid", mUdn,
                        "miracastStatus", mMiracast ? "on" : "off", "occultStatus", "true", "supportFactoryReset", "1",
                        "supportRemoteDiagnosis", "1", "resolution", new Gson().toJsonTree(RESOLUTIONS)));
            case Upnp.PRIVATE + "#Rename":
                mName = arg(in, "Name");
                mConfigId++;
                return ok(json("new_name_return", mName));
            case Upnp.PRIVATE + "#AdjustResolution":
                mResolution = number(arg(in, "Resolution"), 0, RESOLUTIONS.length - 1);
                return ok(json("current", RESOLUTIONS[mResolution]));
            case Upnp.PRIVATE + "#AdjustSize": // a step, -1 or +1
                mSize = Math.max(0, Math.min(100, mSize + number(arg(in, "Size"), -1, 1)));
                return ok(json("size", mSize));
            case Upnp.PRIVATE + "#Reboot":
                mUri = "";
                mMeta = "";
                mState = "NO_MEDIA_PRESENT";
                mMiracast = false;
                mOccult = false;
                return ok(json());
            case Upnp.PRIVATE + "#FactoryReset":
                factoryReset();
                mConfigId++;
                return ok(json());
            case Upnp.PRIVATE + "#Reconnect":
                return ok(json("ssid", "standin-lan"));
            case Upnp.PRIVATE + "#NetDiagnosis":
            case Upnp.PRIVATE + "#RemoteDiagnosis":
                return ok(json("ip", "127.0.0.1", "state", mState));
            case Upnp.PRIVATE + "#OpenDingMode":
                mDingMode = true;
                return ok(json("dingMode", mDingMode));
            case Upnp.PRIVATE + "#SendClickEvent":
                key(number(arg(in, "KeyCode"), 0, Integer.MAX_VALUE));
                return new String[0];
            case Upnp.PRIVATE + "#SetOccult":
                String occult = arg(in, "Occult");
                if (!occult.equals("start") && !occult.equals("stop") && !occult.startsWith("sync:")) {
                    throw new Fault(402, "Invalid Args");
                }
                mOccult = occult.startsWith("sync:") ? mOccult : occult.equals("start");
                return ok(json("status", mOccult ? "on" : "off"));
            case Upnp.PRIVATE + "#GetMiracastStatus":
                return answer(json("status", mMiracast ? "on" : "off", "ssid", "standin-lan"));
            case Upnp.PRIVATE + "#SetMiracast":
                String miracast = arg(in, "Miracast");
                if (!miracast.equals("open") && !miracast.equals("close")) {
                    throw new Fault(402, "Invalid Args");
                }
                mMiracast = miracast.equals("open");
                return ok(json("status", mMiracast ? "on" : "off"));
            default:
                throw new Fault(401, "Invalid Action");
        }
    }

    private void factoryReset() {
        mName = mKind.mName;
        mResolution = 1;
        mSize = 100;
        mMiracast = false;
        mOccult = false;
        mDingMode = false;
        mVolume = 30;
    }

    /** Android key codes: OK toggles play and pause, volume keys step the volume, left and right seek 10 s, back stops. */
    private void key(int code) throws Fault {
        switch (code) {
            case 23:
            case 66:
            case 85:
                if (mState.equals("PLAYING") || mState.equals("PAUSED_PLAYBACK")) {
                    act(Upnp.AVT, mState.equals("PLAYING") ? "Pause" : "Play", Map.of("Speed", String.valueOf(mSpeed)));
                }
                break;
            case 24:
            case 25:
                mVolume = Math.max(0, Math.min(100, mVolume + (code == 24 ? 5 : -5)));
                break;
            case 21:
            case 22:
                if (!mUri.isEmpty()) {
                    mPosMs = Math.max(0, position() + (code == 22 ? 10000 : -10000));
                    mSince = System.currentTimeMillis();
                }
                break;
            case 4:
                act(Upnp.AVT, "Stop", Map.of());
                break;
            default:
                break;
        }
    }

    private long position() {
        // While playing, the position grows with wall-clock time times speed and has no media
        // length to stop at, so play never ends by itself, unlike a renderer reaching the end of a
        // finite clip.
        return mState.equals("PLAYING") ? mPosMs + (long) ((System.currentTimeMillis() - mSince) * mSpeed) : mPosMs;
    }

    /** Fetches the media as a player would; plays once it came and Play was asked for. */
    private void fetch(String uri, int gen) {
        mFetched = false;
        mFetching = true;
        Thread t = new Thread(() -> {
            boolean ok;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(5000);
                ok = conn.getResponseCode() == 200 && readAll(conn.getInputStream()).length >= 0;
            } catch (IOException | IllegalArgumentException e) {
                ok = false;
            }
            synchronized (RendererStandIn.this) {
                if (gen != mFetchGen) {
                    return;
                }
                mFetched = ok;
                mFetching = false;
                mStatus = ok ? "OK" : "ERROR_OCCURRED";
                if (!ok) {
                    mState = "STOPPED";
                } else if (mPlayWhenFetched) {
                    mState = "PLAYING";
                    mSince = System.currentTimeMillis();
                }
                mPlayWhenFetched = false;
            }
        }, "renderer-fetch");
        t.setDaemon(true);
        t.start();
    }

    private static String arg(Map<String, String> in, String name) throws Fault {
        String v = in.get(name);
        if (v == null) {
            throw new Fault(402, "Invalid Args: " + name);
        }
        return v;
    }

    private static int number(String s, int min, int max) throws Fault {
        try {
            int v = Integer.parseInt(s.trim());
            if (v >= min && v <= max) {
                return v;
            }
        } catch (NumberFormatException e) {
            // below
        }
        throw new Fault(402, "Invalid Args: " + s);
    }

    private static float parseSpeed(String s) throws Fault {
        try {
            String[] f = (s == null ? "1" : s).split("/");
            float v = f.length == 2 ? Float.parseFloat(f[0]) / Float.parseFloat(f[1]) : Float.parseFloat(f[0]);
            if (v > 0 && v <= 4) {
                return v;
            }
        } catch (NumberFormatException e) {
            // below
        }
        throw new Fault(717, "Play speed not supported");
    }

    /** The private calls' reply: the result is itself JSON text. */
    private static String[] ok(String result) {
        return answer(json("result", result));
    }

    private static String[] answer(String data) {
        return new String[]{"Result", json("errCode", 0, "success", true, "data", JsonParser.parseString(data))};
    }

    static byte[] readAll(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }
}
