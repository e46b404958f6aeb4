// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's state: data.json as loaded (tables of JSON rows), changed in place by the endpoints,
 * plus the tokens issued since the last load. Callers hold the lock of this class (StubServer does).
 */
final class Db {
    static JSONObject data;
    /** data.json as it was at the last load: rankings (popular, best rated) are taken from it. */
    static JSONObject origin;
    static final Map<String, String> tokens = new HashMap<String, String>();

    private Db() {
    }

    static File dir() {
        return new File(System.getProperty("stubserver.dir", "stubs/server"));
    }

    static void load() throws IOException, JSONException {
        String text = read(new File(dir(), "data.json"));
        data = new JSONObject(text);
        origin = new JSONObject(text);
        tokens.clear();
    }

    static String read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String newToken(String uid) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, uid);
        return t;
    }

    /** The table's array (created empty when the data file has none). */
    static JSONArray table(String name) throws JSONException {
        JSONArray a = data.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            data.put(name, a);
        }
        return a;
    }

    static List<JSONObject> rows(String name) throws JSONException {
        return list(table(name));
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                l.add(o);
            }
        }
        return l;
    }

    /** The first row of table whose key equals value, or null. */
    static JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject o : rows(table)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Like find, but an absent row answers 20000 with msg. */
    static JSONObject need(String table, String key, String value, String msg) throws JSONException {
        JSONObject o = find(table, key, value);
        if (o == null) {
            throw new Fail(msg);
        }
        return o;
    }

    /** One more than the largest numeric key in the table. */
    static String nextId(String table, String key) throws JSONException {
        int max = 0;
        for (JSONObject o : rows(table)) {
            try {
                max = Math.max(max, Integer.parseInt(o.optString(key)));
            } catch (NumberFormatException e) {
                // a non-numeric key does not take part
            }
        }
        return String.valueOf(max + 1);
    }

    static void add(String table, JSONObject row) throws JSONException {
        table(table).put(row);
    }

    static void remove(String table, JSONObject row) throws JSONException {
        JSONArray a = table(table);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) != row) {
                kept.put(a.opt(i));
            }
        }
        data.put(table, kept);
    }

    /** Whether the array holds the string (ids are kept as strings). */
    static boolean has(JSONArray a, String v) {
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                if (a.optString(i).equals(v)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds v to the array named key of o when absent, removes it when present; true if now present. */
    static boolean toggle(JSONObject o, String key, String v) throws JSONException {
        JSONArray a = o.optJSONArray(key);
        JSONArray out = new JSONArray();
        boolean had = false;
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                if (a.optString(i).equals(v)) {
                    had = true;
                } else {
                    out.put(a.optString(i));
                }
            }
        }
        if (!had) {
            out.put(v);
        }
        o.put(key, out);
        return !had;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** The rows of page {@code page} (1-based) of size {@code pageSize} (default 10). */
    static <T> List<T> page(List<T> all, Call c) {
        int size = Math.max(1, c.num("pageSize", 10));
        int from = (Math.max(1, c.num("page", 1)) - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static JSONObject user(String uid) throws JSONException {
        return find("users", "id", uid);
    }

    static String nickname(String uid) throws JSONException {
        JSONObject u = user(uid);
        return u == null ? "" : u.optString("nickname");
    }

    static String avatar(String uid) throws JSONException {
        JSONObject u = user(uid);
        return u == null ? "" : u.optString("avatar");
    }

    /** The row of table "levels" whose integral range holds jifen (the last one above all ranges). */
    static JSONObject level(int jifen) throws JSONException {
        JSONObject last = null;
        for (JSONObject l : rows("levels")) {
            last = l;
            if (jifen >= l.optInt("min_integral") && jifen <= l.optInt("max_integral")) {
                return l;
            }
        }
        return last;
    }

    /** Adds points to the user's total and month total. */
    static void addPoints(JSONObject user, int n) throws JSONException {
        user.put("jifen", user.optInt("jifen") + n);
        user.put("month_jifen", user.optInt("month_jifen") + n);
    }
}
