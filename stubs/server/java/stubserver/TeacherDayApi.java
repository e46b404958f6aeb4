// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The teacher-day message wall: a wall per typeid (an absent typeid means every wall, and the first
 * wall's header), messages newest first with likes and comments; only their authors delete them.
 */
final class TeacherDayApi {
    private TeacherDayApi() {
    }

    static void register() {
        StubServer.route("TeacherdayMessage/getPlatformVideoAction", TeacherDayApi::wall);
        StubServer.route("TeacherdayMessage/getListAction", TeacherDayApi::messages);
        StubServer.route("TeacherdayMessage/getDetailAction", TeacherDayApi::message);
        StubServer.route("TeacherdayMessage/addTeacherdayMessageAction", TeacherDayApi::add);
        StubServer.route("TeacherdayMessage/delTeacherdayMessageAction", TeacherDayApi::delete);
        StubServer.route("TeacherdayMessage/loveAction", TeacherDayApi::love);
        StubServer.route("TeacherdayMessage/getCommentListAction", TeacherDayApi::comments);
        StubServer.route("TeacherdayMessage/addCommentAction", TeacherDayApi::addComment);
        StubServer.route("TeacherdayMessage/delTeacherdayMessageCommentAction", TeacherDayApi::deleteComment);
    }

    static Object wall(Call c) throws JSONException {
        return new JSONObject().put("row", CircleApi.pick(type(c), "title", "sub_title", "video", "pic"));
    }

    /** On 20000 the wall reads data.msg, so an unknown typeid carries its msg there too. */
    static Object messages(Call c) throws JSONException {
        String typeid = c.str("typeid");
        if (!typeid.isEmpty() && Db.find("teacherday_types", "typeid", typeid) == null) {
            throw new Fail("20000", "栏目不存在", new JSONObject().put("msg", "栏目不存在"));
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : CircleApi.newest(Db.rows("teacherday_messages"), "id")) {
            if (typeid.isEmpty() || typeid.equals(m.optString("typeid"))) {
                found.add(m);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : Db.page(found, c)) {
            out.put(row(m, c.uid));
        }
        return out;
    }

    static Object message(Call c) throws JSONException {
        return new JSONObject().put("row", row(find(c.str("id")), c.uid));
    }

    /** A new message on the wall typeid: title (may be empty), content, pictures uploaded as pic[]. */
    static Object add(Call c) throws JSONException {
        String typeid = Db.need("teacherday_types", "typeid", c.str("typeid"), "栏目不存在").getString("typeid");
        String content = c.need("content", "请输入留言内容");
        String id = Db.nextId("teacherday_messages", "id");
        Db.add("teacherday_messages", new JSONObject().put("id", id).put("typeid", typeid).put("uid", c.uid)
                .put("title", c.str("title")).put("content", content).put("pics", new JSONArray(c.files("pic[]")))
                .put("videos", new JSONArray()).put("addtime", Db.now()).put("loved_by", new JSONArray()));
        c.msg = "发布成功";
        return new JSONObject().put("id", id);
    }

    static Object delete(Call c) throws JSONException {
        JSONObject m = find(c.str("id"));
        if (!m.optString("uid").equals(c.uid)) {
            throw new Fail("只能删除自己的留言");
        }
        for (JSONObject k : CircleApi.where("teacherday_comments", "teacherday_message_id", m.getString("id"))) {
            Db.remove("teacherday_comments", k);
        }
        Db.remove("teacherday_messages", m);
        c.msg = "删除成功";
        return null;
    }

    static Object love(Call c) throws JSONException {
        JSONObject m = find(c.str("teacherday_message_id"));
        boolean on = Db.toggle(m, "loved_by", c.uid);
        c.msg = on ? "点赞成功" : "取消赞成功";
        return new JSONObject().put("is_love", on ? 1 : 0).put("love_num", CircleApi.count(m, "loved_by"));
    }

    /** Comments newest first; is_delete marks the caller's own. */
    static Object comments(Call c) throws JSONException {
        String id = find(c.str("teacherday_message_id")).getString("id");
        JSONArray out = new JSONArray();
        List<JSONObject> all = CircleApi.newest(CircleApi.where("teacherday_comments", "teacherday_message_id", id), "id");
        for (JSONObject k : Db.page(all, c)) {
            String uid = k.optString("uid");
            out.put(CircleApi.pick(k, "id", "content", "addtime").put("u_userid", uid)
                    .put("u_nickname", Db.nickname(uid)).put("is_delete", uid.equals(c.uid) ? "1" : "0"));
        }
        return out;
    }

    static Object addComment(Call c) throws JSONException {
        String id = find(c.str("teacherday_message_id")).getString("id");
        String content = c.need("content", "请输入评论内容");
        String cid = Db.nextId("teacherday_comments", "id");
        Db.add("teacherday_comments", new JSONObject().put("id", cid).put("teacherday_message_id", id)
                .put("uid", c.uid).put("content", content).put("addtime", Db.now()));
        c.msg = "评论成功";
        return new JSONObject().put("id", cid);
    }

    static Object deleteComment(Call c) throws JSONException {
        JSONObject k = Db.need("teacherday_comments", "id", c.str("id"), "评论不存在");
        if (!k.optString("teacherday_message_id").equals(c.str("teacherday_message_id"))) {
            throw new Fail("评论不存在");
        }
        if (!k.optString("uid").equals(c.uid)) {
            throw new Fail("只能删除自己的评论");
        }
        Db.remove("teacherday_comments", k);
        c.msg = "删除成功";
        return null;
    }

    private static JSONObject type(Call c) throws JSONException {
        String typeid = c.str("typeid");
        if (typeid.isEmpty()) {
            return Db.rows("teacherday_types").get(0);
        }
        return Db.need("teacherday_types", "typeid", typeid, "栏目不存在");
    }

    private static JSONObject find(String id) throws JSONException {
        return Db.need("teacherday_messages", "id", id, "留言不存在");
    }

    private static JSONObject row(JSONObject m, String uid) throws JSONException {
        String author = m.optString("uid");
        String id = m.getString("id");
        return CircleApi.pick(m, "id", "title", "content", "addtime").put("u_userid", author)
                .put("u_nickname", Db.nickname(author)).put("u_avater", Db.avatar(author))
                .put("pic", CircleApi.copy(m.optJSONArray("pics"))).put("video", CircleApi.copy(m.optJSONArray("videos")))
                .put("is_delete", author.equals(uid) ? "1" : "0")
                .put("is_love", Db.has(m.optJSONArray("loved_by"), uid) ? 1 : 0)
                .put("love_num", CircleApi.count(m, "loved_by"))
                .put("comment_num", CircleApi.where("teacherday_comments", "teacherday_message_id", id).size());
    }
}
