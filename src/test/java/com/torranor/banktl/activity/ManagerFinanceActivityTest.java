/*
 * Tests the collection list opened with a category id. It covers paging by scrolling to the
 * footer, pulling back to the first page, tapping a row to open its courses, being sent to the
 * login with no token, and recovering from failed loads. Failures are made by setting
 * StubServer.down before a request and clearing it before the retry.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.widget.ListView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ManagerFinanceActivityTest extends AppTest {

    @Test
    public void collectionsPageToTheEndAndOneOpensItsCourses() throws Exception {
        loginAs("10001", "123456");
        ManagerFinanceActivity a = start(ManagerFinanceActivity.class, new Intent().putExtra("categoryId", "201"));
        ListView list = a.findViewById(R.id.lv_college_announcement);
        // The adapter count includes the header and the footer, so 12 means ten data rows.
        waitFor("ten collections between the list's header and footer", () -> list.getAdapter().getCount() == 12);
        // Selecting position 11, the footer, brings it into view and starts the next page, which
        // adds one row for 13.
        list.setSelection(11);
        waitFor("the last page", () -> list.getAdapter().getCount() == 13);
        runFor(1000);
        // Selecting the footer again after the last page must not load more: the count stays 13
        // and the end-of-data text is shown.
        list.setSelection(12);
        runFor(1000);
        assertEquals(13, list.getAdapter().getCount());
        assertTrue(textOf(a.getWindow().getDecorView()).contains("暂无更多数据"));

        list.setSelection(0);
        runFor(100);
        Finger.pull(a.findViewById(R.id.lv_college_ptr_frame));
        // The refresh replaces the rows with the first page, so the count drops back to 12 and the
        // end-of-data text goes away.
        waitFor("the first page again", () -> list.getAdapter().getCount() == 12);
        assertFalse(textOf(a.getWindow().getDecorView()).contains("暂无更多数据"));
        // Position 1 is the first data row after the header.
        Finger.tapItem(list, 1);
        Intent i = nextStarted();
        assertEquals(CourseActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isSpecial", false) && i.getBooleanExtra("isManagerFinance", false));
        assertFalse(i.getBooleanExtra("isGangwei", true));
        // The typeid differs from the category id passed in, so it comes from the tapped row's
        // data.
        assertEquals("202", i.getStringExtra("typeid"));
    }

    @Test
    public void withoutALoginTheCollectionsOpenTheLogin() throws Exception {
        start(ManagerFinanceActivity.class, new Intent().putExtra("categoryId", "201"));
        // The one-element array lets the lambda keep the intent it polled, since the login opens
        // only after a later step.
        Intent[] got = new Intent[1];
        waitFor("the login", () -> (got[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), got[0].getComponent().getClassName());
    }

    @Test
    public void aFailedRefreshOrPageStopsLoadingAndThePageIsRetriedOnATap() throws Exception {
        loginAs("10001", "123456");
        // The server is down before the screen starts, so its first automatic refresh fails.
        StubServer.down = true;
        ManagerFinanceActivity a = start(ManagerFinanceActivity.class, new Intent().putExtra("categoryId", "201"));
        PtrFrameLayout frame = a.findViewById(R.id.lv_college_ptr_frame);
        ListView list = a.findViewById(R.id.lv_college_announcement);
        // Waiting for the refresh to start and then to stop avoids passing on a "not refreshing"
        // state seen before the refresh had begun.
        waitFor("the refresh", frame::isRefreshing);
        waitFor("the failed refresh to end", () -> !frame.isRefreshing());
        runFor(1000);
        StubServer.down = false;
        Finger.pull(frame);
        waitFor("the first page", () -> list.getAdapter().getCount() == 12);
        runFor(1000);
        StubServer.down = true;
        // With the server down, bringing the footer into view makes the page request fail and the
        // footer shows its retry text.
        list.setSelection(11);
        waitFor("the failed page", () -> textOf(list).contains("加载出错!点击重试"));
        StubServer.down = false;
        list.getChildAt(list.getChildCount() - 1).performClick(); // the footer
        waitFor("the last page", () -> list.getAdapter().getCount() == 13);
    }
}
