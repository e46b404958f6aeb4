// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Login, version check, the user-centre summary and the tab red dots, the vote check of a link. */
final class CoreApi {
    private CoreApi() {
    }

    static void register() {
        StubServer.open("Public/loginAction", CoreApi::login);
        StubServer.open("Public/checkVersionAction", CoreApi::checkVersion);
        StubServer.route("User/indexAction", CoreApi::userIndex);
        StubServer.route("User/haveRedUserCenterAction", CoreApi::redUserCenter);
        StubServer.route("User/haveRedStudyCenterAction", CoreApi::redStudyCenter);
        StubServer.route("VoteTopic/isVotedAction", CoreApi::isVoted);
    }

    static Object login(Call c) throws JSONException {
        String card = c.need("usercard", "请输入账号");
        String password = c.need("password", "请输入密码");
        JSONObject u = Db.find("users", "usercard", card);
        if (u == null || !u.optString("password").equals(password)) {
            throw new Fail("账号或密码错误");
        }
        c.msg = "登录成功";
        String uid = u.getString("id");
        return new JSONObject().put("token", Db.newToken(uid)).put("uid", uid);
    }

    /** [] unless the caller runs a version lower than the current one, else what to offer. */
    static Object checkVersion(Call c) throws JSONException {
        JSONObject v = Db.data.getJSONObject("version");
        if (!lower(c.str("cur_version"), v.optString("version"))) {
            return new JSONArray();
        }
        return new JSONObject().put("httpurl", v.optString("httpurl")).put("content", v.optString("content"))
                .put("version", v.optString("version")).put("url", v.optString("url"));
    }

    /** Whether version a is lower than b, comparing their dot-separated numbers in turn. */
    static boolean lower(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    static Object userIndex(Call c) throws JSONException {
        JSONObject u = c.user;
        int jifen = u.optInt("jifen");
        JSONObject level = Db.level(jifen);
        int levelNum = 0;
        for (JSONObject l : Db.rows("levels")) {
            levelNum++;
            if (l == level) {
                break;
            }
        }
        JSONObject d = new JSONObject();
        d.put("userid", c.uid);
        d.put("avatar", u.optString("avatar"));
        d.put("nickname", u.optString("nickname"));
        d.put("jifen", jifen);
        d.put("level_name", level == null ? "" : level.optString("title"));
        d.put("level_num", String.valueOf(levelNum));
        d.put("max_level_jifen", level == null ? 0 : level.optInt("max_integral"));
        d.put("learn_num", count("history", c.uid));
        d.put("favorite_num", count("favorites", c.uid));
        d.put("message_num", unreadMessages(c.uid));
        d.put("is_have_train", haveTrain(c.uid) ? 1 : 0);
        return d;
    }

    static Object redUserCenter(Call c) throws JSONException {
        boolean red = unreadMessages(c.uid) > 0 || haveTrain(c.uid);
        return new JSONObject().put("have_red_usercenter", red ? 1 : 0);
    }

    static Object redStudyCenter(Call c) throws JSONException {
        return new JSONObject().put("have_red_studycenter", unreadQa(c.uid));
    }

    static Object isVoted(Call c) throws JSONException {
        String id = c.str("vote_topic_id");
        JSONObject t = Db.find("topics", "id", id);
        if (t == null || !"vote".equals(t.optString("type"))) {
            throw new Fail("投票话题不存在");
        }
        return new JSONObject().put("is_voted", voted(id, c.uid) ? 1 : 0);
    }

    static boolean voted(String topicId, String uid) throws JSONException {
        for (JSONObject v : Db.rows("votes")) {
            if (v.optString("vote_topic_id").equals(topicId) && v.optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static int count(String table, String uid) throws JSONException {
        int n = 0;
        for (JSONObject o : Db.rows(table)) {
            if (o.optString("uid").equals(uid)) {
                n++;
            }
        }
        return n;
    }

    /** Others' replies to the user's course comments newer than the user's message_read_id. */
    static int unreadMessages(String uid) throws JSONException {
        int read = Db.user(uid).optInt("message_read_id");
        int n = 0;
        for (JSONObject k : Db.rows("kecheng_comments")) {
            if (k.optString("touserid").equals(uid) && !k.optString("uid").equals(uid)
                    && k.optInt("comment_id") > read) {
                n++;
            }
        }
        return n;
    }

    /** Whether a current training of the user has notices or a timetable the user has not opened. */
    static boolean haveTrain(String uid) throws JSONException {
        for (JSONObject t : Db.rows("trainings")) {
            if ("current".equals(t.optString("status")) && Db.has(t.optJSONArray("uids"), uid)
                    && (!Db.has(t.optJSONArray("tongzhi_read"), uid) || !Db.has(t.optJSONArray("kebiao_read"), uid))) {
                return true;
            }
        }
        return false;
    }

    /** Unread answers to the user's questions, plus unread comments and likes on the user's answers. */
    static int unreadQa(String uid) throws JSONException {
        int n = 0;
        for (JSONObject a : Db.rows("answers")) {
            JSONObject q = Db.find("questions", "id", a.optString("question_id"));
            if (q != null && q.optString("uid").equals(uid) && !a.optString("uid").equals(uid)
                    && a.optInt("is_read") == 0) {
                n++;
            }
            if (!a.optString("uid").equals(uid)) {
                continue;
            }
            JSONArray praises = a.optJSONArray("praises");
            for (int i = 0; praises != null && i < praises.length(); i++) {
                JSONObject p = praises.getJSONObject(i);
                if (!p.optString("uid").equals(uid) && p.optInt("is_read") == 0) {
                    n++;
                }
            }
            for (JSONObject m : Db.rows("answer_comments")) {
                if (m.optString("answer_id").equals(a.optString("id")) && !m.optString("uid").equals(uid)
                        && m.optInt("is_read") == 0) {
                    n++;
                }
            }
        }
        return n;
    }
}
