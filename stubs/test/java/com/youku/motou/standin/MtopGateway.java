/*
 * Stand-in for the maker's cloud gateway behind mtop (the mtopsdk stand-in sends to it once the
 * setting debug.motou.mtop.host points at it). An HTTP server on 127.0.0.1 that answers
 * /gw/<api>/<version>/ with {"api", "v", "ret": ["CODE::message"], "data": {...}}, computing the
 * answer from the request's "data" parameter (query or form body) and its own data file
 * (stubs/test/data/mtop_gateway.json). It serves the app-update query: the newest release of the
 * asked app code if it is newer than the asked version code, else an empty answer (no update). An
 * API it does not serve gets the error FAIL_SYS_API_NOT_FOUND. It also serves the release packages
 * (/apk/<name>, the files in the data file's apk/ directory); the data file's download urls name the
 * gateway at its default address (127.0.0.1:8700) and are answered with the address it runs on.
 * It also answers the config centre (/configCenter/...) and the remote config's namespaces
 * (/orange/<namespace>, one JSON object of strings) with the data file's entry under the asked
 * path ("GET" in the data file); a path the data file lacks gets 404.
 *
 * Own process: mvn -q test-compile exec:java -Dexec.mainClass=com.youku.motou.standin.MtopGateway
 * [-Dexec.args="<port> [<data file>]"] (port 8700 by default).
 */
package com.youku.motou.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MtopGateway {
    public static final String API_APP_UPDATE = "mtop.alitv.appupgrade.resource.update";
    public static final File DEFAULT_DATA = new File("stubs/test/data/mtop_gateway.json");

    private static MtopGateway mShared;

    private final HttpServer mServer;
    private final JsonObject mData;
    private final File mApkDir;

    /**
     * One gateway on a free port for the whole test run.
     */
    public static synchronized MtopGateway shared() throws IOException {
        if (null == mShared) {
            mShared = new MtopGateway(0, DEFAULT_DATA);
        }
        return mShared;
    }

    public MtopGateway(int port, File dataFile) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mApkDir = new File(dataFile.getAbsoluteFile().getParentFile(), "apk");
        mServer.createContext("/gw/", this::handle);
        mServer.createContext("/apk/", this::handleApk);
        mServer.createContext("/configCenter/", this::handleGet);
        mServer.createContext("/orange/", this::handleGet);
        mServer.start();
    }

    /**
     * host:port, the value for the setting debug.motou.mtop.host.
     */
    public String address() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /gw/<api>/<version>/
        String[] path = exchange.getRequestURI().getPath().split("/");
        String api = path.length > 2 ? path[2] : "";
        String ver = path.length > 3 ? path[3] : "";
        String params = "POST".equals(exchange.getRequestMethod())
                ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        JsonObject req = new JsonObject();
        for (String param : null == params ? new String[0] : params.split("&")) {
            if (param.startsWith("data=")) {
                req = JsonParser.parseString(URLDecoder.decode(param.substring(5), "UTF-8")).getAsJsonObject();
            }
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("api", api);
        answer.addProperty("v", ver);
        JsonArray ret = new JsonArray();
        if (API_APP_UPDATE.equals(api)) {
            ret.add("SUCCESS::调用成功");
            answer.add("data", appUpdate(req));
        } else {
            ret.add("FAIL_SYS_API_NOT_FOUND::API不存在");
            answer.add("data", new JsonObject());
        }
        answer.add("ret", ret);

        send(exchange, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handleGet(HttpExchange exchange) throws IOException {
        JsonElement entry = mData.getAsJsonObject("GET").get(exchange.getRequestURI().getPath());
        if (null == entry) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json;charset=UTF-8", entry.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private void handleApk(HttpExchange exchange) throws IOException {
        File apk = new File(mApkDir, new File(exchange.getRequestURI().getPath()).getName());
        if (!apk.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    /**
     * The newest release of the app named by "code" when it is newer than "versionCode".
     */
    private JsonObject appUpdate(JsonObject req) {
        String code = req.has("code") ? req.get("code").getAsString() : "";
        long versionCode = req.has("versionCode") ? req.get("versionCode").getAsLong() : 0;
        JsonObject newest = null;
        for (JsonElement e : mData.getAsJsonArray(API_APP_UPDATE)) {
            JsonObject release = e.getAsJsonObject();
            if (code.equals(release.get("code").getAsString())
                    && (null == newest || release.get("version").getAsLong() > newest.get("version").getAsLong())) {
                newest = release;
            }
        }
        if (null == newest || newest.get("version").getAsLong() <= versionCode) {
            return new JsonObject();
        }
        JsonObject answer = newest.deepCopy();
        if (answer.has("downloadUrl")) {
            answer.addProperty("downloadUrl", answer.get("downloadUrl").getAsString()
                    .replace("//127.0.0.1:8700/", "//" + address() + "/"));
        }
        return answer;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8700;
        File data = args.length > 1 ? new File(args[1]) : DEFAULT_DATA;
        MtopGateway gateway = new MtopGateway(port, data);
        System.out.println("mtop gateway stand-in on " + gateway.address() + ", data: " + data.getAbsolutePath());
    }
}
