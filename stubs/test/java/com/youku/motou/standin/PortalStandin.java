/*
 * Stand-in for the captive-portal check pages (outside servers): an HTTP server on this machine
 * that answers like an open network (200 with the "Success" page) or like a captive portal
 * (302 to a login page). Plain Java: in-process for tests, or its own process through main().
 */
package com.youku.motou.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PortalStandin {
    public volatile boolean captive;
    private final HttpServer mServer;

    public PortalStandin(String addr, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(addr, port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>".getBytes(StandardCharsets.UTF_8);
                if (captive) {
                    ex.getResponseHeaders().add("Location", "http://" + ex.getLocalAddress().getHostString() + "/login");
                    ex.sendResponseHeaders(302, -1);
                } else {
                    ex.sendResponseHeaders(200, body.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(body);
                    }
                }
                ex.close();
            }
        });
        mServer.start();
    }

    /** The URL the check pages are pointed at. */
    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/hotspot-detect.html";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PortalStandin portal = new PortalStandin("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        portal.captive = args.length > 1 && "captive".equals(args[1]);
        System.out.println("portal stand-in (" + (portal.captive ? "captive" : "open") + "): " + portal.url());
    }
}
