/*
 * Robolectric tests of the circle's personal hub and the screens it opens: my questions, my
 * answers, the replies to an answer, and the likes and replies received.
 * endsFailedLoadsAndRetriesThePage is a shared sequence, also called from CircleActivityTest, that
 * expects StubServer.down to be set before the screen opens and leaves it cleared. The hub's
 * unread marks are checked across visits: a screen is opened through its tap's Intent, and the
 * hub's lifecycle is then run through pause, stop, restart and resume so that it reloads the
 * marks.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.banktl.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CircleAnswerAndQuestionActivityTest extends QaBase {

    /**
     * Takes the next started Intent, fails unless it names the expected class, and returns it so
     * that the test can start that screen.
     */
    private static Intent opened(Class<?> expected) {
        Intent i = nextStarted();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * A list screen opened while the server is unreachable: its refresh ends; then its first page comes, the next
     * fails and ends with the footer's retry, whose tap brings that page.
     */
    static void endsFailedLoadsAndRetriesThePage(Activity a, int ptr, ListView lv, int first, int all) throws Exception {
        PtrFrameLayout frame = a.findViewById(ptr);
        // The screen starts its refresh while the server is down; the second wait proves that the
        // failure ended the refresh rather than leaving it spinning.
        waitFor("the refresh", frame::isRefreshing);
        waitFor("the failed refresh to end", () -> !frame.isRefreshing());
        runFor(1000);
        StubServer.down = false;
        // A manual refresh with the server up brings the first page of first rows.
        frame.autoRefresh(false);
        waitFor("the first page", () -> rows(lv) == first);
        // The server is taken down again just before scrolling to the end, so the load of the next
        // page fails.
        StubServer.down = true;
        lv.setSelection(lv.getCount() - 1);
        waitFor("the failed page", () -> textOf(lv).contains("加载出错!点击重试"));
        StubServer.down = false;
        // The retry text sits in the last visible child, the footer; tapping it with the server up
        // must bring the rows up to all.
        tap(lv.getChildAt(lv.getChildCount() - 1));
        waitFor("that page", () -> rows(lv) == all);
    }

    @Test
    public void myQuestionsAndAnswersEndAFailedLoadAndAskThatPageAgain() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten new questions plus the user's 1 seeded question make 11, so the first page holds
            // 10 and the retried page holds 1.
            as("10001", "123456", "Question/addQuestionAction", "title", "问题" + i, "content", "内容" + i);
        }
        for (int i = 0; i < 9; i++) {
            // Nine new answers plus the user's 2 seeded answers make 11, with the same split of 10
            // and 1.
            as("10001", "123456", "Question/addAnswerAction", "question_id", "1", "content", "回答" + i);
        }
        StubServer.down = true;
        CircleMyQuestionsActivity q = open(CircleMyQuestionsActivity.class, new Intent()).get();
        endsFailedLoadsAndRetriesThePage(q, R.id.lv_circle_my_question_ptr_frame,
                q.findViewById(R.id.lv_circle_my_question), 10, 11);
        // The helper left the server up, so it goes down again before the second screen opens.
        StubServer.down = true;
        CircleMyAnswerActivity a = open(CircleMyAnswerActivity.class, new Intent()).get();
        endsFailedLoadsAndRetriesThePage(a, R.id.lv_circle_my_answer_ptr_frame,
                a.findViewById(R.id.lv_circle_my_answer), 10, 11);
    }

    @Test
    public void withoutALoginTheLikesAndRepliesOpenTheLoginAndLoadOnReturn() throws Exception {
        ActivityController<CircleMyPraiseAndCommentActivity> c = open(CircleMyPraiseAndCommentActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // Lets the login screen's time pass; then the lifecycle pass replays the return that
        // should start the load.
        runFor(2500);
        loginAs("10001", "123456");
        c.pause().stop().restart().resume();
        RecyclerView rv = c.get().findViewById(R.id.recycler);
        waitFor("likes and replies", () -> textOf(rv).contains("这个对比的方法好。"));
    }

    @Test
    public void myQuestionsAnswersAndTheLikesAndRepliesIGotClearTheirMarksOnceSeen() throws Exception {
        loginAs("10001", "123456");
        ActivityController<CircleAnswerAndQuestionActivity> c =
                Robolectric.buildActivity(CircleAnswerAndQuestionActivity.class).setup();
        CircleAnswerAndQuestionActivity hub = c.get();
        View answersDot = hub.findViewById(R.id.iv_circle_answer_notice_remind);
        View praiseDot = hub.findViewById(R.id.iv_circle_getPraiseAndComment_notice_remind);
        TextView newAnswers = hub.findViewById(R.id.tv_circle_my_question_number);
        // All three marks must show before any visit: the new-answer count, the answers dot and
        // the dot for likes and replies.
        waitFor("the marks", () -> newAnswers.isShown() && answersDot.isShown() && praiseDot.isShown());
        assertEquals("1", newAnswers.getText().toString());

        tap(hub.findViewById(R.id.ll_circle_my_questions));
        // settleAndStart builds the screen from the Intent the hub's tap started, so the real
        // extras reach it.
        CircleMyQuestionsActivity mine = settleAndStart(CircleMyQuestionsActivity.class, opened(CircleMyQuestionsActivity.class));
        ListView questions = mine.findViewById(R.id.lv_circle_my_question);
        waitFor("my questions", () -> rows(questions) == 1);
        assertTrue(textOf(row(questions, 0)).startsWith("新核心系统开户流程哪里能看到？\n切换后开户界面变了，想找一份操作指引。"));
        assertTrue(textOf(row(questions, 0)).endsWith("1条回答\n1\n"));
        // Tapping the comment count rather than the row opens the detail with isComment set.
        tap(row(questions, 0).findViewById(R.id.tv_circle_my_question_item_commentNum));
        assertTrue(opened(CircleQuestionsDetailActivity.class).getBooleanExtra("isComment", false));
        tapRow(questions, 0);
        CircleQuestionsDetailActivity detail = settleAndStart(CircleQuestionsDetailActivity.class, opened(CircleQuestionsDetailActivity.class));
        ListView answers = detail.findViewById(R.id.lv_circle_my_question_detail);
        waitFor("its answer", () -> rows(answers) == 1);

        tap(hub.findViewById(R.id.ll_circle_my_answer));
        CircleMyAnswerActivity myAnswers = settleAndStart(CircleMyAnswerActivity.class, opened(CircleMyAnswerActivity.class));
        ListView lv = myAnswers.findViewById(R.id.lv_circle_my_answer);
        waitFor("my answers", () -> rows(lv) == 2);
        assertTrue(textOf(row(lv, 0)).contains("如何准备内部竞聘？"));
        assertTrue(textOf(row(lv, 1)).contains("理财产品风险等级怎么向客户解释？\n我一般拿存款和基金做对比，客户更容易理解。"));
        // The second answer shows 1 like and 1 reply, and its own reminder dot marks the unseen
        // reply.
        assertTrue(textOf(row(lv, 1)).endsWith("1赞\n1条回复\n"));
        assertTrue(row(lv, 1).findViewById(R.id.iv_circle_my_answer_item_remind).isShown());
        tapRow(lv, 1);
        assertEquals("1", opened(CircleQuestionsDetailActivity.class).getStringExtra("questionId"));
        // Tapping the reply count opens the reply list for that answer, which must load its 1
        // reply.
        tap(row(lv, 1).findViewById(R.id.tv_circle_my_answer_item_commentNum));
        CircleQuestionDetailCommentList replies = settleAndStart(CircleQuestionDetailCommentList.class, opened(CircleQuestionDetailCommentList.class));
        ListView rl = replies.findViewById(R.id.lv_question_detail_comment_list);
        waitFor("the replies", () -> rows(rl) == 1);

        runFor(2500);
        // Having seen my questions and my answers clears those two marks on return, while the dot
        // for likes and replies stays until its own screen is seen.
        c.pause().stop().restart().resume();
        waitFor("the seen marks gone", () -> !newAnswers.isShown() && !answersDot.isShown());
        assertTrue(praiseDot.isShown());

        tap(hub.findViewById(R.id.ll_circle_my_getPraiseAndComment));
        CircleMyPraiseAndCommentActivity got = settleAndStart(CircleMyPraiseAndCommentActivity.class,
                opened(CircleMyPraiseAndCommentActivity.class));
        RecyclerView rv = got.findViewById(R.id.recycler);
        waitFor("likes and replies", () -> textOf(rv).contains("这个对比的方法好。"));
        assertTrue(textOf(rv).contains("阿杰\n2024-06-11 09:00\n赞了你的回答：我一般拿存款和基金做对比，客户更容易理解。"));
        runFor(2500);
        // The same return after the likes and replies screen has been seen must clear the last
        // mark.
        c.pause().stop().restart().resume();
        waitFor("the last mark gone", () -> !praiseDot.isShown());
    }
}
