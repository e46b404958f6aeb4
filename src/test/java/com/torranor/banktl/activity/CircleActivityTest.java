/*
 * Robolectric tests of the circle tab's three lists (questions, columns and topics): what they
 * show, which screen each tap opens, and how they page and refetch. Other users' writes go to the
 * stub server through as, and rows are copied straight into the stub's Db data to make lists
 * longer than one page. A return from an opened screen is replayed by comeBack, which runs the
 * lifecycle through pause, stop, restart and resume. Failures come from toggling StubServer.down,
 * which each test clears again before it asserts the recovered pages.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torranor.banktl.R;
import com.torranor.banktl.model.Circle4QiQuestionAndAnswerM;
import com.torranor.banktl.model.CircleTopicM;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CircleActivityTest extends QaBase {

    /**
     * Adds the list's header count to i, so i counts data rows and not header views.
     */
    private static Circle4QiQuestionAndAnswerM question(ListView lv, int i) {
        return (Circle4QiQuestionAndAnswerM) lv.getItemAtPosition(lv.getHeaderViewsCount() + i);
    }

    /** Return from a screen the tab opened: the tab stops and starts again. */
    private static void comeBack(ActivityController<CircleActivity> c) throws Exception {
        // Lets 2.5 s of time pass before the lifecycle pass, so the work left from opening the
        // other screen has run when the tab resumes.
        runFor(2500);
        c.pause().stop().restart().resume();
    }

    @Test
    public void theTabShowsQuestionsColumnsAndTopicsAndRefetchesTheRowVisited() throws Exception {
        loginAs("10001", "123456");
        ActivityController<CircleActivity> c = Robolectric.buildActivity(CircleActivity.class).setup();
        CircleActivity a = c.get();
        ListView qa = a.findViewById(R.id.lv_circle_qa4qi);
        ListView columns = a.findViewById(R.id.lv_circle_column);
        ListView topics = a.findViewById(R.id.lv_circle_topic);
        // The feed holds 3 questions from the seed data; the other two lists only need to be
        // non-empty.
        waitFor("the three lists", () -> rows(qa) == 3 && rows(columns) > 0 && rows(topics) > 0);
        String feed = textOf(qa);
        // The question named first must come before the other, which checks the feed's order and
        // not just its contents.
        assertTrue(feed, feed.indexOf("如何准备内部竞聘？") < feed.indexOf("理财产品风险等级怎么向客户解释？"));
        assertTrue(textOf(columns).contains("如何做一次好的晨会分享"));
        assertTrue(textOf(topics).contains("远程银行会取代网点吗？"));
        // The red dot beside the avatar must show for this user, and the avatar must load as an
        // RGB_565 bitmap.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_circle_head_red).getVisibility());
        ImageView avatar = a.findViewById(R.id.civ_circle_head);
        waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getConfig() == Bitmap.Config.RGB_565);

        tap(a.findViewById(R.id.id_column_tv));
        // On the column tab the ask button is hidden; switching back to questions is needed before
        // tapping it.
        assertEquals(View.GONE, a.findViewById(R.id.tv_ask).getVisibility());
        tap(a.findViewById(R.id.id_qa_tv));
        tap(a.findViewById(R.id.tv_ask));
        assertEquals(CircleAskQuestionsInputTitleActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(a.findViewById(R.id.civ_circle_head));
        assertEquals(CircleAnswerAndQuestionActivity.class.getName(), nextStarted().getComponent().getClassName());
        int say = 0;
        // Reads topics from position 1 up until the wanted title, so say ends as that topic's
        // index, which tapRow then taps.
        while (!"远程银行会取代网点吗？".equals(((CircleTopicM) topics.getItemAtPosition(say + 1)).getTitle())) {
            say++;
        }
        tapRow(topics, say);
        Intent topic = nextStarted();
        assertEquals(CircleTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", topic.getStringExtra("id"));

        tapRow(qa, 1);
        Intent detail = nextStarted();
        assertEquals(CircleQuestionsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("questionId"));
        assertTrue(detail.getBooleanExtra("isInApp", false));
        // Before the visit the second question has 1 comment; another user's answer makes it 2 on
        // the server.
        assertEquals("1", question(qa, 1).getCommentNum());
        as("10003", "pass03", "Question/addAnswerAction", "question_id", "2", "content", "在学习平台搜“开户”");
        comeBack(c);
        // Only the visited row is refetched; the feed must keep its 3 rows, not gain or lose any.
        waitFor("the visited row again", () -> "2".equals(question(qa, 1).getCommentNum()));
        assertEquals(3, rows(qa));
        assertTrue(textOf(row(qa, 1)).contains("2"));
    }

    @Test
    public void listsLoadTheirNextPageAlsoAfterARowWasVisited() throws Exception {
        Class<?> db = Class.forName("stubserver.Db");
        Field data = db.getDeclaredField("data");
        data.setAccessible(true);
        int total;
        // Holds the Db class's lock while copying rows into the shared data; total is read inside
        // that lock, so it matches what was added.
        synchronized (db) {
            JSONArray all = ((JSONObject) data.get(null)).getJSONArray("columns");
            for (int i = 0; i < 9; i++) {
                // Nine copies of column 1 get ids 100 to 108, so the column list runs past one
                // page of ten.
                all.put(new JSONObject(all.getJSONObject(1).toString()).put("id", "" + (100 + i)).put("title", "专栏" + i));
            }
            total = all.length();
        }
        // Ten new questions plus the 3 already there make 13: a first page of ten, newest first,
        // then a second page of three.
        for (int i = 0; i < 10; i++) {
            as("10002", "abc123", "Question/addQuestionAction", "title", "问题" + i, "content", "内容" + i);
        }
        loginAs("10001", "123456");
        ActivityController<CircleActivity> c = Robolectric.buildActivity(CircleActivity.class).setup();
        ListView qa = c.get().findViewById(R.id.lv_circle_qa4qi);
        ListView columns = c.get().findViewById(R.id.lv_circle_column);
        waitFor("first pages", () -> rows(qa) == 10 && rows(columns) == 10);
        assertEquals("问题9", question(qa, 0).getTitle());

        qa.setSelection(qa.getCount() - 1);
        waitFor("the second page of questions", () -> rows(qa) == 13);
        // Index 12 is the last of the 13, the oldest of the seeded questions.
        assertEquals("理财产品风险等级怎么向客户解释？", question(qa, 12).getTitle());

        tapRow(columns, 0);
        assertEquals(ColumnDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        comeBack(c);
        // After a row visit and a return, the list must still page; this waits for the refetch to
        // settle before it scrolls.
        runFor(1000);
        columns.setSelection(columns.getCount() - 1);
        waitFor("the second page of columns", () -> rows(columns) == total);
        assertTrue(textOf(columns).contains("写给新员工的一封信"));
    }

    /** Adds n copies of the table's second row, with new ids, to the stand-in's data; gives the table's size. */
    private static int copies(String table, int n) throws Exception {
        Class<?> db = Class.forName("stubserver.Db");
        Field data = db.getDeclaredField("data");
        data.setAccessible(true);
        synchronized (db) {
            JSONArray all = ((JSONObject) data.get(null)).getJSONArray(table);
            for (int i = 0; i < n; i++) {
                all.put(new JSONObject(all.getJSONObject(1).toString()).put("id", "" + (100 + i)).put("title", table + i));
            }
            // Returns the table's length after the copies, which is what a fully paged list must
            // reach.
            return all.length();
        }
    }

    /** Whether the list's load-more footer shows (while a page loads). */
    private static boolean loading(ListView lv) {
        // Reads the footer's visibility, so a false result covers both idle and failed.
        return footer(lv).getVisibility() == View.VISIBLE;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // ten rows fill the screen: a list loads more only once scrolled to its end
    public void aFailedRefreshOrLoadMoreOfColumnsAndTopicsEndsAndATapOnTheFooterGetsTheMissedPage() throws Exception {
        // Columns reach 3 plus 9 copies' worth and topics gain 7, so each list needs a second page
        // after its first 10.
        int columnCount = copies("columns", 9);
        int topicCount = copies("topics", 7);
        loginAs("10001", "123456");
        CircleActivity a = Robolectric.buildActivity(CircleActivity.class).setup().get();
        ListView columns = a.findViewById(R.id.lv_circle_column);
        ListView topics = a.findViewById(R.id.lv_circle_topic);
        PtrFrameLayout columnPtr = a.findViewById(R.id.lv_column_qa4qi_ptr_frame);
        PtrFrameLayout topicPtr = a.findViewById(R.id.lv_topic_ptr_frame);
        waitFor("first pages", () -> rows(columns) == 10 && rows(topics) == 10);
        // Lets the first loads settle before the server goes down, so the refreshes below start
        // from an idle list.
        runFor(2500);

        StubServer.down = true;
        columnPtr.autoRefresh(false);
        topicPtr.autoRefresh(false);
        // Waiting first for isRefreshing to turn true and then for it to turn false proves that a
        // refresh began and that its failure ended it.
        waitFor("the refreshes", () -> columnPtr.isRefreshing() && topicPtr.isRefreshing());
        waitFor("the failed refreshes to end", () -> !columnPtr.isRefreshing() && !topicPtr.isRefreshing());
        columns.setSelection(columns.getCount() - 1);
        topics.setSelection(topics.getCount() - 1);
        waitFor("the loads", () -> loading(columns) && loading(topics));
        // failed reports the footer's error state; the retry tap below depends on it.
        waitFor("the failed loads to end", () -> failed(columns) && failed(topics));

        StubServer.down = false;
        // Each footer is tapped with the server up, and each must fetch its own missed page, not
        // restart from page one.
        tap(footer(columns));
        tap(footer(topics));
        waitFor("the second pages", () -> rows(columns) == columnCount && rows(topics) == topicCount);
    }

    @Test
    public void withoutALoginTheTabOpensTheLoginAndLoadsOnReturn() throws Exception {
        ActivityController<CircleActivity> c = Robolectric.buildActivity(CircleActivity.class).setup();
        ListView qa = c.get().findViewById(R.id.lv_circle_qa4qi);
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // Without a session the feed stays empty while the login is open.
        assertEquals(0, rows(qa));
        runFor(2000);
        loginAs("10001", "123456");
        // After the login, the resume that a return fires must start the feed's load.
        comeBack(c);
        waitFor("the feed", () -> rows(qa) == 3);
    }

    @Test
    public void theFeedEndsAFailedLoadAndAsksThatPageAgain() throws Exception {
        for (int i = 0; i < 10; i++) {
            as("10002", "abc123", "Question/addQuestionAction", "title", "问题" + i, "content", "内容" + i);
        }
        StubServer.down = true;
        CircleActivity a = open(CircleActivity.class, new Intent()).get();
        // The 10 new questions plus the 3 seeded ones give a first page of 10 and 13 rows once the
        // retried page arrives.
        CircleAnswerAndQuestionActivityTest.endsFailedLoadsAndRetriesThePage(a, R.id.lv_circle_qa4qi_ptr_frame,
                a.findViewById(R.id.lv_circle_qa4qi), 10, 13);
    }
}
