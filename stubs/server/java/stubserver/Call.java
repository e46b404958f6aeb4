// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** One request as the endpoints see it: merged parameters (last value wins), uploads, the caller. */
final class Call {
    final Map<String, String> params = new LinkedHashMap<String, String>();
    /** Upload field name to the URLs at which the stored files are served back, in upload order. */
    final Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();
    /** The logged-in user (null for the open endpoints). */
    JSONObject user;
    String uid;
    /** The envelope's msg on success. */
    String msg = "成功";

    /** The parameter's value, or null when it was not sent. */
    String get(String name) {
        return params.get(name);
    }

    /** The parameter's value, or "" when it was not sent. */
    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    int num(String name, int def) {
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The parameter's value; a missing or empty one answers 20000 with msg. */
    String need(String name, String msg) {
        String v = str(name);
        if (v.isEmpty()) {
            throw new Fail(msg);
        }
        return v;
    }

    /** The URLs of the files uploaded under name (empty when none). */
    List<String> files(String name) {
        List<String> l = files.get(name);
        return l == null ? new ArrayList<String>() : l;
    }
}
