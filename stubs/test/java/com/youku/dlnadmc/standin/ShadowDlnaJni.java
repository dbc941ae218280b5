package com.youku.dlnadmc.standin;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taobao.motou.share.util.SysUtils;
import com.youku.dlnadmc.MTDlnaConfig;
import com.youku.dlnadmc.MTLog;
import com.youku.dlnadmc.api.DlnaSetAVTransportURIStat;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.api.PositionInfo;
import com.youku.dlnadmc.api.ServerDataBlock;
import com.youku.dlnadmc.api.ServerFileInfo;
import com.youku.dlnadmc.api.TransportInfo;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaStatCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.DlnaVolumeCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native library libMoTouDlna (outside code that can't be had): a Robolectric
 * shadow of com.youku.dlnadmc.DlnaJni, registered in src/test/resources/robolectric.properties, that
 * does a UPnP control point's work in Java for the natives the app calls. SSDP M-SEARCH goes to
 * the address of the setting debug.motou.ssdp.addr (default 239.255.255.250, the protocol's), port
 * 1900, or unicast to a device's IP; descriptions come by HTTP GET of LOCATION; actions are SOAP
 * calls to the renderer's AVTransport, RenderingControl and private service (Upnp.PRIVATE: each
 * private call is the action of its name, answering a JSON "Result"); play status is polled; an
 * embedded HTTP server serves the registered virtual dirs through the app's four server callbacks.
 * Like the library it lives as long as the process (the sandbox). Errors: the codes below, a UPnP
 * error code or an HTTP status.
 */
@Implements(className = "com.youku.dlnadmc.DlnaJni", isInAndroidSdk = false)
public class ShadowDlnaJni {
    private static final String TAG = "MoTouDlna";
    static final int ERR_NOT_INITED = -1;
    static final int ERR_NO_DEVICE = -2;
    static final int ERR_NETWORK = -3;
    static final int ERR_BAD_REPLY = -4;
    private static final int MX_MS = 1000;
    private static final int TIMEOUT_MS = 3000;
    private static final int RESEARCH_S = 10;

    private static final List<DeviceObserver> sDeviceObservers = new CopyOnWriteArrayList<>();
    private static final List<DlnaStatCallback> sStatObservers = new CopyOnWriteArrayList<>();
    private static final Map<String, Dev> sDevices = new ConcurrentHashMap<>();
    private static final Map<String, PlayStatusCallback> sTrackCallbacks = new ConcurrentHashMap<>();
    private static final Map<String, ScheduledFuture<?>> sTracks = new ConcurrentHashMap<>();
    private static final Set<String> sDirs = new CopyOnWriteArraySet<>();
    private static ServerOpenCallback sOpen;
    private static ServerGetInfoCallback sGetInfo;
    private static ServerReadCallback sRead;
    private static ServerCloseCallback sClose;
    private static MTDlnaConfig sConfig;
    private static InetSocketAddress sSsdp;
    private static InetAddress sLocal;
    private static volatile HttpServer sHttp;
    private static volatile ScheduledExecutorService sExec;

    /** A renderer as described: the app's DmrDevice and the control URL of each service. */
    private static class Dev {
        DmrDevice device;
        String location;
        String configId;
        String xml;
        long describedAt;
        Map<String, String> controls = new ConcurrentHashMap<>();
    }

    private interface Job {
        String run(Dev dev) throws Exception;
    }

    /** A UPnP error reply or a failed request, with its code. */
    private static class DlnaError extends Exception {
        final int code;

        DlnaError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary("MoTouDlna"): this shadow is the library
    }

    @Implementation
    protected static synchronized int init(MTDlnaConfig config) {
        sConfig = config;
        if (sExec != null) {
            return 0;
        }
        try {
            sSsdp = new InetSocketAddress(SysUtils.getProperty("debug.motou.ssdp.addr", "239.255.255.250"), Upnp.SSDP_PORT);
            try (DatagramSocket route = new DatagramSocket()) {
                route.connect(sSsdp); // sends nothing: picks the local address that reaches the renderers
                sLocal = route.getLocalAddress();
            }
            sHttp = HttpServer.create(new InetSocketAddress(sLocal, 0), 0);
            sHttp.createContext("/", ShadowDlnaJni::serve);
            sExec = Executors.newScheduledThreadPool(8, r -> {
                Thread t = new Thread(r, TAG);
                t.setDaemon(true);
                return t;
            });
            sHttp.setExecutor(sExec);
            sHttp.start();
            // renderers that left without a word are noticed on the next round
            sExec.scheduleWithFixedDelay(() -> search(sSsdp), RESEARCH_S, RESEARCH_S, TimeUnit.SECONDS);
            for (Map.Entry<String, PlayStatusCallback> e : sTrackCallbacks.entrySet()) {
                track(e.getKey(), e.getValue());
            }
            MTLog.i(TAG, "init, ssdp " + sSsdp + ", http " + getHttpServerHostAndPort());
            return 0;
        } catch (IOException e) {
            MTLog.w(TAG, "init", e);
            return ERR_NETWORK;
        }
    }

    @Implementation
    protected static synchronized int uninit() {
        if (sExec != null) {
            sHttp.stop(0);
            sExec.shutdownNow();
            sExec = null;
            sHttp = null;
            sTracks.clear();
            for (Dev dev : sDevices.values()) {
                lost(dev);
            }
        }
        return 0;
    }

    @Implementation
    protected static int changeSsidAndBssid(String ssid, String bssid) {
        return 0;
    }

    // ---------------------------------------------------------------- discovery

    @Implementation
    protected static int addDeviceObserver(DeviceObserver observer) {
        sDeviceObservers.add(observer);
        return 0;
    }

    @Implementation
    protected static int removeDeviceObserver(DeviceObserver observer) {
        sDeviceObservers.remove(observer);
        return 0;
    }

    @Implementation
    protected static int addDlnaStatObserver(DlnaStatCallback cb) {
        sStatObservers.add(cb);
        return 0;
    }

    @Implementation
    protected static int removeDlnaStatObserver(DlnaStatCallback cb) {
        sStatObservers.remove(cb);
        return 0;
    }

    @Implementation
    protected static int searchDevice() {
        return background(() -> search(sSsdp));
    }

    /** A unicast M-SEARCH to the device itself, which then answers with its LOCATION. */
    @Implementation
    protected static int downloadDeviceDescByIp(String ip) {
        return TextUtils.isEmpty(ip) ? ERR_NO_DEVICE : background(() -> search(new InetSocketAddress(ip, Upnp.SSDP_PORT)));
    }

    @Implementation
    protected static int forceClearDeviceList() {
        sDevices.clear();
        return 0;
    }

    @Implementation
    protected static List<DmrDevice> getAllDevices() {
        List<DmrDevice> ret = new ArrayList<>();
        for (Dev dev : sDevices.values()) {
            ret.add(dev.device);
        }
        return ret;
    }

    @Implementation
    protected static DmrDevice getDeviceByUdn(String udn) {
        Dev dev = udn == null ? null : sDevices.get(udn);
        return dev == null ? null : dev.device;
    }

    @Implementation
    protected static DmrDevice getDeviceByIp(String ip) {
        for (Dev dev : sDevices.values()) {
            if (TextUtils.equals(ip, dev.device.getIp())) {
                return dev.device;
            }
        }
        return null;
    }

    private static int background(Runnable r) {
        ScheduledExecutorService exec = sExec;
        if (exec == null) {
            return ERR_NOT_INITED;
        }
        exec.execute(r);
        return 0;
    }

    private static void search(InetSocketAddress to) {
        Set<String> seen = new HashSet<>();
        try (DatagramSocket sock = new DatagramSocket(new InetSocketAddress(sLocal, 0))) {
            byte[] req = ("M-SEARCH * HTTP/1.1\r\nHOST: " + to.getHostString() + ":" + Upnp.SSDP_PORT
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX_MS / 1000 + "\r\nST: " + Upnp.RENDERER + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8);
            sock.send(new DatagramPacket(req, req.length, to));
            long end = System.currentTimeMillis() + MX_MS + 200;
            byte[] buf = new byte[2048];
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                sock.setSoTimeout((int) left);
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    sock.receive(p);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String resp = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
                String location = Upnp.header(resp, "LOCATION");
                String usn = Upnp.header(resp, "USN");
                if (resp.startsWith("HTTP/1.1 200") && location != null && usn != null) {
                    String udn = usn.split("::")[0];
                    seen.add(udn);
                    found(udn, location, Upnp.header(resp, "CONFIGID.UPNP.ORG"));
                }
            }
        } catch (IOException e) {
            MTLog.w(TAG, "search " + to, e);
        }
        if (to.equals(sSsdp)) {
            for (Dev dev : sDevices.values()) {
                if (!seen.contains(dev.device.getUdn())) {
                    try {
                        http("GET", dev, dev.location, null, null);
                    } catch (DlnaError e) {
                        lost(dev);
                    }
                }
            }
        }
    }

    /**
     * Describes a renderer that answered; the description is fetched again once it may have
     * changed (another CONFIGID, or the dedup interval of the config, in seconds, passed).
     */
    private static void found(String udn, String location, String configId) {
        synchronized (sDeviceObservers) { // one search round at a time tells a device's news
            foundLocked(udn, location, configId);
        }
    }

    private static void foundLocked(String udn, String location, String configId) {
        Dev old = sDevices.get(udn);
        long dedupMs = sConfig == null ? 0 : sConfig.getDownloadDescDedupTimeInterval() * 1000L;
        if (old != null && old.location.equals(location) && TextUtils.equals(old.configId, configId)
                && System.currentTimeMillis() - old.describedAt < dedupMs) {
            return;
        }
        Dev dev = new Dev();
        dev.location = location;
        dev.configId = configId;
        try {
            dev.xml = http("GET", null, location, null, null);
            if (old != null && old.location.equals(location) && old.xml.equals(dev.xml)) {
                old.configId = configId;
                old.describedAt = System.currentTimeMillis();
                return;
            }
            describe(dev, dev.xml);
        } catch (Exception e) {
            MTLog.w(TAG, "describe " + location + ": " + e);
            if (old == null) {
                for (DeviceObserver o : sDeviceObservers) {
                    o.onError(udn, e instanceof DlnaError ? ((DlnaError) e).code : ERR_BAD_REPLY);
                }
            } else {
                lost(old);
            }
            return;
        }
        sDevices.put(dev.device.getUdn(), dev);
        for (DeviceObserver o : sDeviceObservers) {
            if (old == null) {
                o.onAdded(dev.device);
            } else {
                o.onUpdate(dev.device);
            }
        }
    }

    /**
     * Fills DmrDevice from the description the way the library fills it by field: each element of
     * the root device named like a String field (any case: UDN is udn) goes in that field;
     * dopAbilities is the JSON of the abilities; a device with the private service is an own one.
     */
    private static void describe(Dev dev, String xml) throws Exception {
        String root = Upnp.raw(xml, "device");
        if (root == null || Upnp.tag(root, "UDN") == null) {
            throw new DlnaError(ERR_BAD_REPLY, "no device");
        }
        DmrDevice d = new DmrDevice();
        for (Field f : DmrDevice.class.getDeclaredFields()) {
            String value = Upnp.tag(root, f.getName());
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers()) && value != null) {
                f.setAccessible(true);
                f.set(d, value);
            }
        }
        String abilities = Upnp.tag(root, "dopAbilities");
        if (!TextUtils.isEmpty(abilities)) {
            d.setSzDopAbilities(abilities);
            JSONObject json = new JSONObject(abilities);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                d.addDopAbility(key, json.optInt(key));
            }
        }
        Matcher m = Pattern.compile("(?s)<service>(.*?)</service>").matcher(root);
        while (m.find()) {
            dev.controls.put(Upnp.tag(m.group(1), "serviceType"),
                    new URL(new URL(dev.location), Upnp.tag(m.group(1), "controlURL")).toString());
        }
        URL url = new URL(dev.location);
        d.setIp(url.getHost());
        d.setPort(String.valueOf(url.getPort()));
        d.setDevDescUrl(dev.location);
        d.setOwnDevice(dev.controls.containsKey(Upnp.PRIVATE));
        d.setFoundTime(System.currentTimeMillis());
        dev.device = d;
        dev.describedAt = d.getFoundTime();
    }

    /** A renderer that does not answer any more leaves the list. */
    private static void lost(Dev dev) {
        if (sDevices.remove(dev.device.getUdn(), dev)) {
            MTLog.i(TAG, "lost " + dev.device.getUdn());
            for (DeviceObserver o : sDeviceObservers) {
                o.onRemove(dev.device);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP and SOAP

    /** One HTTP request; the reply's body, or a DlnaError with the UPnP error code or HTTP status. */
    private static String http(String method, Dev dev, String url, String soapAction, String body) throws DlnaError {
        long start = System.currentTimeMillis();
        int code = ERR_NETWORK;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                conn.setRequestProperty("SOAPACTION", "\"" + soapAction + "\"");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = conn.getResponseCode();
            InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String reply = is == null ? "" : new String(RendererStandIn.readAll(is), StandardCharsets.UTF_8);
            if (code != 200) {
                String upnpCode = Upnp.tag(reply, "errorCode");
                code = upnpCode != null ? Integer.parseInt(upnpCode) : code;
                throw new DlnaError(code, method + " " + url + ": " + code);
            }
            code = 0;
            return reply;
        } catch (IOException e) {
            if (dev != null && e instanceof ConnectException) {
                lost(dev);
            }
            throw new DlnaError(ERR_NETWORK, method + " " + url + ": " + e);
        } finally {
            stat(dev, method, url, soapAction, code, start);
        }
    }

    /** Statistics of each request, as DlnaCoreStatistic reads them. */
    private static void stat(Dev dev, String method, String url, String soapAction, int error, long start) {
        String msg = "type=" + (soapAction == null ? "httpDownload" : "httpRequest") + "\nerror=" + error
                + "\nmethod=" + method + "\nurl=" + url + (soapAction == null ? "" : "\nsoapAction=" + soapAction)
                + "\nstartTime=" + start + "\ntotalTime=" + (System.currentTimeMillis() - start);
        for (DlnaStatCallback cb : sStatObservers) {
            cb.onSucceed(dev == null ? null : dev.device.getUdn(), dev == null ? null : dev.device.getModelNumber(), msg);
        }
    }

    /** A SOAP action of one of the renderer's services; its out arguments. */
    private static Map<String, String> soap(Dev dev, String service, String action, String... args) throws DlnaError {
        String control = dev.controls.get(service);
        if (control == null) {
            throw new DlnaError(401, dev.device.getUdn() + " has no " + service);
        }
        String reply = http("POST", dev, control, service + "#" + action, Upnp.envelope(service, action, args));
        return Upnp.children(reply, action + "Response");
    }

    private static Map<String, String> avt(Dev dev, String action, String... args) throws DlnaError {
        String[] all = new String[args.length + 2];
        all[0] = "InstanceID";
        all[1] = "0";
        System.arraycopy(args, 0, all, 2, args.length);
        return soap(dev, Upnp.AVT, action, all);
    }

    /** Runs a job on a renderer in the background and reports to the callback of any kind. */
    private static int call(String udn, Object cb, Job job) {
        Dev dev = udn == null ? null : sDevices.get(udn);
        if (sExec == null) {
            return ERR_NOT_INITED;
        }
        if (dev == null) {
            return ERR_NO_DEVICE;
        }
        return background(() -> {
            String result;
            try {
                result = job.run(dev);
            } catch (Exception e) {
                int code = e instanceof DlnaError ? ((DlnaError) e).code : ERR_BAD_REPLY;
                MTLog.w(TAG, "call " + udn + " failed " + code + ": " + e.getMessage());
                if (cb instanceof DlnaActionCallback) {
                    ((DlnaActionCallback) cb).onFail(udn, code);
                } else if (cb instanceof DlnaStrCallback) {
                    ((DlnaStrCallback) cb).onFail(udn, code);
                } else if (cb instanceof DlnaVolumeCallback) {
                    ((DlnaVolumeCallback) cb).onFail(udn, code);
                } else if (cb instanceof PlayStatusCallback) {
                    ((PlayStatusCallback) cb).onFail(udn, code);
                }
                return;
            }
            if (cb instanceof DlnaActionCallback) {
                ((DlnaActionCallback) cb).onSucceed(udn);
            } else if (cb instanceof DlnaStrCallback) {
                ((DlnaStrCallback) cb).onSucceed(udn, result);
            } else if (cb instanceof DlnaVolumeCallback) {
                ((DlnaVolumeCallback) cb).onSucceed(udn, Integer.parseInt(result));
            }
        });
    }

    // ---------------------------------------------------------------- playing

    @Implementation
    protected static String generateVideoMetadata(PlayRequest request) {
        int type = request.getMediaType();
        String cls = type == PlayRequest.DLNA_MEDIA_TYPE_IMAGE ? "object.item.imageItem.photo"
                : type == PlayRequest.DLNA_MEDIA_TYPE_AUDIO ? "object.item.audioItem.musicTrack" : "object.item.videoItem";
        String mime = type == PlayRequest.DLNA_MEDIA_TYPE_IMAGE ? "image/*"
                : type == PlayRequest.DLNA_MEDIA_TYPE_AUDIO ? "audio/*" : "video/*";
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"" + Upnp.escape(request.getvId()) + "\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + Upnp.escape(request.getTitle()) + "</dc:title>"
                + "<dc:creator>" + Upnp.escape(request.getCreator()) + "</dc:creator>"
                + "<upnp:class>" + cls + "</upnp:class>"
                + "<res protocolInfo=\"http-get:*:" + mime + ":*\">" + Upnp.escape(request.getVideoUrl()) + "</res>"
                + "</item></DIDL-Lite>";
    }

    @Implementation
    protected static int startPlay(String udn, String url, long elapsedMillis, String metadata,
                                   DlnaSetAVTransportURIStat stat, DlnaActionCallback cb) {
        return call(udn, cb, dev -> {
            avt(dev, "SetAVTransportURI", "CurrentURI", url, "CurrentURIMetaData", metadata);
            avt(dev, "Play", "Speed", "1");
            if (elapsedMillis > 0) {
                avt(dev, "Seek", "Unit", "REL_TIME", "Target", Upnp.time(elapsedMillis));
            }
            return null;
        });
    }

    /** "play", "pause", "stop", "play;&lt;speed&gt;" and "seek;&lt;seconds&gt;". */
    @Implementation
    protected static int sendCmdToDevice(String udn, String cmd, DlnaActionCallback cb) {
        String[] c = cmd.split(";", 2);
        return call(udn, cb, dev -> {
            if ("seek".equals(c[0]) && c.length > 1) {
                avt(dev, "Seek", "Unit", "REL_TIME", "Target", Upnp.time(Long.parseLong(c[1].trim()) * 1000));
            } else if ("play".equals(c[0])) {
                avt(dev, "Play", "Speed", c.length > 1 ? c[1].trim() : "1");
            } else if ("pause".equals(c[0]) || "stop".equals(c[0])) {
                avt(dev, "pause".equals(c[0]) ? "Pause" : "Stop");
            } else {
                throw new DlnaError(401, "unknown command " + cmd);
            }
            return null;
        });
    }

    @Implementation
    protected static int setPlaySpeed(String udn, float playSpd, DlnaActionCallback cb) {
        return call(udn, cb, dev -> {
            avt(dev, "Play", "Speed", String.valueOf(playSpd));
            return null;
        });
    }

    @Implementation
    protected static int getDevicePlayStatus(String udn, PlayStatusCallback cb) {
        return call(udn, null, dev -> {
            PlayStatus status;
            try {
                status = playStatus(dev);
            } catch (DlnaError e) {
                cb.onFail(udn, e.code);
                return null;
            }
            cb.onSucceed(udn, status);
            return null;
        });
    }

    /** Polls the renderer's play status and reports each one while the stack is up, until removed. */
    @Implementation
    protected static int addDevicePlayStatusObserver(String udn, PlayStatusCallback cb) {
        sTrackCallbacks.put(udn, cb);
        track(udn, cb);
        return 0;
    }

    private static void track(String udn, PlayStatusCallback cb) {
        ScheduledExecutorService exec = sExec;
        if (exec == null) {
            return;
        }
        int interval = sConfig != null && sConfig.getGetDevicePlayStatusIntervalWhenLongPolling() > 0
                ? sConfig.getGetDevicePlayStatusIntervalWhenLongPolling() : 1000;
        ScheduledFuture<?> old = sTracks.put(udn, exec.scheduleWithFixedDelay(() -> {
            Dev dev = sDevices.get(udn);
            try {
                if (dev == null) {
                    throw new DlnaError(ERR_NO_DEVICE, udn + " not found");
                }
                cb.onSucceed(udn, playStatus(dev));
            } catch (DlnaError e) {
                cb.onFail(udn, e.code);
            }
        }, 0, interval, TimeUnit.MILLISECONDS));
        if (old != null) {
            old.cancel(false);
        }
    }

    @Implementation
    protected static int removeDevicePlayStatusObserver(String udn) {
        sTrackCallbacks.remove(udn);
        ScheduledFuture<?> f = sTracks.remove(udn);
        if (f != null) {
            f.cancel(false);
        }
        return 0;
    }

    /** Transport, position and media of AVTransport, the volume, and the private service's extras. */
    private static PlayStatus playStatus(Dev dev) throws DlnaError {
        Map<String, String> t = avt(dev, "GetTransportInfo");
        TransportInfo transport = new TransportInfo();
        String state = t.get("CurrentTransportState");
        transport.setTransportState("PLAYING".equals(state) ? 2 : "TRANSITIONING".equals(state) ? 3
                : "PAUSED_PLAYBACK".equals(state) ? 4 : 1);
        transport.setTransportStatus(t.get("CurrentTransportStatus"));
        setField(transport, "speed", speed(t.get("CurrentSpeed")));

        Map<String, String> p = avt(dev, "GetPositionInfo");
        PositionInfo position = new PositionInfo();
        setField(position, "track", (int) number(p.get("Track")));
        setField(position, "trackDuration", Upnp.ms(p.get("TrackDuration")));
        setField(position, "trackMetaData", p.get("TrackMetaData"));
        setField(position, "trackUri", p.get("TrackURI"));
        setField(position, "relTime", Upnp.ms(p.get("RelTime")));
        setField(position, "absTime", Upnp.ms(p.get("AbsTime")));

        Map<String, String> m = avt(dev, "GetMediaInfo");
        MediaInfo media = new MediaInfo();
        media.setNrTracks((int) number(m.get("NrTracks")));
        media.setMediaDuration(Upnp.ms(m.get("MediaDuration")));
        media.setCurrentUri(m.get("CurrentURI"));
        String meta = m.get("CurrentURIMetaData");
        media.setCurrentUriMetaData(meta);
        if (!TextUtils.isEmpty(meta)) {
            String cls = String.valueOf(Upnp.tag(meta, "class"));
            setField(media, "type", cls.startsWith("object.item.videoItem") ? MediaInfo.TYPE_VIDEO
                    : cls.startsWith("object.item.audioItem") ? MediaInfo.TYPE_AUDIO
                    : cls.startsWith("object.item.imageItem") ? MediaInfo.TYPE_IMAGE : MediaInfo.TYPE_UNKNOWN);
            media.setPrivateTitle(Upnp.tag(meta, "title"));
            Matcher id = Pattern.compile("<item id=\"([^\"]*)\"").matcher(meta);
            media.setPrivateVId(id.find() ? Upnp.unescape(id.group(1)) : null);
        }

        PlayStatus status = new PlayStatus();
        status.setTransportInfo(transport);
        status.setPositionInfo(position);
        status.setMediaInfo(media);
        if (dev.controls.containsKey(Upnp.RC)) {
            status.addExtraInfo("MediaVolume", soap(dev, Upnp.RC, "GetVolume", "InstanceID", "0", "Channel", "Master")
                    .get("CurrentVolume"));
        }
        if (dev.controls.containsKey(Upnp.PRIVATE)) {
            for (Map.Entry<String, String> e : soap(dev, Upnp.PRIVATE, "GetExtraInfo").entrySet()) {
                status.addExtraInfo(e.getKey(), e.getValue());
            }
        }
        return status;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1", "1.5" or "1/2". */
    private static float speed(String s) {
        try {
            String[] f = s.split("/");
            return f.length == 2 ? Float.parseFloat(f[0]) / Float.parseFloat(f[1]) : Float.parseFloat(s);
        } catch (RuntimeException e) {
            return 1f;
        }
    }

    /** Sets a field as the library does through JNI, for the classes that have no setter for it. */
    private static void setField(Object obj, String name, Object value) {
        try {
            Field f = obj.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(obj, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- volume

    @Implementation
    protected static int setVolume(String udn, int volume, DlnaActionCallback cb) {
        return call(udn, cb, dev -> {
            soap(dev, Upnp.RC, "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume", String.valueOf(volume));
            return null;
        });
    }

    @Implementation
    protected static int getVolume(String udn, DlnaVolumeCallback cb) {
        return call(udn, cb, dev -> soap(dev, Upnp.RC, "GetVolume", "InstanceID", "0", "Channel", "Master").get("CurrentVolume"));
    }

    // ---------------------------------------------------------------- private calls

    /** A private call: the action of the call's name on the private service; its JSON "Result". */
    private static int privateCall(String udn, String action, Object cb, String... args) {
        return call(udn, cb, dev -> soap(dev, Upnp.PRIVATE, action, args).get("Result"));
    }

    @Implementation
    protected static int privateGetSystemInfo(String udn, DlnaStrCallback cb) {
        return privateCall(udn, "GetSystemInfo", cb);
    }

    @Implementation
    protected static int privateRemoteDiagnosis(String udn, DlnaStrCallback cb) {
        return privateCall(udn, "RemoteDiagnosis", cb);
    }

    @Implementation
    protected static int privateNetDiagnosis(String udn, DlnaStrCallback cb) {
        return privateCall(udn, "NetDiagnosis", cb);
    }

    @Implementation
    protected static int privateAdjustSize(String udn, int sizePct, DlnaStrCallback cb) {
        return privateCall(udn, "AdjustSize", cb, "Size", String.valueOf(sizePct));
    }

    @Implementation
    protected static int privateAdjustResolution(String udn, int resolution, DlnaStrCallback cb) {
        return privateCall(udn, "AdjustResolution", cb, "Resolution", String.valueOf(resolution));
    }

    @Implementation
    protected static int privateOpenDingMode(String udn, DlnaStrCallback cb) {
        return privateCall(udn, "OpenDingMode", cb);
    }

    @Implementation
    protected static int privateRename(String udn, String name, DlnaStrCallback cb) {
        return privateCall(udn, "Rename", cb, "Name", name);
    }

    @Implementation
    protected static int privateFactoryReset(String udn, DlnaStrCallback cb) {
        return privateCall(udn, "FactoryReset", cb);
    }

    @Implementation
    protected static int privateReconnect(String udn, DlnaStrCallback cb) {
        return privateCall(udn, "Reconnect", cb);
    }

    @Implementation
    protected static int privateReboot(String udn, DlnaStrCallback cb) {
        return privateCall(udn, "Reboot", cb);
    }

    /** The Android key code as text. */
    @Implementation
    protected static int privateSendClickEvent(String udn, String keyCode, DlnaActionCallback cb) {
        return privateCall(udn, "SendClickEvent", cb, "KeyCode", keyCode);
    }

    /** "start", "stop" or "sync:&lt;ms&gt;"; the callback may be null. */
    @Implementation
    protected static int privateSetOccult(String udn, String occult, DlnaStrCallback cb) {
        return privateCall(udn, "SetOccult", cb, "Occult", occult);
    }

    @Implementation
    protected static int privateGetMiracastStatus(String udn, DlnaStrCallback cb) {
        return privateCall(udn, "GetMiracastStatus", cb);
    }

    /** "open" or "close". */
    @Implementation
    protected static int privateSetMiracast(String udn, String miracast, DlnaStrCallback cb) {
        return privateCall(udn, "SetMiracast", cb, "Miracast", miracast);
    }

    // ---------------------------------------------------------------- the phone's HTTP server

    @Implementation
    protected static String getHttpServerHostAndPort() {
        HttpServer http = sHttp;
        return http == null ? "" : "http://" + sLocal.getHostAddress() + ":" + http.getAddress().getPort();
    }

    @Implementation
    protected static int httpServerAddVirtualDir(String virDir) {
        sDirs.add(virDir);
        return 0;
    }

    @Implementation
    protected static int httpServerSetOpenCallback(ServerOpenCallback openCb) {
        sOpen = openCb;
        return 0;
    }

    @Implementation
    protected static int httpServerSetCloseCallback(ServerCloseCallback closeCb) {
        sClose = closeCb;
        return 0;
    }

    @Implementation
    protected static int httpServerSetReadCallback(ServerReadCallback readCb) {
        sRead = readCb;
        return 0;
    }

    @Implementation
    protected static int httpServerSetGetInfoCallback(ServerGetInfoCallback getinfoCb) {
        sGetInfo = getinfoCb;
        return 0;
    }

    /**
     * GET of a file under a virtual dir: the rest of the URL after the dir (query included) is the
     * suffix the callbacks get; info, open, reads until the length is sent, close.
     */
    private static void serve(HttpExchange x) throws IOException {
        String target = x.getRequestURI().getRawPath()
                + (x.getRequestURI().getRawQuery() == null ? "" : "?" + x.getRequestURI().getRawQuery());
        String suffix = null;
        for (String dir : sDirs) {
            if (target.startsWith(dir)) {
                suffix = target.substring(dir.length());
            }
        }
        ServerGetInfoCallback getInfo = sGetInfo;
        ServerOpenCallback open = sOpen;
        ServerReadCallback read = sRead;
        ServerCloseCallback close = sClose;
        if (!"GET".equals(x.getRequestMethod())) {
            x.sendResponseHeaders(405, -1);
            x.close();
            return;
        }
        ServerFileInfo info = suffix == null || getInfo == null || open == null || read == null || close == null
                ? null : getInfo.onSuccess(suffix);
        boolean found = info != null && info.isReadable() && !info.isDirectory();
        String handle = found ? open.onSuccess(suffix) : null;
        if (TextUtils.isEmpty(handle)) {
            if (info != null && !found) {
                getInfo.onError(suffix, 404);
            } else if (found) {
                open.onError(suffix, 404);
            }
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        x.getResponseHeaders().set("Content-Type", TextUtils.isEmpty(info.getContentType())
                ? "application/octet-stream" : info.getContentType());
        long left = info.getFileLength();
        try (OutputStream os = x.getResponseBody()) {
            x.sendResponseHeaders(200, left > 0 ? left : -1);
            while (left > 0) {
                ServerDataBlock block = read.onSuccess(handle, Math.min(left, 64 * 1024));
                if (block == null || block.getLength() <= 0 || block.getData() == null) {
                    read.onError(handle, ERR_BAD_REPLY);
                    break;
                }
                os.write(block.getData(), 0, block.getLength());
                left -= block.getLength();
            }
        } catch (IOException e) {
            read.onError(handle, ERR_NETWORK);
        } finally {
            close.onSuccess(handle);
        }
    }
}
