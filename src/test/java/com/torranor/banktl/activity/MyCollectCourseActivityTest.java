/*
 * Tests the favourite-courses list of the logged-in user: the rows it renders, opening a course's
 * detail from a row, a failed page requested again by tapping the footer, and the redirect to the
 * login when there is no login, with the list loading on return. The open, rows, row, tapRow,
 * footer, failed, settle and post helpers come from ScreenBase, and StubServer.down makes requests
 * fail while set.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import in.srain.cube.views.ptr.PtrFrameLayout;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class MyCollectCourseActivityTest extends ScreenBase {

    @Test
    public void favouritesShowTheCollectedCoursesAndOpenTheirDetail() throws Exception {
        loginAs("10001", "123456");
        MyCollectCourseActivity a = open(MyCollectCourseActivity.class, new Intent()).get();
        ListView lv = a.findViewById(R.id.lv_collect_course);
        PtrFrameLayout frame = a.findViewById(R.id.lv_collect_course_ptr_frame);
        // Waiting for the refresh to end as well as for two rows keeps the text checks from racing
        // a refresh that is still running.
        waitFor("the favourites", () -> rows(lv) == 2 && !frame.isRefreshing());
        assertEquals("基金定投实务\n图文\n个人金融\n未学完\n4.8\n1\n12\n150\n", textOf(row(lv, 0)));
        assertEquals("合规操作十条\nH5\n合规操作\n已学完\n4.7\n3\n60\n410\n", textOf(row(lv, 1)));
        // The rating bar is compared within 0.25 of the 4.7 shown as text in the same row.
        assertEquals(4.7f, ((MaterialRatingBar) row(lv, 1).findViewById(R.id.tv_user_collect_course_ratingbar))
                .getRating(), 0.25f);
        tapRow(lv, 1);
        Intent detail = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 opens course id 6, so the id is taken from the row's data, not from its position.
        assertEquals("6", detail.getStringExtra("id"));
    }

    /** An unreachable server ends the refresh, and a page that failed is asked for again by a tap on the footer. */
    @Test
    public void anUnreachableServerEndsTheRefreshAndAFailedPageComesWhenTheFooterIsTapped() throws Exception {
        loginAs("10001", "123456");
        Object token = SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "");
        // Nine more favourites on top of the two seen in the first test make eleven, so the list
        // has a full first page of ten and a second page of one.
        for (String id : new String[] {"1", "2", "4", "5", "7", "8", "9", "10", "11"}) {
            post("Kecheng/favoriteAction", "token=" + token + "&id=" + id);
        }
        // Going down before the screen opens makes its first refresh fail.
        StubServer.down = true;
        MyCollectCourseActivity a = open(MyCollectCourseActivity.class, new Intent()).get();
        ListView lv = a.findViewById(R.id.lv_collect_course);
        PtrFrameLayout frame = a.findViewById(R.id.lv_collect_course_ptr_frame);
        waitFor("the refresh", frame::isRefreshing);
        waitFor("the refresh to end", () -> !frame.isRefreshing());
        settle();

        StubServer.down = false;
        // autoRefresh starts the refresh from code, with no pull gesture.
        frame.autoRefresh();
        waitFor("the first page", () -> rows(lv) == 10);
        // The server goes down once the first page is in, so only the second-page request fails.
        StubServer.down = true;
        View footer = footer(lv);
        // The footer becoming visible marks that the next-page request has started.
        waitFor("the next page", () -> footer.getVisibility() == View.VISIBLE);
        waitFor("its failure", () -> failed(lv));
        StubServer.down = false;
        tap(footer);
        waitFor("the second page", () -> rows(lv) == 11);
    }

    /** "30000" opens the login, and the list loads when the person comes back logged in. */
    @Test
    public void anExpiredLoginOpensTheLoginAndTheListLoadsOnReturn() throws Exception {
        // The controller is kept so the screen can be taken through the lifecycle steps of leaving
        // it and coming back.
        ActivityController<MyCollectCourseActivity> c = open(MyCollectCourseActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        loginAs("10001", "123456");
        runFor(1500);
        // This sequence is what the screen sees on returning from the login, and the list must
        // load on the way back.
        c.pause().stop().restart().start().resume();
        ListView lv = c.get().findViewById(R.id.lv_collect_course);
        waitFor("the favourites", () -> rows(lv) == 2);
    }
}
