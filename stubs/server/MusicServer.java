package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement server (stands in for the app's own servers, which can't be had). One server answers
 * both base URLs (app API and forum API, each index.php?action=NAME) and dispatches on the action;
 * it also serves the privacy, agreement and service pages, the login bridge, the captcha page,
 * generated pictures, uploaded files and the audio its tracks name. State lives in memory
 * (Store), seeded from seed.json.
 *
 * Start: java -cp target/classes:CLASSPATH server.MusicServer PORT (0 = any free port); point the
 * app at it with -Dmusic.server=http://127.0.0.1:PORT/ (read by music/http/Host.java).
 */
public class MusicServer {

    /** One action: computes the reply (a map, or a list for the array actions) from the request. */
    public interface Action {
        Object run(Req r);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    final Store store;
    private final Map<String, Action> actions = new HashMap<>();

    private MusicServer(int port) throws IOException {
        store = new Store();
        AppActions.register(actions, store);
        UserActions.register(actions, store);
        ForumActions.register(actions, store);
        MoreActions.register(actions, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "music-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on the port (0 = any free port) and returns the bound port. */
    public static int start(int port) throws IOException {
        return new MusicServer(port).http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/index.php") || path.endsWith("/index.php") && !path.startsWith("/comm/")) {
                Req r = new Req(ex);
                Action a = actions.get(r.action);
                Object reply;
                if (a == null) {
                    reply = Store.o("error", 1, "msg", "未知的接口：" + r.action);
                } else {
                    synchronized (store) {
                        reply = a.run(r);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                media(ex, path);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", picture(path.substring(5)));
            } else if (path.startsWith("/upload/")) {
                byte[] b;
                synchronized (store) {
                    b = store.uploads.get(path.substring(8));
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", b);
            } else {
                Req r = new Req(ex);
                String html;
                synchronized (store) {
                    html = Pages.page(store, path, r, ex);
                }
                if (html == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else if (html.startsWith("json:")) {
                    send(ex, 200, "application/json; charset=utf-8", html.substring(5).getBytes(StandardCharsets.UTF_8));
                } else if (html.startsWith("redirect:")) {
                    ex.getResponseHeaders().set("Location", html.substring(9));
                    send(ex, 302, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** /media/track-ID.wav: a tone whose pitch and length come from the track row; Range is honoured. */
    private void media(HttpExchange ex, String path) throws IOException {
        Map<String, Object> track = null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.startsWith("track-") && name.endsWith(".wav")) {
            synchronized (store) {
                track = store.find("tracks", Store.toInt(name.substring(6, name.length() - 4), -1));
            }
        }
        if (track == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] wav = wav(Math.max(1, Store.i(track, "seconds")), Math.max(110, Store.i(track, "freq")));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", 2);
            int from = p[0].isEmpty() ? 0 : Integer.parseInt(p[0].trim());
            int to = p.length > 1 && !p[1].isEmpty() ? Math.min(wav.length - 1, Integer.parseInt(p[1].trim())) : wav.length - 1;
            if (from >= wav.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(wav, from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + wav.length);
            send(ex, 206, "audio/wav", part);
            return;
        }
        send(ex, 200, "audio/wav", wav);
    }

    /** 8 kHz, 8-bit mono PCM WAV of a soft sine tone. */
    static byte[] wav(int seconds, int freq) {
        int rate = 8000;
        int n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int k = 0; k < n; k++) {
            b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * freq * k / rate)));
        }
        return b.array();
    }

    /** A solid 96x96 PNG whose colour is derived from its name (written by hand: no AWT). */
    static byte[] picture(String name) {
        int h = name.hashCode();
        byte r = (byte) (120 + (h & 0x7f)), g = (byte) (120 + ((h >> 7) & 0x7f)), b = (byte) (120 + ((h >> 14) & 0x7f));
        int size = 96;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = r;
                raw[row + 2 + x * 3] = g;
                raw[row + 3 + x * 3] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
