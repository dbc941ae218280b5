/*
 * Stand-in for a device's file-upload service (HTTP port 7300, POST /w/upload, multipart form):
 * it keeps each uploaded part's file name and bytes, and answers {"file": "<path on the device>"},
 * the path it stored the file under. Plain Java, in-process for tests.
 */
package com.youku.motou.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadStandin {
    public static final int PORT = 7300;
    public static final String DIR = "/storage/upload/";
    /** The stored files: device path → content. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public UploadStandin(String addr) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(addr, PORT), 0);
        mServer.createContext("/w/upload", ex -> {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=(\\S+)").matcher(type == null ? "" : type);
            String answer = null;
            int code = 400;
            if ("POST".equals(ex.getRequestMethod()) && b.find()) {
                byte[] body = MtopGateway.readAll(ex.getRequestBody());
                // ISO-8859-1 keeps one char per byte, so the part's bytes come back unchanged
                String text = new String(body, StandardCharsets.ISO_8859_1);
                Matcher part = Pattern.compile("filename=\"([^\"]*)\"[\\s\\S]*?\r\n\r\n([\\s\\S]*?)\r\n--" + Pattern.quote(b.group(1))).matcher(text);
                if (part.find()) {
                    String path = DIR + new String(part.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    files.put(path, part.group(2).getBytes(StandardCharsets.ISO_8859_1));
                    answer = TvStandin.json("file", path);
                    code = 200;
                }
            }
            byte[] out = (answer == null ? TvStandin.json("error", "no file") : answer).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }
}
