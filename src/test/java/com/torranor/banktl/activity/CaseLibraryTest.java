/*
 * Robolectric tests that log in, open the case library screens and check what they show and which
 * screen each tap starts, with data from the stub server. Most tests wait for the asynchronous
 * loads with waitFor and then let time run with runFor before they read child views. Tests share
 * two pieces of state: the StubServer.down flag, which each test that sets it clears again, and
 * the stub's static Db data, which sevenMoreCases grows under a lock on the Db class. The paging
 * tests add cases so that one page of ten is followed by a page of one.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.adpter.CourseListAdapter;
import com.torranor.banktl.model.CourseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static com.torranor.banktl.activity.CourseRows.rows;
import static com.torranor.banktl.activity.CourseRows.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The case library: its home, the ranked cases and the contributors' ranking. */
public class CaseLibraryTest extends AppTest {

    @Before
    public void courseListsStartPlain() {
        // This runs before every test, so each test starts from whatever courseTabAtStart sets for
        // the course lists.
        CourseRows.courseTabAtStart();
    }

    /**
     * Reads the adapter's items by index up to getAdapterItemCount rather than the recycler's
     * children, so rows scrolled out of view still count.
     */
    private static List<CourseModel> cases(RecyclerView rv) {
        CourseListAdapter adapter = (CourseListAdapter) rv.getAdapter();
        List<CourseModel> l = new ArrayList<>();
        for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
            l.add(adapter.getItem(i));
        }
        return l;
    }

    /**
     * Only the Intent that the tap fired comes back; the screen it names is not built unless a
     * test passes the Intent to start.
     */
    private static Intent clicked(View v) {
        v.performClick();
        return nextStarted();
    }

    @Test
    public void caseHomeShowsLeadersStripsTypesAndLatestCases() throws Exception {
        loginAs("10001", "123456");
        CaseIndexActivity a = start(CaseIndexActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.recycler);
        waitFor("the latest cases", () -> cases(rv).size() == 4);
        // Lets time run on after the data arrives, so the rows bound from it are laid out before
        // getChildAt and textOf read them.
        runFor(500);
        assertEquals("代发工资营销案例,电信诈骗拦截案例,老年客户服务案例,大额存单营销案例", titles(cases(rv)));
        // The home's first child holds the leaders, the excellent strip, the popular strip and the
        // type names, so one text dump serves four assertions.
        String head = textOf(rv.getChildAt(0));
        assertTrue(head, head.contains("城东支行 张敏\n50%\n城西支行 刘洋\n25%\n高新支行 赵磊\n25%\n"));
        assertTrue(head, head.contains("优秀案例\n更多 >\n电信诈骗拦截案例\n大额存单营销案例\n老年客户服务案例\n"));
        assertTrue(head, head.contains("1\n电信诈骗拦截案例\n2\n大额存单营销案例\n"));
        assertTrue(head, head.contains("营销案例\n服务案例\n风控案例\n"));

        RecyclerView types = a.findViewById(R.id.rv_type);
        // The second type tile must open CourseActivity for type 62, with both the isSpecial and
        // isCase flags set.
        Intent type = clicked(types.getChildAt(1));
        assertEquals(CourseActivity.class.getName(), type.getComponent().getClassName());
        assertEquals("62", type.getStringExtra("typeid"));
        assertTrue(type.getBooleanExtra("isSpecial", false) && type.getBooleanExtra("isCase", false));
        Intent popular = clicked(((RecyclerView) a.findViewById(R.id.rv_popularity_case)).getChildAt(0));
        assertEquals("14", popular.getStringExtra("id"));
        assertEquals(CasePopActivity.class.getName(), clicked(a.findViewById(R.id.ll_more_case_pop)).getComponent()
                .getClassName());
        assertEquals(CaseContributionRankActivity.class.getName(),
                clicked(a.findViewById(R.id.ll_more_case_people_rank)).getComponent().getClassName());
        assertTrue(clicked(a.findViewById(R.id.rl_btn_search)).getBooleanExtra("isCase", false));
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view, so
        // the row is scrolled in and given time before it is clicked.
        rv.scrollToPosition(1);
        runFor(100);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent row = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("15", row.getStringExtra("id"));
        assertTrue(row.getBooleanExtra("in", false));

        Intent best = clicked(a.findViewById(R.id.ll_more_case_exc));
        // The Intent from "more excellent" is started here, so the list it opens is checked with
        // its real extras.
        CourseActivity bestList = start(CourseActivity.class, best);
        ListView lv = bestList.findViewById(R.id.load_more_listview);
        waitFor("the excellent cases", () -> rows(lv).size() == 4);
        assertEquals("电信诈骗拦截案例", rows(lv).get(0).getTitle());
        // The list's first child is its heading, which names the list it was opened for.
        assertEquals("优秀案例\n", textOf(lv.getChildAt(0)));
    }

    /** slips.md 3: "latest cases" lists the newest case first, under its own title. */
    @Test
    public void latestCasesAreTheNewest() throws Exception {
        loginAs("10001", "123456");
        CaseIndexActivity a = start(CaseIndexActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.recycler);
        waitFor("the latest cases", () -> cases(rv).size() == 4);
        runFor(500);
        CourseActivity latest = start(CourseActivity.class, clicked(a.findViewById(R.id.ll_more_case_new)));
        ListView lv = latest.findViewById(R.id.load_more_listview);
        waitFor("the latest cases", () -> rows(lv).size() == 4);
        // The full list and the home's four latest cases must agree in order, which ties the
        // newest-first order to one source.
        assertEquals(titles(cases(rv)), titles(lv));
        assertEquals("最新案例\n", textOf(lv.getChildAt(0)));
    }

    /** slips.md 7: the popular cases' subtitle. */
    @Test
    public void popularCasesRankByClicksAndReloadTheOpenedCase() throws Exception {
        loginAs("10001", "123456");
        // The controller is kept so that the test can drive pause, stop, restart and resume later,
        // as a return from the opened case does.
        ActivityController<CasePopActivity> c = Robolectric.buildActivity(CasePopActivity.class,
                new Intent().putExtra("type", 2)).setup();
        RecyclerView rv = c.get().findViewById(R.id.recyclerView);
        waitFor("the ranking", () -> cases(rv).size() == 4);
        runFor(500);
        // The order by clicks differs from the home's order by date, which shows that the ranking
        // is sorted on its own key.
        assertEquals("电信诈骗拦截案例,大额存单营销案例,老年客户服务案例,代发工资营销案例", titles(cases(rv)));
        assertTrue(textOf(rv).startsWith("人气案例\nPOPULARITY CASE\n1\n电信诈骗拦截案例\n城东支行 张敏\n40\n"));
        // The heading is the recycler's first child, so child 2 is the case at index 1, whose id
        // is 12.
        rv.getChildAt(2).performClick();
        assertEquals("12", nextStarted().getStringExtra("id"));
        // The like is made on the server behind the screen's back; only the lifecycle pass below
        // may bring it into the row.
        CourseRows.act("loveAction", "12");
        c.pause().stop().restart().resume();
        // The row at index 1 must show the new like and count while keeping its title, which shows
        // that the opened row was reloaded in place.
        waitFor("the row reloaded", () -> cases(rv).get(1).getIs_love() == 1);
        assertEquals("27", cases(rv).get(1).getLove_num());
        assertEquals("大额存单营销案例", cases(rv).get(1).getTitle());
    }

    @Test
    public void popularCasesAskForALoginWhenItExpired() throws Exception {
        // With no loginAs, the screen has no session, so its request must send the user to
        // LoginActivity.
        start(CasePopActivity.class, new Intent().putExtra("type", 2));
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void contributorsRankByShare() throws Exception {
        loginAs("10001", "123456");
        CaseContributionRankActivity a = start(CaseContributionRankActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor("the ranking", () -> rv.getChildCount() == 3);
        // This screen prints shares with one decimal (50.0%), where the home prints 50%.
        assertEquals("1\n城东支行 张敏\n50.0%\n2\n城西支行 刘洋\n25.0%\n3\n高新支行 赵磊\n25.0%\n", textOf(rv));
    }

    /** Seven more cases on the server, eleven in all: a second page follows the first ten. */
    private static void sevenMoreCases() throws Exception {
        Class<?> db = Class.forName("stubserver.Db");
        // Holds the Db class's monitor while changing its shared data, so the change does not
        // interleave with other code that locks on the same class.
        synchronized (db) {
            JSONArray all = ((JSONObject) ReflectionHelpers.getStaticField(db, "data")).getJSONArray("courses");
            // Row 11 is copied seven times with ids 200 to 206 and titles 案例0 to 案例6; a list of 4
            // becomes 11 that way, 10 on the first page and 1 on the second.
            JSONObject one = all.getJSONObject(11);
            for (int i = 0; i < 7; i++) {
                all.put(new JSONObject(one.toString()).put("id", "" + (200 + i)).put("title", "案例" + i));
            }
        }
    }

    /** The next page fails while the server is down; scrolled to again once it is back, that page loads. */
    private static void theNextPageFailsThenLoads(RecyclerView rv) throws Exception {
        waitFor("the first page", () -> cases(rv).size() == 10);
        runFor(500);
        StubServer.down = true;
        // Reaching the last position asks for the next page while the server is down, so that
        // request fails.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        runFor(1000);
        StubServer.down = false;
        // Scrolling to the top and back to the end makes the end a fresh scroll, which asks for
        // the failed page again, now with the server up.
        rv.scrollToPosition(0);
        runFor(100);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor("the second page", () -> cases(rv).size() == 11);
    }

    @Test
    public void aFailedCaseHomeEndsItsRefreshAndItsNextPageIsRetried() throws Exception {
        sevenMoreCases();
        loginAs("10001", "123456");
        // The first load fails; the pull afterwards, with the server back, must still start a
        // refresh, which shows that the failed one ended.
        StubServer.down = true;
        CaseIndexActivity a = start(CaseIndexActivity.class, new Intent());
        runFor(1000);
        StubServer.down = false;
        Finger.pull(a.findViewById(R.id.xrefreshview));
        theNextPageFailsThenLoads(a.findViewById(R.id.recycler));
    }

    @Test
    public void caseHomeAsksForALoginWhenItExpired() throws Exception {
        start(CaseIndexActivity.class, new Intent());
        // With no loginAs, the home's first request must send the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedNextPageOfPopularCasesIsRetried() throws Exception {
        sevenMoreCases();
        loginAs("10001", "123456");
        // Type 2 opens the popular ranking, as in the test above, here with 11 cases so that it
        // pages.
        CasePopActivity a = start(CasePopActivity.class, new Intent().putExtra("type", 2));
        theNextPageFailsThenLoads(a.findViewById(R.id.recyclerView));
    }
}
