package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Replacement server (stands in for the app's own servers): one request, with its query string,
 * urlencoded form body or multipart body merged into one field map. The app often sends a key twice
 * (sid, userid, nPro); the last value wins. Query pieces are appended raw by the app, so decoding is
 * lenient.
 */
public class Req {
    public final String action;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public byte[] file;
    public String fileName;
    /** Base URL of this server as the client reached it, ending in "/". */
    public final String base;

    Req(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host == null ? "127.0.0.1" : host) + "/";
        parse(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type);
        } else if (body.length > 0) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
        String a = fields.get("action");
        action = a == null ? "" : a;
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String piece : s.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            String k = eq < 0 ? piece : piece.substring(0, eq);
            String v = eq < 0 ? "" : piece.substring(eq + 1);
            fields.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void multipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        // ISO-8859-1 maps bytes one to one, so offsets in the string are offsets in the body.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                String data = part.substring(headEnd + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (filename != null) {
                    file = bytes;
                    fileName = filename;
                } else if (name != null) {
                    // Tree B sends the text parts still urlencoded.
                    fields.put(name, decode(new String(bytes, StandardCharsets.UTF_8)));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String k = key + "=\"";
        int i = head.indexOf("; " + k);
        if (i < 0) i = head.indexOf(";" + k);
        if (i < 0) return null;
        int s = head.indexOf(k, i) + k.length();
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The field, or "" when missing. */
    public String get(String k) {
        String v = fields.get(k);
        return v == null ? "" : v.trim();
    }

    /** The first of the keys that holds a real value ("none", "" and "null" count as unset). */
    public String any(String... keys) {
        for (String k : keys) {
            String v = get(k);
            if (!unset(v)) return v;
        }
        return "";
    }

    public int num(String k, int dflt) {
        try {
            return (int) Double.parseDouble(get(k));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static boolean unset(String v) {
        return v == null || v.isEmpty() || v.equals("none") || v.equals("null") || v.equals("0");
    }
}
