// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Circle tab: a user's card, questions and answers (with their red-dot read flags), columns,
 * opinion and vote topics with their comments. Lists are newest first (id descending) unless noted,
 * so that page=N&amp;pageSize=1 gives back row N.
 */
final class CircleApi {
    private CircleApi() {
    }

    static void register() {
        StubServer.route("User/userinfoAction", CircleApi::userInfo);
        StubServer.route("Question/questionIndexAction", CircleApi::qaIndex);
        StubServer.route("Question/addQuestionAction", CircleApi::addQuestion);
        StubServer.route("Question/getListAction", CircleApi::questions);
        StubServer.route("Question/getMyQuestionListAction", CircleApi::myQuestions);
        StubServer.route("Question/getMyAnswerListAction", CircleApi::myAnswers);
        StubServer.route("Question/getPraiseAndCommentListAction", CircleApi::praisesAndComments);
        StubServer.route("Question/getDetailAction", CircleApi::question);
        StubServer.route("Question/getAnswerListAction", CircleApi::answers);
        StubServer.route("Question/addAnswerAction", CircleApi::addAnswer);
        StubServer.route("Question/praiseAction", CircleApi::praiseAnswer);
        StubServer.route("Question/getAnswerDetailAction", CircleApi::answer);
        StubServer.route("Question/getCommentListAction", CircleApi::answerComments);
        StubServer.route("Question/addCommentAction", CircleApi::addAnswerComment);
        StubServer.route("Special/getListAction", CircleApi::columns);
        StubServer.route("Special/getDetailAction", CircleApi::column);
        StubServer.route("Special/praiseAction", CircleApi::praiseColumn);
        StubServer.route("Special/getCommentAction", CircleApi::columnComments);
        StubServer.route("Special/commentAction", CircleApi::addColumnComment);
        StubServer.route("Topic/getTopicListAction", CircleApi::topics);
        StubServer.route("Say/getSayTopicInfoAction", CircleApi::sayTopic);
        StubServer.route("Say/getSayHotListAction", c -> says(c, true));
        StubServer.route("Say/getSayNewListAction", c -> says(c, false));
        StubServer.route("Say/addSayAction", CircleApi::addSay);
        StubServer.route("Say/praiseAction", CircleApi::praiseSay);
        StubServer.route("VoteTopic/getVoteTopicDetailAction", CircleApi::voteTopic);
        StubServer.route("VoteTopic/addVoteResultAction", CircleApi::vote);
        StubServer.route("VoteTopic/getVoteResultAction", CircleApi::voteResult);
        StubServer.route("VoteTopicComment/getVoteTopicCommentListAction", CircleApi::voteComments);
        StubServer.route("VoteTopicComment/addVoteTopicCommentAction", CircleApi::addVoteComment);
    }

    // ---- user card

    static Object userInfo(Call c) throws JSONException {
        JSONObject u = Db.need("users", "id", c.str("uid"), "用户不存在");
        JSONObject level = Db.level(u.optInt("jifen"));
        return pick(u, "avatar", "nickname", "username", "usercard", "department", "unit")
                .put("level", level == null ? "" : level.optString("title")).put("jifen", u.optInt("jifen"));
    }

    // ---- questions

    /** The user's Q&amp;A badges (unread answers, likes and comments) and the question categories. */
    static Object qaIndex(Call c) throws JSONException {
        int answers = 0;
        for (JSONObject q : mine("questions", c.uid)) {
            answers += unreadAnswers(q.getString("id"), c.uid);
        }
        int praises = 0;
        int comments = 0;
        for (JSONObject a : mine("answers", c.uid)) {
            praises += unreadPraises(a, c.uid).size();
            comments += unreadComments(a.getString("id"), c.uid).size();
        }
        JSONObject my = new JSONObject().put("new_answer_num", answers)
                .put("praise_and_comment_num", praises + comments).put("is_have_new_comment", comments > 0 ? 1 : 0);
        JSONArray cats = new JSONArray();
        for (JSONObject t : Db.rows("question_categories")) {
            cats.put(pick(t, "category_id", "category_name"));
        }
        return new JSONObject().put("my_question_answer", my).put("categorys", cats);
    }

    /** A new question; category_id is "0" when the asker gave none. */
    static Object addQuestion(Call c) throws JSONException {
        String title = c.need("title", "请输入标题");
        String content = c.need("content", "请输问题详情");
        String cat = c.str("category_id").isEmpty() ? "0" : c.str("category_id");
        if (!"0".equals(cat)) {
            Db.need("question_categories", "category_id", cat, "问题分类不存在");
        }
        String id = Db.nextId("questions", "id");
        Db.add("questions", new JSONObject().put("id", id).put("uid", c.uid).put("category_id", cat)
                .put("title", title).put("content", content).put("pics", new JSONArray(c.files("pic[]")))
                .put("addtime", Db.now()));
        c.msg = "提交成功";
        return new JSONObject().put("question_id", id);
    }

    /** All questions, or those of category_id when it is given. */
    static Object questions(Call c) throws JSONException {
        String cat = c.str("category_id");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject q : newest(Db.rows("questions"), "id")) {
            if (cat.isEmpty() || cat.equals(q.optString("category_id"))) {
                found.add(q);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject q : Db.page(found, c)) {
            out.put(questionRow(q));
        }
        return out;
    }

    static Object myQuestions(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject q : Db.page(newest(mine("questions", c.uid), "id"), c)) {
            String id = q.getString("id");
            out.put(pick(q, "title", "content", "addtime").put("question_id", id)
                    .put("answer_num", String.valueOf(answersOf(id).size()))
                    .put("new_answer_num", unreadAnswers(id, c.uid)));
        }
        return out;
    }

    static Object myAnswers(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : Db.page(newest(mine("answers", c.uid), "id"), c)) {
            JSONObject q = Db.find("questions", "id", a.optString("question_id"));
            String id = a.getString("id");
            out.put(pick(a, "question_id", "content", "addtime").put("answer_id", id)
                    .put("question_title", q == null ? "" : q.optString("title"))
                    .put("praise_num", String.valueOf(praises(a).length()))
                    .put("comment_num", String.valueOf(commentsOf(id).size()))
                    .put("is_have_new_comment", unreadComments(id, c.uid).size()));
        }
        return out;
    }

    /** Others' likes and comments on the user's answers, newest first; those listed are marked read. */
    static Object praisesAndComments(Call c) throws JSONException {
        List<JSONObject[]> all = new ArrayList<JSONObject[]>();
        for (JSONObject a : mine("answers", c.uid)) {
            JSONArray p = praises(a);
            for (int i = 0; i < p.length(); i++) {
                if (!p.getJSONObject(i).optString("uid").equals(c.uid)) {
                    all.add(new JSONObject[] {p.getJSONObject(i), a});
                }
            }
            for (JSONObject m : commentsOf(a.getString("id"))) {
                if (!m.optString("uid").equals(c.uid)) {
                    all.add(new JSONObject[] {m, null});
                }
            }
        }
        Collections.sort(all, new Comparator<JSONObject[]>() {
            public int compare(JSONObject[] x, JSONObject[] y) {
                return y[0].optString("addtime").compareTo(x[0].optString("addtime"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject[] e : Db.page(all, c)) {
            String uid = e[0].optString("uid");
            String text = e[1] == null ? e[0].optString("content") : "赞了你的回答：" + e[1].optString("content");
            out.put(new JSONObject().put("addtime", e[0].optString("addtime")).put("u_userid", uid)
                    .put("u_avatar", Db.avatar(uid)).put("u_nickname", Db.nickname(uid)).put("content", text));
            e[0].put("is_read", 1);
        }
        return out;
    }

    static Object question(Call c) throws JSONException {
        return new JSONObject().put("row", questionRow(Db.need("questions", "id", c.str("id"), "问题不存在")));
    }

    /**
     * A question's answers in floor order (oldest first), with up to two replies each; page 1 also
     * carries the three most liked as hotComments. The asker's unread answers are marked read.
     */
    static Object answers(Call c) throws JSONException {
        JSONObject q = Db.need("questions", "id", c.str("id"), "问题不存在");
        List<JSONObject> all = answersOf(q.getString("id"));
        List<JSONObject> hot = new ArrayList<JSONObject>();
        for (JSONObject a : all) {
            if (praises(a).length() > 0) {
                hot.add(a);
            }
        }
        Collections.sort(hot, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                return praises(y).length() - praises(x).length();
            }
        });
        JSONArray hotComments = new JSONArray();
        if (c.num("page", 1) <= 1) {
            for (JSONObject a : hot.subList(0, Math.min(3, hot.size()))) {
                hotComments.put(answerRow(a, c.uid));
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : Db.page(all, c)) {
            JSONArray liuyan = new JSONArray();
            List<JSONObject> replies = commentsOf(a.getString("id"));
            Collections.reverse(replies);
            for (JSONObject m : replies.subList(0, Math.min(2, replies.size()))) {
                liuyan.put(commentRow(m).put("u_avater", Db.avatar(m.optString("uid"))));
            }
            list.put(answerRow(a, c.uid).put("floor", String.valueOf(all.indexOf(a) + 1)).put("liuyan_list", liuyan));
        }
        if (q.optString("uid").equals(c.uid)) {
            for (JSONObject a : all) {
                a.put("is_read", 1);
            }
        }
        return new JSONObject().put("hotComments", hotComments).put("commentList", list);
    }

    static Object addAnswer(Call c) throws JSONException {
        JSONObject q = Db.need("questions", "id", c.str("question_id"), "问题不存在");
        String content = c.need("content", "请输入回答内容");
        String id = Db.nextId("answers", "id");
        Db.add("answers", new JSONObject().put("id", id).put("question_id", q.getString("id")).put("uid", c.uid)
                .put("content", content).put("addtime", Db.now()).put("is_read", 0).put("praises", new JSONArray()));
        c.msg = "回复成功";
        return new JSONObject().put("answer_id", id);
    }

    /** Likes the answer, or takes the like back; is_praise is the new state. */
    static Object praiseAnswer(Call c) throws JSONException {
        JSONObject a = Db.need("answers", "id", c.str("answer_id"), "回答不存在");
        JSONArray p = praises(a);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < p.length(); i++) {
            if (!p.getJSONObject(i).optString("uid").equals(c.uid)) {
                kept.put(p.getJSONObject(i));
            }
        }
        boolean on = kept.length() == p.length();
        if (on) {
            kept.put(new JSONObject().put("uid", c.uid).put("addtime", Db.now()).put("is_read", 0));
        }
        a.put("praises", kept);
        c.msg = on ? "点赞成功" : "取消赞成功";
        return new JSONObject().put("is_praise", on ? "1" : "0").put("praise_num", kept.length());
    }

    static Object answer(Call c) throws JSONException {
        JSONObject a = Db.need("answers", "id", c.str("answer_id"), "回答不存在");
        JSONObject q = Db.need("questions", "id", a.optString("question_id"), "问题不存在");
        JSONObject info = new JSONObject().put("title", q.optString("title"))
                .put("answer_num", String.valueOf(answersOf(q.getString("id")).size()));
        return new JSONObject().put("answer_info", answerRow(a, c.uid)).put("question_info", info);
    }

    /** The replies to an answer, newest first; the answerer's unread ones are marked read. */
    static Object answerComments(Call c) throws JSONException {
        JSONObject a = Db.need("answers", "id", c.str("answer_id"), "回答不存在");
        List<JSONObject> all = commentsOf(a.getString("id"));
        JSONArray out = new JSONArray();
        for (JSONObject m : Db.page(all, c)) {
            out.put(commentRow(m).put("id", m.optInt("id")));
        }
        if (a.optString("uid").equals(c.uid)) {
            for (JSONObject m : all) {
                m.put("is_read", 1);
            }
        }
        return out;
    }

    /** A reply to an answer (comment_id "0") or to one of its replies (addressed to that reply's author). */
    static Object addAnswerComment(Call c) throws JSONException {
        JSONObject a = Db.need("answers", "id", c.str("answer_id"), "回答不存在");
        String content = c.need("content", "请输入评论内容");
        String reply = c.str("comment_id").isEmpty() ? "0" : c.str("comment_id");
        String to = "0";
        if (!"0".equals(reply)) {
            to = Db.need("answer_comments", "id", reply, "评论不存在").optString("uid");
        }
        String id = Db.nextId("answer_comments", "id");
        Db.add("answer_comments", new JSONObject().put("id", id).put("answer_id", a.getString("id"))
                .put("question_id", a.optString("question_id")).put("uid", c.uid).put("comment_id", reply)
                .put("touserid", to).put("content", content).put("addtime", Db.now()).put("is_read", 0));
        c.msg = "评论成功";
        return new JSONObject().put("id", id);
    }

    private static JSONObject questionRow(JSONObject q) throws JSONException {
        return pick(q, "id", "title", "content", "addtime").put("pic", copy(q.optJSONArray("pics")))
                .put("comment_num", String.valueOf(answersOf(q.getString("id")).size()))
                .put("u_userid", q.optString("uid")).put("u_nickname", Db.nickname(q.optString("uid")))
                .put("u_avater", Db.avatar(q.optString("uid")));
    }

    private static JSONObject answerRow(JSONObject a, String uid) throws JSONException {
        String author = a.optString("uid");
        boolean liked = false;
        JSONArray p = praises(a);
        for (int i = 0; i < p.length(); i++) {
            liked |= p.getJSONObject(i).optString("uid").equals(uid);
        }
        return pick(a, "content", "addtime").put("answer_id", a.getString("id")).put("u_userid", author)
                .put("u_nickname", Db.nickname(author)).put("u_avater", Db.avatar(author))
                .put("is_praise", liked ? "1" : "0").put("praise_num", p.length())
                .put("comment_num", commentsOf(a.getString("id")).size());
    }

    /** A reply: its author and, for a reply to a reply, the one addressed ("0" and "" otherwise). */
    private static JSONObject commentRow(JSONObject m) throws JSONException {
        String to = m.optString("touserid", "0");
        return pick(m, "id", "addtime", "content").put("u_userid", m.optString("uid"))
                .put("u_nickname", Db.nickname(m.optString("uid"))).put("touserid", to)
                .put("tousername", "0".equals(to) ? "" : Db.nickname(to));
    }

    /** The question's answers, oldest first. */
    private static List<JSONObject> answersOf(String questionId) throws JSONException {
        List<JSONObject> l = newest(where("answers", "question_id", questionId), "id");
        Collections.reverse(l);
        return l;
    }

    /** The answer's replies, newest first. */
    private static List<JSONObject> commentsOf(String answerId) throws JSONException {
        return newest(where("answer_comments", "answer_id", answerId), "id");
    }

    private static JSONArray praises(JSONObject answer) {
        JSONArray p = answer.optJSONArray("praises");
        return p == null ? new JSONArray() : p;
    }

    private static int unreadAnswers(String questionId, String uid) throws JSONException {
        int n = 0;
        for (JSONObject a : answersOf(questionId)) {
            if (!a.optString("uid").equals(uid) && a.optInt("is_read") == 0) {
                n++;
            }
        }
        return n;
    }

    private static List<JSONObject> unreadPraises(JSONObject answer, String uid) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject p : Db.list(praises(answer))) {
            if (!p.optString("uid").equals(uid) && p.optInt("is_read") == 0) {
                l.add(p);
            }
        }
        return l;
    }

    private static List<JSONObject> unreadComments(String answerId, String uid) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : commentsOf(answerId)) {
            if (!m.optString("uid").equals(uid) && m.optInt("is_read") == 0) {
                l.add(m);
            }
        }
        return l;
    }

    // ---- columns

    static Object columns(Call c) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject a : Db.page(newest(Db.rows("columns"), "id"), c)) {
            rows.put(pick(a, "id", "thumb", "author_name", "autho_avatar", "title", "subtitle", "appellation", "addtime")
                    .put("comment_number", where("column_comments", "article_id", a.getString("id")).size())
                    .put("praise_number", a.optInt("praise_number")));
        }
        return new JSONObject().put("rows", rows);
    }

    static Object column(Call c) throws JSONException {
        JSONObject a = Db.need("columns", "id", c.str("id"), "文章不存在");
        JSONObject article = pick(a, "id", "thumb", "title", "subtitle", "detail_h5")
                .put("praise_number", a.optInt("praise_number"))
                .put("comment_number", where("column_comments", "article_id", a.getString("id")).size())
                .put("is_praise", Db.has(a.optJSONArray("praised_by"), c.uid) ? "1" : "0");
        return new JSONObject().put("article", article);
    }

    /** One like per user: a repeat answers 20000, so the screen's local +1 stays right. */
    static Object praiseColumn(Call c) throws JSONException {
        JSONObject a = Db.need("columns", "id", c.str("article_id"), "文章不存在");
        if (Db.has(a.optJSONArray("praised_by"), c.uid)) {
            throw new Fail("您已经点过赞了");
        }
        Db.toggle(a, "praised_by", c.uid);
        a.put("praise_number", a.optInt("praise_number") + 1);
        c.msg = "点赞成功";
        return new JSONObject().put("praise_number", a.optInt("praise_number"));
    }

    /** Top-level comments newest first, each with its replies (child, oldest first). */
    static Object columnComments(Call c) throws JSONException {
        String id = Db.need("columns", "id", c.str("article_id"), "文章不存在").getString("id");
        List<JSONObject> all = newest(where("column_comments", "article_id", id), "comment_id");
        List<JSONObject> top = new ArrayList<JSONObject>();
        for (JSONObject m : all) {
            if ("0".equals(m.optString("belong_commentid", "0"))) {
                top.add(m);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : Db.page(top, c)) {
            JSONArray child = new JSONArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).optString("belong_commentid").equals(m.getString("comment_id"))) {
                    child.put(columnComment(all.get(i)));
                }
            }
            out.put(columnComment(m).put("child", child));
        }
        return out;
    }

    /** A comment ("0" ids) or a reply, filed under the top-level comment belong_commentid. */
    static Object addColumnComment(Call c) throws JSONException {
        String id = Db.need("columns", "id", c.str("article_id"), "文章不存在").getString("id");
        String content = c.need("comment_content", "请输入评论内容");
        String belong = c.str("belong_commentid").isEmpty() ? "0" : c.str("belong_commentid");
        if (!"0".equals(belong)) {
            Db.need("column_comments", "comment_id", belong, "评论不存在");
        }
        String cid = Db.nextId("column_comments", "comment_id");
        Db.add("column_comments", new JSONObject().put("comment_id", cid).put("article_id", id)
                .put("comment_uid", c.uid).put("comment_content", content)
                .put("parent_commentid", c.str("parent_commentid").isEmpty() ? "0" : c.str("parent_commentid"))
                .put("belong_user", c.str("belong_user").isEmpty() ? "0" : c.str("belong_user"))
                .put("belong_commentid", belong).put("addtime", Db.now()));
        c.msg = "评论成功";
        return new JSONObject().put("comment_id", cid);
    }

    private static JSONObject columnComment(JSONObject m) throws JSONException {
        String uid = m.optString("comment_uid");
        return pick(m, "comment_id", "article_id", "comment_uid", "comment_content", "parent_commentid",
                "belong_user", "belong_commentid", "addtime").put("comment_uname", Db.nickname(uid))
                .put("comment_uavatar", Db.avatar(uid)).put("comment_date", m.optString("addtime"));
    }

    // ---- topics

    static Object topics(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : Db.page(newest(Db.rows("topics"), "id"), c)) {
            String id = t.getString("id");
            out.put(topicHead(t)
                    .put("type", new JSONObject().put("value", t.optString("type_value")).put("key", t.optString("type_key")))
                    .put("is_voted", CoreApi.voted(id, c.uid) ? "1" : "0"));
        }
        return out;
    }

    static Object sayTopic(Call c) throws JSONException {
        return topicHead(topic(c.str("say_topic_id"), "say"));
    }

    /** The opinions on a topic: hot = most liked first, new = newest first. */
    static Object says(Call c, boolean hot) throws JSONException {
        String id = topic(c.str("say_topic_id"), "say").getString("id");
        List<JSONObject> all = newest(where("says", "say_topic_id", id), "say_id");
        if (hot) {
            Collections.sort(all, new Comparator<JSONObject>() {
                public int compare(JSONObject x, JSONObject y) {
                    return count(y, "praised_by") - count(x, "praised_by");
                }
            });
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : Db.page(all, c)) {
            String uid = s.optString("uid");
            out.put(pick(s, "say_id", "content").put("u_userid", uid).put("u_nickname", Db.nickname(uid))
                    .put("u_avater", Db.avatar(uid)).put("praise_num", count(s, "praised_by"))
                    .put("is_praise", Db.has(s.optJSONArray("praised_by"), c.uid) ? "1" : "0"));
        }
        return out;
    }

    static Object addSay(Call c) throws JSONException {
        String id = topic(c.str("say_topic_id"), "say").getString("id");
        String content = c.need("content", "请输入内容");
        String sid = Db.nextId("says", "say_id");
        Db.add("says", new JSONObject().put("say_id", sid).put("say_topic_id", id).put("uid", c.uid)
                .put("content", content).put("addtime", Db.now()).put("praised_by", new JSONArray()));
        c.msg = "发布成功";
        return new JSONObject().put("say_id", sid);
    }

    static Object praiseSay(Call c) throws JSONException {
        JSONObject s = Db.need("says", "say_id", c.str("say_id"), "内容不存在");
        boolean on = Db.toggle(s, "praised_by", c.uid);
        c.msg = on ? "点赞成功" : "取消赞成功";
        return new JSONObject().put("is_praise", on ? "1" : "0").put("praise_num", count(s, "praised_by"));
    }

    /** A vote topic before voting: its head and options. */
    static Object voteTopic(Call c) throws JSONException {
        JSONObject t = topic(c.str("vote_topic_id"), "vote");
        JSONArray options = new JSONArray();
        for (JSONObject o : options(t)) {
            options.put(pick(o, "option_id", "option_content"));
        }
        return topicHead(t).put("vote_options", options);
    }

    /** The user's vote, one option_id, once per topic. */
    static Object vote(Call c) throws JSONException {
        JSONObject t = topic(c.str("vote_topic_id"), "vote");
        String id = t.getString("id");
        if (CoreApi.voted(id, c.uid)) {
            throw new Fail("您已经投过票了");
        }
        String option = c.need("option_id", "请选择投票选项");
        boolean known = false;
        for (JSONObject o : options(t)) {
            known |= o.optString("option_id").equals(option);
        }
        if (!known) {
            throw new Fail("投票选项不存在");
        }
        Db.add("votes", new JSONObject().put("vote_topic_id", id).put("uid", c.uid).put("option_id", option)
                .put("addtime", Db.now()));
        c.msg = "投票成功";
        return new JSONObject().put("is_voted", "1");
    }

    /** Each option's share of the voters in percent, and whether the user chose it. */
    static Object voteResult(Call c) throws JSONException {
        JSONObject t = topic(c.str("vote_topic_id"), "vote");
        String id = t.getString("id");
        List<JSONObject> votes = where("votes", "vote_topic_id", id);
        int people = voters(id);
        JSONArray options = new JSONArray();
        for (JSONObject o : options(t)) {
            int n = 0;
            boolean mine = false;
            for (JSONObject v : votes) {
                if (v.optString("option_id").equals(o.optString("option_id"))) {
                    n++;
                    mine |= v.optString("uid").equals(c.uid);
                }
            }
            double p = people == 0 ? 0 : Math.round(n * 1000.0 / people) / 10.0;
            options.put(pick(o, "option_id", "option_content").put("option_checked", mine ? "1" : "0")
                    .put("percent", p == Math.floor(p) ? String.valueOf((long) p) : String.valueOf(p)));
        }
        return topicHead(t).put("comment_num", String.valueOf(where("vote_comments", "vote_topic_id", id).size()))
                .put("vote_options", options);
    }

    static Object voteComments(Call c) throws JSONException {
        String id = topic(c.str("vote_topic_id"), "vote").getString("id");
        JSONArray out = new JSONArray();
        for (JSONObject m : Db.page(newest(where("vote_comments", "vote_topic_id", id), "comment_id"), c)) {
            String to = m.optString("touserid", "0");
            out.put(pick(m, "addtime", "content").put("comment_id", m.optInt("comment_id"))
                    .put("u_userid", m.optString("uid")).put("u_nickname", Db.nickname(m.optString("uid")))
                    .put("touserid", to).put("tousername", "0".equals(to) ? "" : Db.nickname(to)));
        }
        return out;
    }

    /** A comment (comment_id "0") or a reply to one, addressed to its author. */
    static Object addVoteComment(Call c) throws JSONException {
        String id = topic(c.str("vote_topic_id"), "vote").getString("id");
        String content = c.need("content", "请输入评论内容");
        String reply = c.str("comment_id").isEmpty() ? "0" : c.str("comment_id");
        String to = "0";
        if (!"0".equals(reply)) {
            to = Db.need("vote_comments", "comment_id", reply, "评论不存在").optString("uid");
        }
        String cid = Db.nextId("vote_comments", "comment_id");
        Db.add("vote_comments", new JSONObject().put("comment_id", cid).put("vote_topic_id", id).put("uid", c.uid)
                .put("reply_id", reply).put("touserid", to).put("content", content).put("addtime", Db.now()));
        c.msg = "评论成功";
        return new JSONObject().put("comment_id", cid);
    }

    private static JSONObject topic(String id, String type) throws JSONException {
        JSONObject t = Db.find("topics", "id", id);
        if (t == null || !type.equals(t.optString("type"))) {
            throw new Fail("vote".equals(type) ? "投票话题不存在" : "话题不存在");
        }
        return t;
    }

    /** id, pic, title, subtitle and people_num: those who posted an opinion, or voted. */
    private static JSONObject topicHead(JSONObject t) throws JSONException {
        String id = t.getString("id");
        int n = "vote".equals(t.optString("type")) ? voters(id) : people("says", "say_topic_id", id);
        return pick(t, "id", "pic", "title", "subtitle").put("people_num", String.valueOf(n));
    }

    private static int voters(String topicId) throws JSONException {
        return people("votes", "vote_topic_id", topicId);
    }

    /** The number of distinct users among the rows of table whose key equals value. */
    private static int people(String table, String key, String value) throws JSONException {
        Set<String> uids = new LinkedHashSet<String>();
        for (JSONObject o : where(table, key, value)) {
            uids.add(o.optString("uid"));
        }
        return uids.size();
    }

    private static List<JSONObject> options(JSONObject t) {
        JSONArray a = t.optJSONArray("options");
        return a == null ? new ArrayList<JSONObject>() : Db.list(a);
    }

    // ---- shared

    /** The rows of table whose key equals value, in table order. */
    static List<JSONObject> where(String table, String key, String value) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject o : Db.rows(table)) {
            if (o.optString(key).equals(value)) {
                l.add(o);
            }
        }
        return l;
    }

    static List<JSONObject> mine(String table, String uid) throws JSONException {
        return where(table, "uid", uid);
    }

    /** The rows ordered by the numeric key, largest (newest) first. */
    static List<JSONObject> newest(List<JSONObject> l, final String key) {
        List<JSONObject> out = new ArrayList<JSONObject>(l);
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                return y.optInt(key) - x.optInt(key);
            }
        });
        return out;
    }

    /** A copy of the named fields, each as a string ("" when absent). */
    static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) {
            r.put(k, o.optString(k));
        }
        return r;
    }

    static JSONArray copy(JSONArray a) {
        JSONArray out = new JSONArray();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.put(a.optString(i));
        }
        return out;
    }

    static int count(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? 0 : a.length();
    }
}
