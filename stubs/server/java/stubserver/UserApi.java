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
 * The user centre: avatar and nickname, favourites, study history, points rules and rankings,
 * comments on me and my comments, announcements, about text and feedback.
 * Lists are newest first, so that page=N&amp;pageSize=1 gives back row N.
 */
final class UserApi {
    private UserApi() {
    }

    static void register() {
        StubServer.route("User/setAvatarAction", UserApi::setAvatar);
        StubServer.route("User/editnicknameAction", UserApi::editNickname);
        StubServer.route("User/favoriteAction", UserApi::favorites);
        StubServer.route("User/historyAction", UserApi::history);
        StubServer.route("User/integralRuleAction", UserApi::integralRule);
        StubServer.route("User/commentmeAction", UserApi::commentMe);
        StubServer.route("User/mycommentAction", UserApi::myComments);
        StubServer.route("User/announcementAction", UserApi::announcements);
        StubServer.route("User/aboutAction", c -> Db.data.optString("about"));
        StubServer.route("User/guestAction", UserApi::guest);
        StubServer.route("UserJifen/indexAction", UserApi::ranking);
    }

    /** The uploaded avatar (the last one when the part repeats) becomes the user's avatar. */
    static Object setAvatar(Call c) throws JSONException {
        List<String> files = c.files("avatar");
        if (files.isEmpty()) {
            throw new Fail("请选择头像图片");
        }
        c.user.put("avatar", files.get(files.size() - 1));
        c.msg = "设置成功";
        return new JSONObject().put("avatar", c.user.getString("avatar"));
    }

    static Object editNickname(Call c) throws JSONException {
        c.user.put("nickname", c.need("nickname", "昵称不能为空"));
        c.msg = "设置成功";
        return null;
    }

    static Object favorites(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : Db.page(latest(CircleApi.mine("favorites", c.uid)), c)) {
            JSONObject k = Db.find("courses", "id", f.optString("kecheng_id"));
            if (k != null) {
                out.put(CourseApi.row(k, c.uid));
            }
        }
        return out;
    }

    /** The courses the user opened, latest first; floor is 1 on the oldest record (the timeline's start). */
    static Object history(Call c) throws JSONException {
        List<JSONObject> all = latest(CircleApi.mine("history", c.uid));
        JSONObject oldest = all.isEmpty() ? null : all.get(all.size() - 1);
        JSONArray out = new JSONArray();
        for (JSONObject h : Db.page(all, c)) {
            JSONObject k = Db.find("courses", "id", h.optString("kecheng_id"));
            String time = h.optString("addtime");
            out.put(new JSONObject().put("id", h.optString("kecheng_id"))
                    .put("thumb", k == null ? "" : k.optString("thumb"))
                    .put("title", k == null ? "" : k.optString("title"))
                    .put("year", time.length() >= 4 ? time.substring(0, 4) : "")
                    .put("month", time.length() >= 7 ? Integer.parseInt(time.substring(5, 7)) + "月" : "")
                    .put("floor", h == oldest ? 1 : 0));
        }
        return out;
    }

    static Object integralRule(Call c) throws JSONException {
        JSONArray rule = new JSONArray();
        for (JSONObject r : Db.rows("integral_rules")) {
            rule.put(CircleApi.pick(r, "name", "info"));
        }
        JSONArray leve = new JSONArray();
        for (JSONObject l : Db.rows("levels")) {
            leve.put(CircleApi.pick(l, "alias", "title", "min_integral", "max_integral"));
        }
        return new JSONObject().put("rule", rule).put("leve", leve);
    }

    /** Others' replies to the user's course comments; reading them moves message_read_id to the newest. */
    static Object commentMe(Call c) throws JSONException {
        List<JSONObject> all = new ArrayList<JSONObject>();
        int newest = c.user.optInt("message_read_id");
        for (JSONObject m : CircleApi.newest(CircleApi.where("kecheng_comments", "touserid", c.uid), "comment_id")) {
            if (!m.optString("uid").equals(c.uid)) {
                all.add(m);
                newest = Math.max(newest, m.optInt("comment_id"));
            }
        }
        c.user.put("message_read_id", newest);
        JSONArray out = new JSONArray();
        for (JSONObject m : Db.page(all, c)) {
            JSONObject mine = Db.find("kecheng_comments", "comment_id", m.optString("reply_id"));
            out.put(comment(m).put("mycommentcontent", mine == null ? "" : mine.optString("content")));
        }
        return out;
    }

    static Object myComments(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : Db.page(CircleApi.newest(CircleApi.mine("kecheng_comments", c.uid), "comment_id"), c)) {
            String to = m.optString("touserid", "0");
            out.put(comment(m).put("touserid", to).put("tousername", "0".equals(to) ? "" : Db.nickname(to)));
        }
        return out;
    }

    static Object announcements(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : Db.page(latest(Db.rows("announcements")), c)) {
            out.put(CircleApi.pick(a, "id", "thumb", "pic", "addtime"));
        }
        return out;
    }

    static Object guest(Call c) throws JSONException {
        String content = c.need("content", "意见不能为空");
        Db.add("guests", new JSONObject().put("id", Db.nextId("guests", "id")).put("uid", c.uid)
                .put("content", content).put("addtime", Db.now()));
        c.msg = "提交成功";
        return null;
    }

    /** The users who earned points this month, and all time, ranked most first. */
    static Object ranking(Call c) throws JSONException {
        return new JSONObject().put("all_jifen_top", rank("jifen")).put("month_jifen_top", rank("month_jifen"));
    }

    private static JSONArray rank(final String key) throws JSONException {
        List<JSONObject> users = new ArrayList<JSONObject>(Db.rows("users"));
        Collections.sort(users, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int r = b.optInt(key) - a.optInt(key);
                return r != 0 ? r : a.optInt("id") - b.optInt("id");
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject u : users) {
            if (u.optInt(key) == 0) {
                continue;
            }
            JSONObject level = Db.level(u.optInt("jifen"));
            out.put(new JSONObject().put("u_userid", u.optString("id")).put("u_avatar", u.optString("avatar"))
                    .put("u_username", u.optString("username")).put("u_jifen", String.valueOf(u.optInt(key)))
                    .put("u_level_name", level == null ? "" : level.optString("title"))
                    .put("u_level_num", String.valueOf(Db.rows("levels").indexOf(level) + 1)));
        }
        return out;
    }

    /** A course comment with its author and course, as both message lists read it. */
    private static JSONObject comment(JSONObject m) throws JSONException {
        String author = m.optString("uid");
        JSONObject k = Db.find("courses", "id", m.optString("kecheng_id"));
        return CircleApi.pick(m, "comment_id", "kecheng_id", "addtime", "content").put("u_userid", author)
                .put("u_nickname", Db.nickname(author)).put("u_avater", Db.avatar(author))
                .put("kecheng_title", k == null ? "" : k.optString("title"));
    }

    /** The rows by addtime, latest first; rows of the same time, the later added first. */
    static List<JSONObject> latest(List<JSONObject> l) {
        List<JSONObject> out = new ArrayList<JSONObject>(l);
        Collections.reverse(out);
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("addtime").compareTo(a.optString("addtime"));
            }
        });
        return out;
    }
}
