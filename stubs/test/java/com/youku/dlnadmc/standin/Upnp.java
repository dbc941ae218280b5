package com.youku.dlnadmc.standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in helper (plain Java): the bits of UPnP text the DLNA stand-ins share on both ends of the
 * wire (the control point of ShadowDlnaJni and the renderers of RendererStandIn): names of the
 * device and services, SSDP headers, flat XML elements, SOAP envelopes and "H:MM:SS" times.
 */
public final class Upnp {
    public static final int SSDP_PORT = 1900;
    public static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";
    /** The renderers' private service: the private calls of DlnaJni are its actions. */
    public static final String PRIVATE = "urn:motou:service:Private:1";

    private Upnp() {
    }

    /** Value of a header of an SSDP or HTTP message, null when absent. */
    public static String header(String msg, String name) {
        Matcher m = Pattern.compile("(?im)^" + Pattern.quote(name) + ":[ \t]*(.*?)\r?$").matcher(msg);
        return m.find() ? m.group(1).trim() : null;
    }

    /** Text of the first element of this name (any prefix, any case), unescaped; null when absent. */
    public static String tag(String xml, String name) {
        Matcher m = Pattern.compile("(?is)<(\\w+:)?" + Pattern.quote(name) + "(\\s[^>]*)?>(.*?)</(\\w+:)?"
                + Pattern.quote(name) + ">").matcher(xml);
        return m.find() ? unescape(m.group(3).trim()) : null;
    }

    /** The leaf elements inside the first element of this name, in order. */
    public static Map<String, String> children(String xml, String name) {
        Map<String, String> ret = new LinkedHashMap<>();
        String inner = raw(xml, name);
        if (inner != null) {
            // Only children without a prefix match, so prefixed ones are skipped, unlike an XML
            // parser.
            Matcher m = Pattern.compile("(?s)<(\\w+)(\\s[^>]*)?>([^<]*)</\\1>|<(\\w+)(\\s[^>]*)?/>").matcher(inner);
            while (m.find()) {
                ret.put(m.group(1) != null ? m.group(1) : m.group(4), m.group(1) != null ? unescape(m.group(3)) : "");
            }
        }
        return ret;
    }

    /** The inner XML of the first element whose name ends with this (any prefix), not unescaped. */
    public static String raw(String xml, String nameEnd) {
        // The inner XML runs to the last closing tag of this name, unlike an XML parser, which
        // stops at the matching one.
        Matcher m = Pattern.compile("(?s)<((\\w+:)?\\w*" + Pattern.quote(nameEnd) + ")(\\s[^>]*)?>(.*)</\\1>").matcher(xml);
        return m.find() ? m.group(4) : null;
    }

    public static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /** A SOAP envelope around one element of the service's namespace holding the arguments. */
    public static String envelope(String service, String element, String... args) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + element
                + " xmlns:u=\"" + service + "\">");
        for (int i = 0; i + 1 < args.length; i += 2) {
            sb.append('<').append(args[i]).append('>').append(escape(args[i + 1])).append("</").append(args[i]).append('>');
        }
        return sb.append("</u:").append(element).append("></s:Body></s:Envelope>").toString();
    }

    /** Milliseconds as "H:MM:SS". */
    public static String time(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** "H:MM:SS[.fff]" as milliseconds; 0 for anything else, such as NOT_IMPLEMENTED. */
    public static long ms(String time) {
        if (time == null || !time.matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d+)?")) {
            return 0;
        }
        String[] p = time.split(":");
        return Long.parseLong(p[0]) * 3600000 + Long.parseLong(p[1]) * 60000 + Math.round(Double.parseDouble(p[2]) * 1000);
    }
}
