/*
 * Checks the study history screen: records grouped under year and month headings, paging down to
 * the oldest record, and recovery from failed loads. The helper waits for an exact row count with
 * no refresh running. Two tests first open eight more course details through the server, so the
 * history holds 12 records instead of 4 and spills onto a second page. The last test switches
 * StubServer.down on and off to fail the first load and then one page.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyUserStudyHistoryActivityTest extends ScreenBase {

    /**
     * Counting rows alone could catch the list in the middle of a refresh, hence the second
     * condition. The 1500 ms run lets the footer and the rows settle before they are read.
     */
    private static ListView history(MyUserStudyHistoryActivity a, int n) throws Exception {
        ListView lv = a.findViewById(R.id.lv_study_history);
        PtrFrameLayout frame = a.findViewById(R.id.lv_study_history_ptr_frame);
        waitFor("the history", () -> rows(lv) == n && !frame.isRefreshing());
        runFor(1500);
        return lv;
    }

    @Test
    public void historyIsGroupedByYearAndMonthAndOpensTheCourse() throws Exception {
        loginAs("10001", "123456");
        ListView lv = history(open(MyUserStudyHistoryActivity.class, new Intent()).get(), 4);
        // Year and month headings sit inside the row of the first record under them, so four
        // records make four rows. The footer's no-more-data text is stripped, so that only the
        // records are compared.
        assertEquals("2024\n6月\n基金定投实务\n个人理财产品入门\n5月\n合规操作十条\n2023\n12月\n开始学习\n员工行为守则\n",
                textOf(lv).replace("暂无更多数据\n", ""));
        // Row 2 is the May record, and it opens course "6" with "in" true.
        tapRow(lv, 2);
        Intent detail = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("in", false));
    }

    /** Pages follow until the oldest record (floor 1); the second page carries on the first one's year. */
    @Test
    public void historyPagesOnUntilItsStart() throws Exception {
        loginAs("10001", "123456");
        Object token = SP.getParam(org.robolectric.RuntimeEnvironment.getApplication(), "user_token", "");
        // Each detail opened adds one record, so 4 + 8 = 12 rows are expected below.
        for (String id : new String[] {"2", "4", "5", "7", "8", "9", "10", "11"}) {
            post("Kecheng/getDetailAction", "token=" + token + "&id=" + id);
        }
        ListView lv = history(open(MyUserStudyHistoryActivity.class, new Intent()).get(), 12);
        // The first page holds rows 0 to 9. Row 10 starts the second page with a month heading
        // only, because it is still in the year of page one. Row 11 starts 2023 and gets both
        // headings.
        assertEquals("个人理财产品入门\n", textOf(row(lv, 9)));
        assertEquals("5月\n合规操作十条\n", textOf(row(lv, 10)));
        assertEquals("2023\n12月\n开始学习\n员工行为守则\n", textOf(row(lv, 11)));
    }

    /** An unreachable server ends the refresh, and a page that failed is asked for again by a tap on the footer. */
    @Test
    public void anUnreachableServerEndsTheRefreshAndAFailedPageComesWhenTheFooterIsTapped() throws Exception {
        loginAs("10001", "123456");
        Object token = SP.getParam(org.robolectric.RuntimeEnvironment.getApplication(), "user_token", "");
        for (String id : new String[] {"2", "4", "5", "7", "8", "9", "10", "11"}) {
            post("Kecheng/getDetailAction", "token=" + token + "&id=" + id);
        }
        // The server is down before the screen opens, so the very first load fails and must still
        // close its refresh.
        StubServer.down = true;
        MyUserStudyHistoryActivity a = open(MyUserStudyHistoryActivity.class, new Intent()).get();
        ListView lv = a.findViewById(R.id.lv_study_history);
        PtrFrameLayout frame = a.findViewById(R.id.lv_study_history_ptr_frame);
        waitFor("the refresh", frame::isRefreshing);
        waitFor("the refresh to end", () -> !frame.isRefreshing());
        settle();

        StubServer.down = false;
        // With the server back, the reload fills the first page of 10 rows.
        frame.autoRefresh();
        waitFor("the first page", () -> rows(lv) == 10);
        // Going down again right after the first page makes the following page request fail. The
        // test waits to see that failure before tapping the footer to ask again.
        StubServer.down = true;
        View footer = footer(lv);
        waitFor("the next page", () -> footer.getVisibility() == View.VISIBLE);
        waitFor("its failure", () -> failed(lv));
        StubServer.down = false;
        tap(footer);
        waitFor("the second page", () -> rows(lv) == 12);
    }
}
