/*
 * Tests the course list screen in its modes. It covers all courses with sort tabs, paging, a
 * layout toggle, a category filter and a reload of the opened course. It covers the job,
 * collection, knowledge and case lists chosen by intent flags, and the home "newest" mode set
 * through static fields. It also covers an expired login, a failed page retried from the footer,
 * and the rank shown on a popular row. CourseRows reads the list's course models and titles. The
 * static fields of CourseActivity, such as needRefresh and isHomeNewCourse, outlive a single test
 * in the same JVM, so the @Before hook resets the starting tab before each test.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.model.CourseModel;
import com.torranor.banktl.viewholders.CourseHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.torranor.banktl.activity.CourseRows.rows;
import static com.torranor.banktl.activity.CourseRows.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CourseActivityTest extends AppTest {

    @Before
    public void tabStartsOnAllCourses() {
        CourseRows.courseTabAtStart();
    }

    private static ListView list(CourseActivity a) {
        return a.findViewById(R.id.load_more_listview);
    }

    private static String header(CourseActivity a) {
        // Child 0 of the list is the header holding the category name and the sort labels.
        return textOf(list(a).getChildAt(0));
    }

    @Test
    public void courseTabSortsPagesFiltersAndReloadsTheOpenedCourse() throws Exception {
        loginAs("10001", "123456");
        ActivityController<CourseActivity> c = Robolectric.buildActivity(CourseActivity.class, new Intent()).setup();
        CourseActivity a = c.get();
        ListView lv = list(a);
        // The first page holds 10 courses and the next page 1 more, for 11 in all.
        waitFor("the first page", () -> rows(lv).size() == 10);
        runFor(1500); // each refresh shows for a second at least
        assertTrue(header(a).startsWith("全部课程\n最新\n人气\n好评"));
        assertEquals("柜面业务差错防范", rows(lv).get(0).getTitle());
        lv.setSelection(lv.getCount() - 1);
        waitFor("the last page", () -> rows(lv).size() == 11);
        // A second scroll to the end finds nothing more and shows the end-of-list label.
        lv.setSelection(lv.getCount() - 1);
        runFor(100);
        assertTrue(textOf(lv).contains("暂无更多课程"));

        a.findViewById(R.id.tv_order_renqi).performClick();
        waitFor("popular first", () -> rows(lv).get(0).getTitle().equals("合规操作十条"));
        runFor(1500);
        a.findViewById(R.id.tv_order_haoping).performClick();
        waitFor("best rated first", () -> rows(lv).get(0).getTitle().equals("基金定投实务"));
        // This button switches the row layout, so afterwards the rows are no longer horizontal.
        a.findViewById(R.id.btn_h_v).performClick();
        assertFalse(rows(lv).get(0).isHorizontal());
        // Scrolls to the top so the row carrying the finished label is laid out.
        lv.setSelection(0);
        runFor(100);
        assertTrue(textOf(lv).contains("已学完"));

        runFor(1500);
        tap(a.findViewById(R.id.rl_btn_class));
        waitFor("the categories", () -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("个人金融"));
        ListView cats = ShadowDialog.getLatestDialog().findViewById(R.id.lv_curse_class);
        // Child 1 of the category dialog's list holds a group whose grid carries the personal
        // finance entry at index 0.
        GridView finance = cats.getChildAt(1).findViewById(R.id.gv_category_content);
        // A null view is passed; only the position is used to pick the category.
        finance.performItemClick(null, 0, 0);
        waitFor("personal finance", () -> titles(lv).equals("基金定投实务,个人理财产品入门,个人理财产品进阶,保险产品的销售要点"));
        assertTrue(header(a).startsWith("金融业务\n个人金融\n"));

        // Position 0 is the header, so position 2 is the row at index 1, course 1, opened with
        // "in" set.
        lv.performItemClick(null, 2, 0);
        Intent detail = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("in", false));
        // Course 1 is marked favorite on the server; cycling the lifecycle makes the screen reload
        // that row while the list keeps its 4 rows.
        CourseRows.act("favoriteAction", "1");
        c.pause().stop().restart().resume();
        waitFor("the row reloaded", () -> rows(lv).get(1).getIs_favorite() == 1);
        assertEquals("个人理财产品入门", rows(lv).get(1).getTitle());
        assertEquals(4, rows(lv).size());
    }

    private static CourseActivity open(String what, Intent extras) throws Exception {
        CourseActivity a = start(CourseActivity.class, extras);
        // In these modes the screen hides top1, as each open checks.
        waitFor(what, () -> rows(list(a)).size() > 0);
        runFor(1500); // the pull-down header slides back before the next screen starts
        assertEquals(View.GONE, a.findViewById(R.id.top1).getVisibility());
        return a;
    }

    @Test
    public void eachListModeAsksItsOwnEndpoint() throws Exception {
        loginAs("10001", "123456");
        // isGangwei with a typeid lists a job's courses; adding isSpecial makes it a collection;
        // isSpecial with isKnowLedge or isCase picks a knowledge category or a case type.
        CourseActivity job = open("a job's courses", new Intent().putExtra("isGangwei", true).putExtra("typeid", "122"));
        assertEquals("保险产品的销售要点,基金定投实务,个人理财产品进阶,个人理财产品入门,合规操作十条", titles(list(job)));
        assertTrue(header(job).startsWith("理财经理\n最新"));

        CourseActivity set = open("a collection", new Intent().putExtra("isGangwei", true)
                .putExtra("isSpecial", true).putExtra("typeid", "201"));
        assertEquals("保险产品的销售要点,基金定投实务,个人理财产品进阶,个人理财产品入门", titles(list(set)));
        // A collection's header shows only its name, with no sort labels.
        assertEquals("理财资讯\n", header(set));

        CourseActivity knowledge = open("a knowledge category", new Intent().putExtra("isSpecial", true)
                .putExtra("isKnowLedge", true).putExtra("typeid", "52"));
        assertEquals("员工行为守则", titles(list(knowledge)));
        assertEquals("知识库", ((TextView) knowledge.findViewById(R.id.tv_title_name)).getText().toString());

        CourseActivity cases = open("a case type", new Intent().putExtra("isSpecial", true)
                .putExtra("isCase", true).putExtra("typeid", "61"));
        assertEquals("代发工资营销案例,大额存单营销案例", titles(list(cases)));
        assertEquals("高新支行 赵磊", rows(list(cases)).get(0).getCase_people());
        assertEquals("案例库", ((TextView) cases.findViewById(R.id.tv_title_name)).getText().toString());
        assertTrue(textOf(list(cases)).startsWith("营销案例\n"));
        // Case lists end with their own no-more label.
        assertTrue(textOf(list(cases)).endsWith("暂无更多案例\n"));
    }

    /** slips.md 4: Home's "more" shows all courses newest first; the course opened from it comes back as itself. */
    @Test
    public void homeNewestModeForgetsTheLastCategory() throws Exception {
        loginAs("10001", "123456");
        // The first load starts in a category, as the wait for its four rows confirms.
        CourseActivity.setNeedR(true, "11");
        ActivityController<CourseActivity> c = Robolectric.buildActivity(CourseActivity.class, new Intent()).setup();
        ListView lv = list(c.get());
        waitFor("personal finance", () -> rows(lv).size() == 4);
        runFor(1500);
        // Setting the static flags and pausing and resuming makes the screen reload all courses,
        // ten of them.
        CourseActivity.needRefresh = true;
        CourseActivity.isHomeNewCourse = true;
        c.pause().resume();
        waitFor("all courses", () -> rows(lv).size() == 10);
        // Position 3 is the row at index 2, course 9.
        lv.performItemClick(null, 3, 0);
        assertEquals("9", nextStarted().getStringExtra("id"));
        // On return the opened course is still at index 2.
        c.pause().stop().restart().resume();
        runFor(1500);
        assertEquals("银行职场礼仪", rows(lv).get(2).getTitle());
        // Sorting by newest still shows ten rows and the all-courses header, so the earlier
        // category is not applied again.
        c.get().findViewById(R.id.tv_order_zuixin).performClick();
        runFor(3000);
        assertEquals(10, rows(lv).size());
        assertTrue(header(c.get()).startsWith("全部课程\n"));
    }

    @Test
    public void anExpiredLoginOpensTheLogin() throws Exception {
        // Without a login the screen opens the login and its list stays empty.
        CourseActivity a = start(CourseActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(rows(list(a)).isEmpty());
    }

    @Test
    public void aFailedPageIsTriedAgainFromTheFooterWhichOpensNoCourse() throws Exception {
        loginAs("10001", "123456");
        CourseActivity a = start(CourseActivity.class, new Intent());
        ListView lv = list(a);
        waitFor("the first page", () -> rows(lv).size() == 10);
        runFor(1500);
        StubServer.down = true;
        // The next page is asked for while the server is down, and after a second the footer
        // offers a retry.
        lv.setSelection(lv.getCount() - 1);
        runFor(1000);
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("加载出错!点击重试\n", textOf(footer));
        StubServer.down = false;
        // Clicking the footer retries the page and brings in the 11th course.
        footer.performClick();
        waitFor("the last page", () -> rows(lv).size() == 11);
        // An item click at the footer's position starts no course screen.
        lv.performItemClick(footer, lv.getCount() - 1, 0);
        assertNull(nextStarted());
    }

    @Test
    public void aPopularRowShowsItsRank() {
        CourseHolder holder = new CourseHolder();
        View row = holder.createView(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        CourseModel course = new CourseModel();
        course.setUiIsRenqi(true);
        // The row at index 2 in popular mode shows rank 3, its index plus one.
        holder.showData(2, course);
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_rank)).getText().toString());
    }
}
