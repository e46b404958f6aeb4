/*
 * Tests the search screen in its course, case and knowledge modes: sorting, history and its limit,
 * empty searches, reloading a course opened from the results, and failed loads with retry. Words
 * are typed through search, which fires the keyboard's search action. Results are read through
 * CourseRows.rows and titles. Some tests change the stub server's course data in place under the
 * lock of stubserver.Db, and StubServer.down switches the server off and on.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.SearchHistory;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.xutils.DbManager;
import org.xutils.x;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static com.torranor.banktl.activity.CourseRows.rows;
import static com.torranor.banktl.activity.CourseRows.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HotSearchActivityTest extends AppTest {

    /**
     * Ready once the hot-word grid has an adapter; this does not wait for the words themselves.
     */
    private static HotSearchActivity open(Intent intent) throws Exception {
        HotSearchActivity a = start(HotSearchActivity.class, intent);
        GridView hot = a.findViewById(R.id.hotSearchGridview);
        waitFor("the hot words", () -> hot.getAdapter() != null);
        return a;
    }

    /** Types the words and presses the keyboard's search key. */
    private static void search(HotSearchActivity a, String words) {
        EditText input = a.findViewById(R.id.et_search_input);
        input.setText(words);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String history(HotSearchActivity a) {
        return textOf(a.findViewById(R.id.lv_search_history)).replace("×\n", ""); // without the delete marks
    }

    @Test
    public void searchSortsKeepsHistoryAndReloadsTheOpenedCourse() throws Exception {
        loginAs("10001", "123456");
        ActivityController<HotSearchActivity> c = Robolectric.buildActivity(HotSearchActivity.class, new Intent())
                .setup();
        HotSearchActivity a = c.get();
        ListView lv = a.findViewById(R.id.load_more_listview);
        // The hot words come from the server, in this order.
        waitFor("the hot words", () -> textOf(a.findViewById(R.id.hotSearchGridview)).equals("理财\n反洗钱\n礼仪\n基金\n合规\n"));
        search(a, "理财");
        waitFor("the results", () -> rows(lv).size() == 2);
        // The default order and the popular order differ for these two courses, so the later check
        // shows that the sort tap fetched again.
        assertEquals("个人理财产品进阶,个人理财产品入门", titles(lv));
        assertTrue(textOf(lv).startsWith("全部课程\n最新\n人气\n好评\n"));
        runFor(1500);
        a.findViewById(R.id.tv_order_renqi).performClick();
        waitFor("popular first", () -> titles(lv).equals("个人理财产品入门,个人理财产品进阶"));
        runFor(1500);

        // Position 2 is the second course, since position 0 is the list header; this is the row
        // checked later as rows(lv).get(1).
        lv.performItemClick(null, 2, 0);
        Intent detail = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
        // A detail opened from search carries no "in" extra, unlike one opened from the home
        // screen.
        assertFalse(detail.hasExtra("in"));
        // Marks course 2 as a favourite on the server, so the reload on return shows up in its
        // row.
        CourseRows.act("favoriteAction", "2");
        c.pause().stop().restart().resume();
        waitFor("the row reloaded", () -> rows(lv).get(1).getIs_favorite() == 1);
        // Switching the layout keeps the favourite flag that was just reloaded.
        a.findViewById(R.id.btn_h_v).performClick();
        assertFalse(rows(lv).get(1).isHorizontal());
        assertEquals(1, rows(lv).get(1).getIs_favorite());

        // Clearing the search box brings back the history view, with the latest search on top.
        tap(a.findViewById(R.id.btn_clear));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sv).getVisibility());
        runFor(100);
        assertTrue(history(a), history(a).startsWith("理财\n"));
        ListView kept = a.findViewById(R.id.lv_search_history);
        // The first row's delete mark removes the search from the list. A new screen no longer
        // shows it either.
        kept.getChildAt(0).findViewById(R.id.rl_delete).performClick();
        runFor(100);
        assertFalse(history(a).contains("理财"));
        assertFalse(history(open(new Intent())).contains("理财"));
    }

    /** slips.md 6: the keyboard's search key searches, a hardware Enter searches once. */
    @Test
    public void anEmptySearchAsksForAKeywordOncePerKey() throws Exception {
        loginAs("10001", "123456");
        HotSearchActivity a = open(new Intent());
        // An empty search opens a dialog instead of loading.
        search(a, "");
        assertEquals("请输入关键字\n", lastDialogText());
        Dialog asked = ShadowDialog.getLatestDialog();
        EditText input = a.findViewById(R.id.et_search_input);
        // Enter down must open a new dialog and Enter up must not open another, so one Enter press
        // searches only once.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Dialog down = ShadowDialog.getLatestDialog();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(down != asked);
        assertTrue(down == ShadowDialog.getLatestDialog());
        // The results frame stays hidden because nothing was searched.
        assertEquals(View.GONE, a.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());
        runFor(1100); // the message closes itself
    }

    @Test
    public void historyKeepsTheLatestFifteenSearches() throws Exception {
        loginAs("10001", "123456");
        DbManager db = x.getDb(Constant.daoConfig);
        // History is emptied and then filled with 15 entries, 词1 to 词15, with the last one saved
        // being the newest.
        db.delete(SearchHistory.class);
        for (int i = 1; i <= 15; i++) {
            db.save(new SearchHistory("词" + i, false));
        }
        HotSearchActivity a = open(new Intent());
        search(a, "礼仪");
        waitFor("the results", () -> titles((ListView) a.findViewById(R.id.load_more_listview)).equals("银行职场礼仪"));
        runFor(1500);
        tap(a.findViewById(R.id.btn_clear));
        runFor(100);
        // After one more search the list holds 礼仪 and then 词15 down to 词2. That is 15 entries, so
        // the oldest, 词1, is dropped. split drops the trailing empty string, so the length counts
        // lines.
        assertTrue(history(a).startsWith("礼仪\n词15\n词14\n"));
        assertTrue(history(a).endsWith("\n词2\n"));
        assertEquals(15, history(a).split("\n").length);
    }

    @Test
    public void caseAndKnowledgeSearchesKeepToTheirOwnListsAndHistory() throws Exception {
        loginAs("10001", "123456");
        // isCase switches the hint, hot words, list header and history to the case set.
        HotSearchActivity cases = open(new Intent().putExtra("isCase", true));
        assertEquals("输入要查找的案例名字", ((EditText) cases.findViewById(R.id.et_search_input)).getHint().toString());
        GridView hot = cases.findViewById(R.id.hotSearchGridview);
        assertEquals("营销\n诈骗\n服务\n", textOf(hot));
        // Tapping a hot word searches for it at once.
        hot.performItemClick(null, 0, 0);
        ListView lv = cases.findViewById(R.id.load_more_listview);
        waitFor("the cases", () -> rows(lv).size() == 2);
        assertEquals("代发工资营销案例,大额存单营销案例", titles(lv));
        assertEquals("全部案例\n", textOf(lv.getChildAt(0)));
        runFor(1500); // the pull-down header slides back before the next screen starts
        assertTrue(history(open(new Intent().putExtra("isCase", true))).contains("营销"));

        HotSearchActivity knowledge = open(new Intent().putExtra("isKnowLedge", true));
        // A knowledge screen does not see the case history, while a new case screen does.
        assertFalse(history(knowledge).contains("营销"));
        search(knowledge, "守则");
        ListView found = knowledge.findViewById(R.id.load_more_listview);
        waitFor("the knowledge", () -> titles(found).equals("员工行为守则"));
    }

    /** The server's courses (changed under the lock of stubserver.Db, as the server does). */
    private static JSONArray courses() throws Exception {
        // Reads the server's data by reflection; the tests that call this change the returned
        // array in place.
        JSONObject data = ReflectionHelpers.getStaticField(Class.forName("stubserver.Db"), "data");
        return data.getJSONArray("courses");
    }

    @Test
    public void aCourseGoneFromTheResultsWhileOpenLeavesTheListAsItWas() throws Exception {
        loginAs("10001", "123456");
        ActivityController<HotSearchActivity> c = Robolectric.buildActivity(HotSearchActivity.class, new Intent())
                .setup();
        ListView lv = c.get().findViewById(R.id.load_more_listview);
        waitFor("the hot words", () -> ((GridView) c.get().findViewById(R.id.hotSearchGridview)).getAdapter() != null);
        search(c.get(), "理财");
        waitFor("the results", () -> rows(lv).size() == 2);
        runFor(1500);
        lv.performItemClick(null, 2, 0);
        String id = nextStarted().getStringExtra("id");
        // Removes the opened course from the server data while its detail screen is open.
        synchronized (Class.forName("stubserver.Db")) {
            JSONArray all = courses();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("id").equals(id)) {
                    all.remove(i);
                }
            }
        }
        // On return the reload finds no course, and the list must keep both rows as they were.
        c.pause().stop().restart().resume();
        runFor(1000);
        assertEquals("个人理财产品进阶,个人理财产品入门", titles(lv));
    }

    @Test
    public void aFailedSearchOrNextPageStopsLoadingAndThePageIsRetriedOnATap() throws Exception {
        // Nine copies of the first course get ids 100 to 108 and titles with the search word. With
        // the two existing matches that makes 11: a first page of 10 and a second page of 1.
        synchronized (Class.forName("stubserver.Db")) {
            JSONArray all = courses();
            for (int i = 0; i < 9; i++) {
                all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", "" + (100 + i)).put("title", "理财" + i));
            }
        }
        loginAs("10001", "123456");
        HotSearchActivity a = open(new Intent());
        PtrFrameLayout frame = a.findViewById(R.id.load_more_list_view_ptr_frame);
        ListView lv = a.findViewById(R.id.load_more_listview);
        // With the server down the search starts refreshing, and it must stop instead of hanging.
        StubServer.down = true;
        search(a, "理财");
        waitFor("the search", frame::isRefreshing);
        waitFor("the failed search to end", () -> !frame.isRefreshing());

        StubServer.down = false;
        search(a, "理财");
        waitFor("the first page", () -> rows(lv).size() == 10);
        runFor(1500);
        StubServer.down = true;
        // Selecting the last item asks for the next page. While the server is down that page fails
        // and the footer shows the retry text.
        lv.setSelection(lv.getCount() - 1);
        waitFor("the failed page", () -> textOf(lv).contains("加载出错!点击重试"));
        StubServer.down = false;
        // A tap on the footer retries the same page, which takes the rows from 10 to 11.
        lv.getChildAt(lv.getChildCount() - 1).performClick(); // the footer
        waitFor("the second page", () -> rows(lv).size() == 11);
    }
}
