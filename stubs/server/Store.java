/*
 * Holds the server's state in memory. Seed JSON is read from the file named by the
 * music.server.seed property, else the classpath resource, else stubs/server/seed.json, and is
 * turned into plain maps, lists, Longs, Doubles, Booleans and Strings. Each top-level list whose
 * first element is an object becomes a table of rows. Loading also records each table's highest id
 * so that insert numbers on from it, replaces any user password with a SHA-256 hex digest of the
 * password after a fixed prefix, and turns an "ago" field into an absolute "time" in epoch
 * seconds. Sessions are keyed by a random hex sid, and session checks them against the request's
 * code and numeric user id; points form a ledger that fortune sums. The class takes no lock
 * itself, so callers synchronize on the instance, as MusicServer does. The helpers s, l and i read
 * loosely typed fields and give "" or 0 when a field is missing or unparsable.
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Replacement server (stands in for the app's own servers): the state it keeps in memory. Every
 * table is a list of rows (maps), seeded from seed.json and changed by the actions. Ids are
 * assigned here; sessions are (uid, sid, code, btime) tuples issued at login.
 */
public class Store {
    public static final String SEED_PROPERTY = "music.server.seed";

    final Map<String, Object> seed;
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    final Map<String, Map<String, Object>> sessions = new HashMap<>();
    /** Phone number to the SMS code last sent to it. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** A device's token (the app's push id, sent at login) to the id of the user last logged in on it. */
    final Map<String, String> tokenUsers = new HashMap<>();
    /** Uploaded files by path below /upload/. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    Store() throws IOException {
        seed = (Map<String, Object>) toJava(JsonParser.parseString(readSeed()));
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List && !((List<?>) e.getValue()).isEmpty()
                    && ((List<?>) e.getValue()).get(0) instanceof Map) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object o : (List<?>) e.getValue()) rows.add((Map<String, Object>) o);
                tables.put(e.getKey(), rows);
                for (Map<String, Object> r : rows) {
                    if (r.containsKey("id")) lastIds.merge(e.getKey(), i(r, "id"), Math::max);
                }
            }
        }
        for (Map<String, Object> u : t("users")) {
            if (u.containsKey("password")) u.put("pwhash", hash(s(u, "password")));
            u.remove("password");
        }
        // Relative seed times are seconds before the start.
        long now = now();
        for (List<Map<String, Object>> rows : tables.values()) {
            for (Map<String, Object> r : rows) {
                if (r.containsKey("ago")) r.put("time", now - l(r, "ago"));
            }
        }
    }

    private static String readSeed() throws IOException {
        String p = System.getProperty(SEED_PROPERTY);
        if (p != null) return Files.readString(Paths.get(p), StandardCharsets.UTF_8);
        InputStream in = Store.class.getResourceAsStream("/server/seed.json");
        if (in != null) {
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[8192];
                int n;
                while ((n = r.read(buf)) > 0) sb.append(buf, 0, n);
                return sb.toString();
            }
        }
        Path f = Paths.get("stubs", "server", "seed.json");
        return Files.readString(f, StandardCharsets.UTF_8);
    }

    private static Object toJava(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), toJava(x.getValue())));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(toJava(x)));
            return l;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            if (d == Math.rint(d) && !e.getAsString().contains(".")) return e.getAsLong();
            return d;
        }
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        return e.getAsString();
    }

    // ---- tables ----

    List<Map<String, Object>> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, Object> find(String table, int id) {
        for (Map<String, Object> r : t(table)) if (i(r, "id") == id) return r;
        return null;
    }

    List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    /** Newest first by "time", then by id. */
    static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> l(r, "time"))
                .thenComparingInt(r -> i(r, "id")).reversed());
        return rows;
    }

    Map<String, Object> insert(String table, Map<String, Object> row) {
        int id = lastIds.merge(table, 1, Integer::sum);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.putAll(row);
        if (!r.containsKey("time")) r.put("time", now());
        t(table).add(r);
        return r;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> obj(String seedKey) {
        Object o = seed.get(seedKey);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String seedKey) {
        Object o = seed.get(seedKey);
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    // ---- users and sessions ----

    Map<String, Object> user(int id) {
        return find("users", id);
    }

    Map<String, Object> userByName(String name) {
        for (Map<String, Object> u : t("users")) {
            if (name.equals(s(u, "loginname")) || (!name.isEmpty() && name.equals(s(u, "phone")))) return u;
        }
        return null;
    }

    Map<String, Object> newSession(int uid) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("uid", String.valueOf(uid));
        s.put("sid", token(16));
        s.put("code", token(8));
        s.put("btime", String.valueOf(now()));
        sessions.put((String) s.get("sid"), s);
        return s;
    }

    /**
     * The session the request names by sid (and code when sent), or null. A numeric userid or uid
     * that names another user fails it.
     */
    Map<String, Object> session(Req r) {
        Map<String, Object> s = sessions.get(r.get("sid"));
        if (s == null) return null;
        String code = r.get("code");
        if (!Req.unset(code) && !code.equals(s.get("code"))) return null;
        String uid = r.any("userid", "uid");
        if (uid.matches("\\d+") && !uid.equals(s.get("uid"))) return null;
        if (user(Integer.parseInt((String) s.get("uid"))) == null) return null;
        return s;
    }

    /** No SMS gateway: the code is kept for the phone and printed on the server's console. */
    void sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS " + phone + ": " + code);
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String hash(String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(("music:" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points of a user: the sum of the ledger. */
    int fortune(int uid) {
        int sum = 0;
        for (Map<String, Object> p : t("points")) if (i(p, "uid") == uid) sum += i(p, "amount");
        return sum;
    }

    void addPoints(int uid, int amount, String desc) {
        insert("points", o("uid", uid, "amount", amount, "desc", desc));
    }

    void notify(int uid, String type, Map<String, Object> content) {
        insert("notices", o("uid", uid, "type", type, "content", content, "read", 0));
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String s(Map<String, Object> r, String k) {
        Object v = r == null ? null : r.get(k);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    static long l(Map<String, Object> r, String k) {
        Object v = r == null ? null : r.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : (long) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(Map<String, Object> r, String k) {
        return (int) l(r, k);
    }

    static int toInt(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Pages of size n: the page (0-based) of rows. */
    static <T> List<T> page(List<T> rows, int page, int n) {
        int from = Math.max(0, page) * n;
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + n)));
    }

    static int pages(int count, int n) {
        return Math.max(1, (count + n - 1) / n);
    }
}
