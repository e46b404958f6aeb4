// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static stubserver.CircleApi.pick;

/**
 * Home, categories, search, course lists, cases, knowledge, course detail and course comments.
 * Lists are ordered by addtime (zuixin), clicks (renqi) or score (haoping) as loaded at the last
 * reset, then by id, so that page=N&amp;pageSize=1 always gives back row N.
 */
final class CourseApi {
    private CourseApi() {
    }

    static void register() {
        StubServer.route("Index/getIndexAction", CourseApi::index);
        StubServer.route("Index/getNewKechengAction", CourseApi::newCourses);
        StubServer.route("Index/getSpecialListAction", CourseApi::specials);
        StubServer.route("Quiz/getQuizNoFullScoreListAction", CourseApi::quizNotFull);
        StubServer.route("Category/getJobCategorysAction", CourseApi::jobCategories);
        StubServer.route("Category/getCategorysAction", CourseApi::categories);
        StubServer.route("Category/getKnowledgeCategorysAction", CourseApi::knowledgeCategories);
        StubServer.route("Category/getKechenghejiCategoryListAction", CourseApi::collections);
        StubServer.route("Search/getHotSearchAction", c -> new JSONArray(Db.table("hot_search").toString()));
        StubServer.route("Search/getHotSearchCaseAction", c -> new JSONArray(Db.table("hot_search_case").toString()));
        StubServer.route("Kecheng/getListAction", CourseApi::list);
        StubServer.route("Kecheng/getJobListAction", CourseApi::jobList);
        StubServer.route("Kecheng/getKechenghejiListAction", CourseApi::collectionList);
        StubServer.route("Kecheng/getKnowledgeListAction", CourseApi::knowledgeList);
        StubServer.route("Kecheng/getCaseKechengListAction", CourseApi::caseList);
        StubServer.route("Kecheng/getCaseIndexAction", CourseApi::caseIndex);
        StubServer.route("Kecheng/getNewCaseKechengAction", CourseApi::newCases);
        StubServer.route("Kecheng/getContributionPercentTopAction", c -> toArray(contribution()));
        StubServer.route("Kecheng/getDetailAction", CourseApi::detail);
        StubServer.route("Kecheng/favoriteAction", CourseApi::favorite);
        StubServer.route("Kecheng/loveAction", CourseApi::love);
        StubServer.route("Kecheng/markAction", CourseApi::mark);
        StubServer.route("Kecheng/setxuexioverAction", CourseApi::learned);
        StubServer.route("Kecheng/setxuexifileoverAction", CourseApi::learned);
        StubServer.route("KechengComment/getListAction", CourseApi::comments);
        StubServer.route("KechengComment/addCommentAction", CourseApi::addComment);
        StubServer.route("KechengComment/delCommentAction", CourseApi::delComment);
        StubServer.route("KechengComment/praiseAction", CourseApi::praiseComment);
        StubServer.route("KechengComment/addJubaoAction", CourseApi::report);
    }

    // ---- home

    static Object index(Call c) throws JSONException {
        JSONArray focus = new JSONArray();
        for (JSONObject f : bySort(Db.rows("focus_pics"))) {
            focus.put(pick(f, "kecheng_id", "thumb", "view_type_id", "pic", "video", "h5_url", "ext_category_id"));
        }
        JSONArray category = new JSONArray();
        for (JSONObject t : children("categories", "0")) {
            category.put(pick(t, "id", "title", "pic"));
        }
        List<JSONObject> hot = courses("course");
        sort(hot, "renqi,desc");
        JSONArray hotKecheng = new JSONArray();
        for (JSONObject k : hot.subList(0, Math.min(6, hot.size()))) {
            hotKecheng.put(pick(k, "id", "thumb", "title", "score", "contentshort"));
        }
        return new JSONObject().put("focusPic", focus).put("category", category).put("hotKecheng", hotKecheng)
                .put("special", specialArray());
    }

    static Object newCourses(Call c) throws JSONException {
        List<JSONObject> all = courses("course");
        sort(all, "zuixin,desc");
        JSONArray out = new JSONArray();
        for (JSONObject k : Db.page(all, c)) {
            out.put(pick(k, "id", "thumb", "title").put("comment_num", commentNum(k.getString("id")))
                    .put("love_num", k.optInt("love_num")).put("click_num", k.optInt("click_num")));
        }
        return out;
    }

    static Object specials(Call c) throws JSONException {
        return new JSONObject().put("special", specialArray());
    }

    private static JSONArray specialArray() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : bySort(Db.rows("specials"))) {
            out.put(pick(s, "type", "jobcategory_id", "open", "pic", "title"));
        }
        return out;
    }

    /** The user's quiz results below full marks. */
    static Object quizNotFull(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject q : Db.rows("quiz_results")) {
            JSONObject k = Db.find("courses", "id", q.optString("kecheng_id"));
            if (q.optString("uid").equals(c.uid) && k != null && q.optInt("score") < q.optInt("full_score")) {
                out.put(new JSONObject().put("kecheng_id", k.getString("id")).put("title", k.optString("title")));
            }
        }
        return out;
    }

    // ---- categories

    static Object categories(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : children("categories", "0")) {
            JSONArray child = new JSONArray();
            for (JSONObject s : children("categories", t.getString("id"))) {
                child.put(pick(s, "id", "title", "parent_id", "sortid"));
            }
            out.put(pick(t, "id", "parent_id", "pic", "sortid", "title").put("_child", child));
        }
        return out;
    }

    static Object jobCategories(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : children("job_categories", "0")) {
            JSONArray child = new JSONArray();
            for (JSONObject s : children("job_categories", t.getString("id"))) {
                child.put(pick(s, "id", "title"));
            }
            out.put(pick(t, "id", "title").put("_child", child));
        }
        return out;
    }

    static Object knowledgeCategories(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : bySort(Db.rows("knowledge_categories"))) {
            out.put(pick(t, "id", "parent_id", "pic", "sortid", "title"));
        }
        return out;
    }

    /** The collections under ext_category_id (all sub-collections when it is absent). */
    static Object collections(Call c) throws JSONException {
        String parent = c.get("ext_category_id");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject t : bySort(Db.rows("collections"))) {
            if (parent == null ? !"0".equals(t.optString("parent_id")) : t.optString("parent_id").equals(parent)) {
                found.add(t);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject t : Db.page(found, c)) {
            rows.put(pick(t, "thumb", "title").put("ext_category_id", t.getString("id")));
        }
        return new JSONObject().put("rows", rows);
    }

    // ---- course lists

    static Object list(Call c) throws JSONException {
        String typeid = c.str("typeid");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject k : courses("course")) {
            if (all(typeid) || typeid.equals(k.optString("typeid")) || typeid.equals(parentOf(k.optString("typeid")))) {
                found.add(k);
            }
        }
        JSONObject t = Db.find("categories", "id", typeid);
        if (all(typeid) || t == null) {
            return listing(c, found, "全部课程", "");
        }
        JSONObject p = Db.find("categories", "id", t.optString("parent_id"));
        return p == null ? listing(c, found, t.optString("title"), "")
                : listing(c, found, p.optString("title"), t.optString("title"));
    }

    static Object jobList(Call c) throws JSONException {
        String job = c.get("jobcategory_id") != null ? c.str("jobcategory_id") : c.str("typeid");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject k : courses("course")) {
            JSONArray jobs = k.optJSONArray("jobcategory_ids");
            boolean in = all(job) || Db.has(jobs, job);
            for (JSONObject s : children("job_categories", job)) {
                in |= Db.has(jobs, s.getString("id"));
            }
            if (in) {
                found.add(k);
            }
        }
        JSONObject t = Db.find("job_categories", "id", job);
        JSONObject p = t == null ? null : Db.find("job_categories", "id", t.optString("parent_id"));
        return p == null ? listing(c, found, t == null ? "全部岗位" : t.optString("title"), "")
                : listing(c, found, p.optString("title"), t.optString("title"));
    }

    /** The courses of a collection or of its sub-collections. */
    static Object collectionList(Call c) throws JSONException {
        String ext = c.str("ext_category_id");
        List<String> ids = new ArrayList<String>();
        ids.add(ext);
        for (JSONObject s : children("collections", ext)) {
            ids.add(s.getString("id"));
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject k : courses(null)) {
            for (String id : ids) {
                if (Db.has(k.optJSONArray("ext_category_ids"), id)) {
                    found.add(k);
                    break;
                }
            }
        }
        JSONObject t = Db.find("collections", "id", ext);
        JSONObject p = t == null ? null : Db.find("collections", "id", t.optString("parent_id"));
        return p == null ? listing(c, found, t == null ? "" : t.optString("title"), "")
                : listing(c, found, p.optString("title"), t.optString("title"));
    }

    static Object knowledgeList(Call c) throws JSONException {
        String cat = c.str("knowledge_category_id");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject k : courses("knowledge")) {
            if (all(cat) || cat.equals(k.optString("knowledge_category_id"))) {
                found.add(k);
            }
        }
        JSONObject t = Db.find("knowledge_categories", "id", cat);
        return listing(c, found, all(cat) || t == null ? "全部知识" : t.optString("title"), "");
    }

    static Object caseList(Call c) throws JSONException {
        String type = c.str("case_typeid");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject k : courses("case")) {
            if (all(type) || type.equals(k.optString("case_typeid"))) {
                found.add(k);
            }
        }
        JSONObject t = Db.find("case_types", "case_typeid", type);
        return listing(c, found, all(type) || t == null ? "全部案例" : t.optString("case_type_name"), "");
    }

    /** Filters by keyword, orders, pages; current_type_name names the filter. */
    private static JSONObject listing(Call c, List<JSONObject> found, String level1, String level2)
            throws JSONException {
        String keyword = c.str("keyword").toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject k : found) {
            if (keyword.isEmpty() || k.optString("title").toLowerCase(Locale.ROOT).contains(keyword)) {
                hits.add(k);
            }
        }
        sort(hits, c.str("order"));
        JSONArray rows = new JSONArray();
        for (JSONObject k : Db.page(hits, c)) {
            rows.put(row(k, c.uid));
        }
        JSONObject names = new JSONObject().put("current_level1_type_name", level1)
                .put("current_level2_type_name", level2);
        return new JSONObject().put("rows", rows).put("current_type_name", names);
    }

    // ---- cases

    static Object caseIndex(Call c) throws JSONException {
        List<JSONObject> best = courses("case");
        sort(best, "haoping,desc");
        List<JSONObject> popular = courses("case");
        sort(popular, "renqi,desc");
        JSONArray types = new JSONArray();
        for (JSONObject t : bySort(Db.rows("case_types"))) {
            types.put(pick(t, "case_typeid", "pic", "case_type_name"));
        }
        List<JSONObject> top = contribution();
        return new JSONObject().put("contribution_percent", toArray(top.subList(0, Math.min(3, top.size()))))
                .put("best_case_kecheng", brief(best, 6)).put("renqi_case_kecheng", brief(popular, 6))
                .put("case_type_list", types);
    }

    static Object newCases(Call c) throws JSONException {
        List<JSONObject> all = courses("case");
        sort(all, "zuixin,desc");
        JSONArray out = new JSONArray();
        for (JSONObject k : Db.page(all, c)) {
            out.put(row(k, c.uid));
        }
        return out;
    }

    /** Each case author's share of all cases, in percent, largest first. */
    static List<JSONObject> contribution() throws JSONException {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        List<JSONObject> cases = courses("case");
        for (JSONObject k : cases) {
            String p = k.optString("case_people");
            counts.put(p, counts.containsKey(p) ? counts.get(p) + 1 : 1);
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            double percent = Math.round(e.getValue() * 1000.0 / cases.size()) / 10.0;
            out.add(new JSONObject().put("case_people", e.getKey()).put("percent", percent));
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(b.optDouble("percent"), a.optDouble("percent"));
            }
        });
        return out;
    }

    private static JSONArray brief(List<JSONObject> l, int max) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject k : l.subList(0, Math.min(max, l.size()))) {
            out.put(pick(k, "id", "thumb", "title"));
        }
        return out;
    }

    // ---- one course

    /**
     * One course as the detail screen shows it; counts the visit and puts it in the study history.
     * view_type is video, picture, document, text or h5; its content is in video, pics, file, text
     * or h5_url. xilie lists the lessons of the course's series (empty when it has none).
     */
    static Object detail(Call c) throws JSONException {
        JSONObject k = course(c.str("id"));
        String id = k.getString("id");
        k.put("click_num", k.optInt("click_num") + 1);
        JSONObject h = history(c.uid, id);
        if (h == null) {
            Db.add("history", new JSONObject().put("uid", c.uid).put("kecheng_id", id).put("addtime", Db.now())
                    .put("is_xuexiover", 0));
        } else {
            h.put("addtime", Db.now());
        }
        JSONObject vt = Db.find("view_types", "id", k.optString("view_type_id"));
        JSONObject mark = myMark(c.uid, id);
        JSONObject d = row(k, c.uid);
        d.put("contentshort", k.optString("contentshort"));
        d.put("content", k.optString("content"));
        d.put("view_type_id", k.optString("view_type_id"));
        d.put("view_type", vt == null ? "" : vt.optString("key"));
        d.put("mark_num", k.optInt("mark_num"));
        d.put("is_mark", mark == null ? 0 : 1);
        d.put("my_mark", mark == null ? "0" : mark.optString("mark"));
        d.put("xuexi_time", k.optInt("xuexi_time"));
        d.put("jifen", k.optInt("jifen"));
        d.put("video", k.optString("video"));
        d.put("pics", k.optJSONArray("pics") == null ? new JSONArray() : k.getJSONArray("pics"));
        d.put("file", k.optString("file"));
        d.put("text", k.optString("text"));
        d.put("h5_url", k.optString("h5_url"));
        JSONArray xilie = new JSONArray();
        String series = k.optString("series_id");
        for (JSONObject s : series.isEmpty() ? new ArrayList<JSONObject>() : courses(null)) {
            if (series.equals(s.optString("series_id"))) {
                xilie.put(pick(s, "id", "title").put("is_xuexiover", learned(c.uid, s.getString("id")) ? 1 : 0));
            }
        }
        return d.put("xilie", xilie);
    }

    static Object favorite(Call c) throws JSONException {
        String id = course(c.str("id")).getString("id");
        for (JSONObject f : Db.rows("favorites")) {
            if (f.optString("uid").equals(c.uid) && f.optString("kecheng_id").equals(id)) {
                Db.remove("favorites", f);
                c.msg = "已取消收藏";
                return new JSONObject().put("is_favorite", 0);
            }
        }
        Db.add("favorites", new JSONObject().put("uid", c.uid).put("kecheng_id", id).put("addtime", Db.now()));
        c.msg = "收藏成功";
        return new JSONObject().put("is_favorite", 1);
    }

    static Object love(Call c) throws JSONException {
        JSONObject k = course(c.str("id"));
        boolean on = Db.toggle(k, "loved_by", c.uid);
        k.put("love_num", Math.max(0, k.optInt("love_num") + (on ? 1 : -1)));
        c.msg = on ? "点赞成功" : "已取消点赞";
        return new JSONObject().put("is_love", on ? 1 : 0).put("love_num", k.optInt("love_num"));
    }

    /** The user's rating (mark, 0.5 to 5), once per course; the course's score is the average. */
    static Object mark(Call c) throws JSONException {
        JSONObject k = course(c.str("id"));
        String id = k.getString("id");
        double m;
        try {
            m = Double.parseDouble(c.str("mark"));
        } catch (NumberFormatException e) {
            m = 0;
        }
        if (m <= 0 || m > 5) {
            throw new Fail("请先选择评分");
        }
        if (myMark(c.uid, id) != null) {
            throw new Fail("您已经评过分了");
        }
        int n = k.optInt("mark_num");
        double score = (k.optDouble("score", 0) * n + m) / (n + 1);
        k.put("score", String.format(Locale.US, "%.1f", score));
        k.put("mark_num", n + 1);
        String mine = String.format(Locale.US, "%.1f", m);
        Db.add("marks", new JSONObject().put("uid", c.uid).put("kecheng_id", id).put("mark", mine));
        c.msg = "评分成功";
        return new JSONObject().put("score", k.getString("score")).put("mark_num", n + 1).put("my_mark", mine)
                .put("is_mark", 1);
    }

    /** Marks the course learned for the user: study history, and the course's points the first time. */
    static Object learned(Call c) throws JSONException {
        JSONObject k = course(c.str("id"));
        String id = k.getString("id");
        JSONObject h = history(c.uid, id);
        if (h == null) {
            h = new JSONObject().put("uid", c.uid).put("kecheng_id", id).put("addtime", Db.now())
                    .put("is_xuexiover", 0);
            Db.add("history", h);
        }
        if (h.optInt("is_xuexiover") == 0) {
            h.put("is_xuexiover", 1);
            Db.addPoints(c.user, k.optInt("jifen"));
        }
        return new JSONObject().put("is_xuexiover", 1).put("jifen", c.user.optInt("jifen"));
    }

    // ---- course comments

    static Object comments(Call c) throws JSONException {
        String id = course(c.str("kecheng_id")).getString("id");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject m : Db.rows("kecheng_comments")) {
            if (m.optString("kecheng_id").equals(id)) {
                all.add(m);
            }
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("comment_id") - a.optInt("comment_id");
            }
        });
        List<JSONObject> hot = new ArrayList<JSONObject>();
        for (JSONObject m : all) {
            if (praiseNum(m) > 0) {
                hot.add(m);
            }
        }
        Collections.sort(hot, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return praiseNum(b) - praiseNum(a);
            }
        });
        JSONArray hotComments = new JSONArray();
        if (c.num("page", 1) <= 1) {
            for (JSONObject m : hot.subList(0, Math.min(3, hot.size()))) {
                hotComments.put(comment(m, c.uid));
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject m : Db.page(all, c)) {
            rows.put(comment(m, c.uid));
        }
        return new JSONObject().put("total", all.size()).put("hotComments", hotComments).put("rows", rows);
    }

    /** A comment, or with comment_id other than "0" a reply to that comment (addressed to its author). */
    static Object addComment(Call c) throws JSONException {
        String id = course(c.str("kecheng_id")).getString("id");
        String content = c.need("content", "评论内容不能为空");
        String reply = c.str("comment_id").isEmpty() ? "0" : c.str("comment_id");
        String to = "0";
        if (!"0".equals(reply)) {
            to = Db.need("kecheng_comments", "comment_id", reply, "评论不存在").optString("uid");
        }
        String cid = Db.nextId("kecheng_comments", "comment_id");
        Db.add("kecheng_comments", new JSONObject().put("comment_id", cid).put("kecheng_id", id)
                .put("uid", c.uid).put("reply_id", reply).put("touserid", to).put("content", content)
                .put("addtime", Db.now()).put("praised_by", new JSONArray()));
        c.msg = "评论成功";
        return new JSONObject().put("comment_id", cid);
    }

    static Object delComment(Call c) throws JSONException {
        JSONObject m = Db.need("kecheng_comments", "comment_id", c.str("comment_id"), "评论不存在");
        if (!m.optString("uid").equals(c.uid)) {
            throw new Fail("只能删除自己的评论");
        }
        Db.remove("kecheng_comments", m);
        c.msg = "删除成功";
        return null;
    }

    /** Likes the comment, or takes the like back. */
    static Object praiseComment(Call c) throws JSONException {
        JSONObject m = Db.need("kecheng_comments", "comment_id", c.str("comment_id"), "评论不存在");
        boolean on = Db.toggle(m, "praised_by", c.uid);
        c.msg = on ? "点赞成功" : "取消赞成功";
        return new JSONObject().put("is_praise", on ? 1 : 0).put("praise_num", praiseNum(m));
    }

    static Object report(Call c) throws JSONException {
        String cid = Db.need("kecheng_comments", "comment_id", c.str("comment_id"), "评论不存在")
                .getString("comment_id");
        String reason = c.need("content", "请选择举报原因");
        for (JSONObject r : Db.rows("jubao")) {
            if (r.optString("comment_id").equals(cid) && r.optString("uid").equals(c.uid)) {
                throw new Fail("您已经举报过该评论");
            }
        }
        Db.add("jubao", new JSONObject().put("comment_id", cid).put("uid", c.uid).put("content", reason)
                .put("addtime", Db.now()));
        c.msg = "举报成功，我们会尽快处理";
        return null;
    }

    private static JSONObject comment(JSONObject m, String uid) throws JSONException {
        String author = m.optString("uid");
        String to = m.optString("touserid", "0");
        JSONObject o = new JSONObject();
        o.put("comment_id", m.optString("comment_id"));
        o.put("u_userid", Integer.parseInt(author));
        o.put("u_avater", Db.avatar(author));
        o.put("u_nickname", Db.nickname(author));
        o.put("addtime", m.optString("addtime"));
        o.put("is_praise", Db.has(m.optJSONArray("praised_by"), uid) ? 1 : 0);
        o.put("praise_num", praiseNum(m));
        o.put("content", m.optString("content"));
        o.put("touserid", to);
        o.put("tousername", "0".equals(to) ? "" : Db.nickname(to));
        o.put("is_my", author.equals(uid) ? "1" : "0");
        return o;
    }

    private static int praiseNum(JSONObject m) {
        JSONArray a = m.optJSONArray("praised_by");
        return a == null ? 0 : a.length();
    }

    // ---- shared

    /** A list row: the fields every course list reads (case_people and is_love too). */
    static JSONObject row(JSONObject k, String uid) throws JSONException {
        String id = k.getString("id");
        JSONObject vt = Db.find("view_types", "id", k.optString("view_type_id"));
        JSONObject t = Db.find("categories", "id", k.optString("typeid"));
        JSONObject r = pick(k, "id", "thumb", "title");
        r.put("view_type_name", vt == null ? "" : vt.optString("name"));
        r.put("type_name", t == null ? "" : t.optString("title"));
        r.put("score", k.optString("score", "0"));
        r.put("comment_num", commentNum(id));
        r.put("love_num", k.optInt("love_num"));
        r.put("addtime", k.optString("addtime"));
        r.put("click_num", k.optInt("click_num"));
        r.put("is_favorite", favorited(uid, id) ? 1 : 0);
        r.put("is_xuexiover", learned(uid, id) ? 1 : 0);
        r.put("case_people", k.optString("case_people"));
        r.put("is_love", Db.has(k.optJSONArray("loved_by"), uid) ? 1 : 0);
        return r;
    }

    static JSONObject course(String id) throws JSONException {
        return Db.need("courses", "id", id, "课程不存在");
    }

    /** The courses of a kind (course, case, knowledge), or all when kind is null. */
    static List<JSONObject> courses(String kind) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject k : Db.rows("courses")) {
            if (kind == null || kind.equals(k.optString("kind"))) {
                out.add(k);
            }
        }
        return out;
    }

    static int commentNum(String id) throws JSONException {
        int n = 0;
        for (JSONObject m : Db.rows("kecheng_comments")) {
            if (m.optString("kecheng_id").equals(id)) {
                n++;
            }
        }
        return n;
    }

    static boolean favorited(String uid, String id) throws JSONException {
        for (JSONObject f : Db.rows("favorites")) {
            if (f.optString("uid").equals(uid) && f.optString("kecheng_id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject history(String uid, String id) throws JSONException {
        for (JSONObject h : Db.rows("history")) {
            if (h.optString("uid").equals(uid) && h.optString("kecheng_id").equals(id)) {
                return h;
            }
        }
        return null;
    }

    static boolean learned(String uid, String id) throws JSONException {
        JSONObject h = history(uid, id);
        return h != null && h.optInt("is_xuexiover") == 1;
    }

    private static JSONObject myMark(String uid, String id) throws JSONException {
        for (JSONObject m : Db.rows("marks")) {
            if (m.optString("uid").equals(uid) && m.optString("kecheng_id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Orders by "zuixin", "renqi" or "haoping" (",desc" or ",asc"), then by id, newest first. */
    static void sort(List<JSONObject> l, String order) {
        final String key = order.split(",")[0];
        final boolean asc = order.endsWith(",asc");
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int r;
                if ("renqi".equals(key)) {
                    r = Double.compare(rank(a, "click_num"), rank(b, "click_num"));
                } else if ("haoping".equals(key)) {
                    r = Double.compare(rank(a, "score"), rank(b, "score"));
                } else {
                    r = a.optString("addtime").compareTo(b.optString("addtime"));
                }
                if (r == 0) {
                    r = a.optInt("id") - b.optInt("id");
                }
                return asc ? r : -r;
            }
        });
    }

    /** The course's value of key as loaded at the last reset (rankings do not move between resets). */
    private static double rank(JSONObject k, String key) {
        JSONArray a = Db.origin.optJSONArray("courses");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString("id").equals(k.optString("id"))) {
                return o.optDouble(key, 0);
            }
        }
        return k.optDouble(key, 0);
    }

    private static boolean all(String id) {
        return id == null || id.isEmpty() || "0".equals(id);
    }

    private static String parentOf(String id) throws JSONException {
        JSONObject t = Db.find("categories", "id", id);
        return t == null ? "" : t.optString("parent_id");
    }

    /** The rows of table whose parent_id is parent, by sortid. */
    private static List<JSONObject> children(String table, String parent) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : Db.rows(table)) {
            if (t.optString("parent_id").equals(parent)) {
                out.add(t);
            }
        }
        return bySort(out);
    }

    private static List<JSONObject> bySort(List<JSONObject> l) {
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int r = a.optInt("sortid") - b.optInt("sortid");
                return r != 0 ? r : a.optInt("id") - b.optInt("id");
            }
        });
        return l;
    }

    private static JSONArray toArray(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            a.put(o);
        }
        return a;
    }
}
