// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My training: the red dots, notices, finished trainings and a training's timetable; and the three
 * ratings (teacher, class, training). A training is the user's when the user is in its uids; a rating
 * item belongs to the trainings whose title is its peixun_name. A person rates an item once, and a
 * rated item leaves the user's list.
 */
final class TrainApi {
    private TrainApi() {
    }

    static void register() {
        StubServer.route("Train/trainIndexAction", TrainApi::index);
        StubServer.route("Train/getTrainKechengListAction", TrainApi::notices);
        StubServer.route("Train/getMyTrainDoneAction", TrainApi::done);
        StubServer.route("Train/getListAction", TrainApi::timetable);
        for (String kind : new String[] {"Teacherrate", "Classrate", "Peixunrate"}) {
            StubServer.route(kind + "/getSubjectListAction", c -> subjects(c, kind));
            StubServer.route(kind + "/addResultAction", c -> addResult(c, kind));
            StubServer.route(kind + "/" + kind + "QrcodeGoToAction", c -> goTo(c, kind));
        }
        StubServer.route("Teacherrate/getListAction", c -> rates(c, "Teacherrate"));
        StubServer.route("Classrate/getListAction", c -> rates(c, "Classrate"));
        StubServer.route("Peixunrate/getListAction", TrainApi::peixunrates);
    }

    // ---- training

    /** A dot while a current training of the user has notices (or a timetable) the user has not opened. */
    static Object index(Call c) throws JSONException {
        boolean notice = false;
        boolean timetable = false;
        for (JSONObject t : current(c.uid)) {
            notice |= !Db.has(t.optJSONArray("tongzhi_read"), c.uid);
            timetable |= !Db.has(t.optJSONArray("kebiao_read"), c.uid);
        }
        return new JSONObject().put("tongzhi_have_reddot", notice ? "1" : "0")
                .put("kebiao_have_reddot", timetable ? "1" : "0");
    }

    /**
     * The notices of the user's current trainings, latest first; reading them clears the dot.
     * A row's id is its training's id: the screen opens that training's timetable with it.
     */
    static Object notices(Call c) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject t : current(c.uid)) {
            markRead(t, "tongzhi_read", c.uid);
            JSONArray a = t.optJSONArray("notices");
            for (JSONObject n : a == null ? new ArrayList<JSONObject>() : Db.list(a)) {
                rows.add(CircleApi.pick(n, "title", "pic", "train_date", "content").put("id", t.optString("id")));
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("train_date").compareTo(a.optString("train_date"));
            }
        });
        return new JSONArray(rows);
    }

    static Object done(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject t : CircleApi.newest(Db.rows("trainings"), "id")) {
            if ("done".equals(t.optString("status")) && Db.has(t.optJSONArray("uids"), c.uid)) {
                found.add(t);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject t : Db.page(found, c)) {
            out.put(CircleApi.pick(t, "id", "pic", "title", "train_date"));
        }
        return out;
    }

    /** The timetable of training peixun_id ("" = the current one), [] when the user has no such training. */
    static Object timetable(Call c) throws JSONException {
        String id = c.str("peixun_id");
        JSONObject t = null;
        if (id.isEmpty()) {
            List<JSONObject> now = current(c.uid);
            t = now.isEmpty() ? null : now.get(0);
        } else {
            t = Db.find("trainings", "id", id);
            t = t != null && Db.has(t.optJSONArray("uids"), c.uid) ? t : null;
        }
        if (t == null) {
            return new JSONArray();
        }
        if ("current".equals(t.optString("status"))) {
            markRead(t, "kebiao_read", c.uid);
        }
        JSONObject times = t.optJSONObject("times");
        JSONArray rows = new JSONArray();
        JSONArray courses = t.optJSONArray("courses");
        for (int i = 0; courses != null && i < courses.length(); i++) {
            JSONObject k = Db.find("courses", "id", courses.optString(i));
            if (k == null) {
                continue;
            }
            JSONObject r = CourseApi.row(k, c.uid);
            rows.put(new JSONObject().put("id", r.getString("id")).put("title", r.getString("title"))
                    .put("pic", r.getString("thumb")).put("subtitle", r.getString("type_name"))
                    .put("content", times == null ? t.optString("train_date") : times.optString(r.getString("id")))
                    .put("is_xuexiover", String.valueOf(r.getInt("is_xuexiover"))));
        }
        return CircleApi.pick(t, "title", "train_date").put("rows", rows);
    }

    private static List<JSONObject> current(String uid) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject t : Db.rows("trainings")) {
            if ("current".equals(t.optString("status")) && Db.has(t.optJSONArray("uids"), uid)) {
                l.add(t);
            }
        }
        return l;
    }

    private static void markRead(JSONObject t, String key, String uid) throws JSONException {
        if (!Db.has(t.optJSONArray(key), uid)) {
            Db.toggle(t, key, uid);
        }
    }

    // ---- ratings

    /** Teacher or class ratings of the user's trainings not yet rated, latest course first. */
    static Object rates(Call c, String kind) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject r : Db.rows(table(kind))) {
            if (mine(r, c.uid) && !rated(kind, r.optString("id"), c.uid)) {
                found.add(r);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int r = (b.optString("kecheng_date") + b.optString("kecheng_time"))
                        .compareTo(a.optString("kecheng_date") + a.optString("kecheng_time"));
                return r != 0 ? r : b.optInt("id") - a.optInt("id");
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject r : Db.page(found, c)) {
            out.put(CircleApi.pick(r, "id", "title", "teacher", "class", "kecheng_date", "kecheng_time",
                    "peixun_name"));
        }
        return out;
    }

    /** Training ratings of the user's trainings not yet rated, latest first, with the tip text. */
    static Object peixunrates(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject r : CircleApi.newest(Db.rows("peixunrates"), "peixunrate_id")) {
            if (mine(r, c.uid) && !rated("Peixunrate", r.optString("peixunrate_id"), c.uid)) {
                found.add(r);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject r : Db.page(found, c)) {
            rows.put(CircleApi.pick(r, "peixunrate_id", "peixun_name", "peixun_date"));
        }
        return new JSONObject().put("rows", rows).put("tip_content", Db.data.optString("peixunrate_tip"));
    }

    /** A scanned code to its rating item's id; an item the user has rated answers 20000. */
    static Object goTo(Call c, String kind) throws JSONException {
        JSONObject r = Db.need(table(kind), "qrcode", c.str("qrcode"), "无效的二维码");
        String id = r.optString(key(kind));
        if (rated(kind, id, c.uid)) {
            throw new Fail("您已经评过分了");
        }
        return new JSONObject().put(kind.toLowerCase() + "_id", id);
    }

    /** The questions of the rating item, in its order. */
    static Object subjects(Call c, String kind) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : subjectsOf(item(c, kind))) {
            JSONArray options = new JSONArray();
            JSONArray a = s.optJSONArray("options");
            for (JSONObject o : a == null ? new ArrayList<JSONObject>() : Db.list(a)) {
                options.put(CircleApi.pick(o, "score", "content", "option"));
            }
            out.put(CircleApi.pick(s, "id", "title", "type", "category").put("options", options));
        }
        return out;
    }

    /** json = {"subject id":"answer",...}: every question answered, once per person. */
    static Object addResult(Call c, String kind) throws JSONException {
        JSONObject r = item(c, kind);
        String id = r.optString(key(kind));
        JSONObject answers;
        try {
            answers = new JSONObject(c.str("json"));
        } catch (JSONException e) {
            throw new Fail("请完成所有评分项");
        }
        for (JSONObject s : subjectsOf(r)) {
            if (answers.optString(s.optString("id")).trim().isEmpty()) {
                throw new Fail("请完成所有评分项");
            }
        }
        if (rated(kind, id, c.uid)) {
            throw new Fail("您已经评过分了");
        }
        Db.add("rate_results", new JSONObject().put("kind", kind.toLowerCase()).put("rate_id", id)
                .put("uid", c.uid).put("json", answers.toString()).put("addtime", Db.now()));
        c.msg = "评分成功";
        return null;
    }

    /** The item named by the request's teacherrate_id, classrate_id or peixunrate_id. */
    private static JSONObject item(Call c, String kind) throws JSONException {
        return Db.need(table(kind), key(kind), c.str(kind.toLowerCase() + "_id"), "评分不存在");
    }

    private static List<JSONObject> subjectsOf(JSONObject item) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray ids = item.optJSONArray("subject_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject s = Db.find("rate_subjects", "id", ids.optString(i));
            if (s != null) {
                l.add(s);
            }
        }
        return l;
    }

    private static boolean rated(String kind, String id, String uid) throws JSONException {
        for (JSONObject r : Db.rows("rate_results")) {
            if (r.optString("kind").equals(kind.toLowerCase()) && r.optString("rate_id").equals(id)
                    && r.optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the item belongs to a training of the user. */
    private static boolean mine(JSONObject item, String uid) throws JSONException {
        for (JSONObject t : Db.rows("trainings")) {
            if (t.optString("title").equals(item.optString("peixun_name")) && Db.has(t.optJSONArray("uids"), uid)) {
                return true;
            }
        }
        return false;
    }

    private static String table(String kind) {
        return kind.toLowerCase() + "s";
    }

    private static String key(String kind) {
        return "Peixunrate".equals(kind) ? "peixunrate_id" : "id";
    }
}
