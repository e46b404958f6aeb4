/*
 * Drives the logged-in home screen against the stub server and checks where each part of it leads.
 * It covers the tiles, the special strip, the banners, new-course paging and pull-to-refresh, and
 * the category grid inside the tab host. It also covers the update, notification and quiz dialogs
 * and the redirects to the login screen. Most tests call loginAs, then home or start, and wait for
 * content with waitFor. Launched screens are read one at a time through nextStarted, so each
 * expected intent must be taken in the order the taps produced it. Tests that change static state
 * on StubServer or FileProvider put it back in a finally block.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.activity.videoplay.VideoPlayActivity;
import com.torranor.banktl.base.TLApi;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    /**
     * Ready means exactly ten new-course rows and a non-empty horizontal course strip, so the
     * tests that follow can tap header views without waiting again.
     */
    private static HomeActivity home(String card, String password) throws Exception {
        loginAs(card, password);
        HomeActivity a = start(HomeActivity.class, new Intent());
        waitFor("the home page", () -> rows(a) == 10 && strip(a, R.id.id_recyclerview_horizontal).getAdapter().getItemCount() > 0);
        return a;
    }

    private static RecyclerView list(HomeActivity a) {
        return a.findViewById(R.id.recycler_view_test_rv);
    }

    /** A view of the list's header, scrolled into view. */
    private static <T extends View> T head(HomeActivity a, int id) {
        // Every header view is looked up through row 0 of the list, because that row is the
        // header.
        return Finger.row(list(a), 0).findViewById(id);
    }

    private static RecyclerView strip(HomeActivity a, int id) {
        // A typed shortcut for head, used for the horizontal RecyclerViews kept in the header.
        return head(a, id);
    }

    /** New courses shown (the adapter's rows less the header and the footer). */
    private static int rows(HomeActivity a) {
        // An adapter count of 12 gives 10 here; the second page of the stub data brings it to 11.
        return list(a).getAdapter().getItemCount() - 2;
    }

    private static Intent opened(Class<?> cls) {
        // Takes the next started intent and checks its target. A test calls this once per expected
        // launch, in the order the launches happened.
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps again while xUtils drops a tap that follows the last one too soon. */
    private static void tapUntilStarted(View v, Class<?> cls) throws Exception {
        // The one-element array lets the lambda hand the intent back out. The lambda taps again
        // each time waitFor evaluates it, until an intent shows up.
        Intent[] got = new Intent[1];
        waitFor("a screen", () -> {
            v.performClick();
            return (got[0] = nextStarted()) != null;
        });
        assertEquals(cls.getName(), got[0].getComponent().getClassName());
    }

    @Test
    public void partsOfTheHomePageOpenTheirScreens() throws Exception {
        HomeActivity a = home("10004", "888888");
        String shown = textOf(a.getWindow().getDecorView());
        // Shown text is joined line by line, so the category labels must appear next to each other
        // and in this order.
        assertTrue(shown, shown.contains("金融业务\n风险合规\n综合素养\n更多\n"));
        assertTrue(shown, shown.contains("合规操作十条"));
        assertNull("no update and no quiz to retake", ShadowDialog.getLatestDialog());

        // Tiles and screens are paired by index; two of the tiles lead to the same job category
        // screen.
        int[] tiles = {R.id.ll_knowledge, R.id.ll_case, R.id.ll_post, R.id.fl_btn_gangwei, R.id.fl_teacher_day};
        Class<?>[] screens = {KnowledgeActivity.class, CaseIndexActivity.class, HomeGangWeiActivity.class,
                HomeGangWeiActivity.class, TeacherExpressWallActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            head(a, tiles[i]).performClick();
            opened(screens[i]);
        }
        // These two taps come close after the tile taps, so they go through tapUntilStarted
        // instead of a single click.
        tapUntilStarted(a.findViewById(R.id.rl_home_btn_class), UserJifenActivity.class);
        tapUntilStarted(a.findViewById(R.id.rl_home_btn_search), HotSearchActivity.class);

        RecyclerView specials = strip(a, R.id.id_recyclerview_horizontal_special);
        assertEquals("the closed special is left out", 5, specials.getAdapter().getItemCount());
        // Special rows 0 to 4 lead in turn to the job categories, a course list of type 204, the
        // teacher wall, the finance screen and the more-specials list.
        Finger.tapRow(specials, 0);
        opened(HomeGangWeiActivity.class);
        Finger.tapRow(specials, 1);
        Intent i = opened(CourseActivity.class);
        assertTrue(i.getBooleanExtra("isGangwei", false) && i.getBooleanExtra("isSpecial", false));
        assertEquals("204", i.getStringExtra("typeid"));
        Finger.tapRow(specials, 2);
        assertEquals("85", opened(TeacherExpressWallActivity.class).getStringExtra("typeId"));
        Finger.tapRow(specials, 3);
        assertEquals("201", opened(ManagerFinanceActivity.class).getStringExtra("categoryId"));
        Finger.tapRow(specials, 4);
        opened(HomeMoreSpecialActivity.class);

        // The first card of the horizontal strip and the first row of the new-course list both
        // open course details with the "in" flag set.
        Finger.tapRow(strip(a, R.id.id_recyclerview_horizontal), 0);
        i = opened(CourseDetailActivity.class);
        assertEquals("6", i.getStringExtra("id"));
        assertTrue(i.getBooleanExtra("in", false));
        // Position 1 is the first course, since position 0 of this adapter is the header.
        Finger.tapRow(list(a), 1);
        i = opened(CourseDetailActivity.class);
        assertEquals("11", i.getStringExtra("id"));
        assertTrue(i.getBooleanExtra("in", false));
    }

    @Test
    public void eachBannerOpensByItsViewType() throws Exception {
        HomeActivity a = home("10004", "888888");
        ConvenientBanner<?> banner = head(a, R.id.convenientBanner);
        banner.stopTurning(); // held still, as under a finger
        // The banner's first child is used as its ViewPager, so the tap lands on the page that is
        // shown.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        Intent[] got = new Intent[5];
        // Each page is selected, given time to settle, tapped and then read, so got[page] belongs
        // to that page's view type.
        for (int page = 0; page < 5; page++) {
            banner.setcurrentitem(page);
            runFor(50);
            Finger.tap(pager);
            runFor(50);
            got[page] = nextStarted();
        }
        assertEquals(View_Type_TuwenActivity.class.getName(), got[0].getComponent().getClassName());
        assertEquals("http://api.example/files/img/long1.png", got[0].getStringExtra("url"));
        assertEquals(CourseActivity.class.getName(), got[1].getComponent().getClassName());
        assertEquals("204", got[1].getStringExtra("typeid"));
        assertTrue(got[1].getBooleanExtra("isSpecial", false) && got[1].getBooleanExtra("isGangwei", false));
        assertEquals(View_Type_H5Activity.class.getName(), got[2].getComponent().getClassName());
        // For the web type the intent is also started, to check that the page's WebView loads the
        // URL it carries.
        WebView page = start(View_Type_H5Activity.class, got[2]).findViewById(R.id.wv_h5);
        assertEquals("http://api.example/files/course/lesson.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(CourseDetailActivity.class.getName(), got[3].getComponent().getClassName());
        assertEquals("6", got[3].getStringExtra("id"));
        assertEquals(VideoPlayActivity.class.getName(), got[4].getComponent().getClassName());
        assertEquals("http://api.example/files/course/lesson.mp4", got[4].getStringExtra("url"));
    }

    @Test
    public void newCoursesLoadToTheLastPageAndAPullStartsOver() throws Exception {
        HomeActivity a = home("10004", "888888");
        RecyclerView rv = list(a);
        // Scrolling to the last adapter item, the footer, asks for the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor("the second page", () -> rows(a) == 11);
        runFor(500);
        // Scrolling up and then back down must not fetch again, because the second page was the
        // last one.
        rv.scrollToPosition(0);
        runFor(100);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        runFor(1000);
        assertEquals("no page after the last", 11, rows(a));
        assertTrue(textOf(rv).contains("暂无更多课程"));

        // The list is back at the top before the pull. A pull reloads from the first page, so the
        // count drops from 11 back to 10.
        rv.scrollToPosition(0);
        runFor(100);
        Finger.pull(a.findViewById(R.id.xrefreshview));
        waitFor("the first page again", () -> rows(a) == 10);
    }

    /** Whether the screen shows a line with text and none with notText. */
    private static boolean shows(CourseActivity course, String text, String notText) {
        // The leading newline lets the first line match like every other line, so only whole lines
        // match and longer titles that contain the text do not.
        String shown = "\n" + textOf(course.getWindow().getDecorView());
        return shown.contains("\n" + text + "\n") && !shown.contains("\n" + notText + "\n");
    }

    @Test
    public void aCategoryTheMoreCellAndTheMoreLinkOpenTheCourseTab() throws Exception {
        loginAs("10004", "888888");
        // Home and the course list run as child activities of TLMainActivity and are fetched from
        // its local activity manager by the ids "Home" and "Course".
        TLMainActivity m = start(TLMainActivity.class, new Intent());
        HomeActivity a = (HomeActivity) m.getLocalActivityManager().getActivity("Home");
        CourseActivity course = (CourseActivity) m.getLocalActivityManager().getActivity("Course");
        waitFor("the home page and its categories",
                () -> rows(a) == 10 && ((GridView) head(a, R.id.gv_home_class)).getChildCount() > 3);
        GridView cells = head(a, R.id.gv_home_class);
        // Cell 1 is a category. Tapping it switches the tab host to tab 1, the course tab, which
        // then shows only that category's courses.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        assertEquals(1, TLMainActivity.mTabHost.getCurrentTab());
        waitFor("the category's courses", () -> shows(course, "合规操作十条", "个人理财产品入门"));

        runFor(1500);
        TLMainActivity.mTabHost.setCurrentTab(0);
        // Cell 3 does not switch tabs at once; it opens a dialog that lists the categories.
        cells.performItemClick(cells.getChildAt(3), 3, 3);
        waitFor("the categories", () -> Finger.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "反洗钱") != null);
        Dialog categories = ShadowDialog.getLatestDialog();
        View child = Finger.withText(categories.getWindow().getDecorView(), "反洗钱");
        // The matched text sits inside a cell whose parent is the grid, so the cell's index in the
        // grid gives the item position.
        GridView grid = (GridView) child.getParent().getParent();
        grid.performItemClick(child, grid.indexOfChild((View) child.getParent()), 0);
        // Picking a category closes the dialog and switches to the course tab.
        assertFalse(categories.isShowing());
        assertEquals(1, TLMainActivity.mTabHost.getCurrentTab());
        waitFor("its courses", () -> shows(course, "反洗钱基础知识", "合规操作十条"));

        runFor(1500);
        TLMainActivity.mTabHost.setCurrentTab(0);
        // The more link opens the course tab with all courses, and the wait checks this by a
        // course title.
        head(a, R.id.tv_home_course_more).performClick();
        assertEquals(1, TLMainActivity.mTabHost.getCurrentTab());
        waitFor("all courses, newest first", () -> textOf(course.getWindow().getDecorView()).contains("柜面业务差错防范\n"));
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateOnceAndItsDownloadOpensTheInstaller() throws Exception {
        // An installed version name of 0.9 makes the server's 1.0 newer, and that is what brings
        // up the update dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        loginAs("10004", "888888");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        waitFor("the update", () -> lastDialogText().contains("发现新版本"));
        assertTrue(lastDialogText().contains("最新版本：1.0\n1. 新增案例库\n2. 优化视频播放\n"));
        Dialog update = ShadowDialog.getLatestDialog();
        // After a full pause-to-resume cycle the latest dialog must still be the first one, which
        // shows that resuming does not check again.
        c.pause().stop().restart().start().resume();
        runFor(1000);
        assertEquals("checked once", update, ShadowDialog.getLatestDialog());

        // Host setting: a phone's storage stays put, but each test here gets its own while TLApi.DOWNLOAD_PATH and
        // FileProvider's cached roots keep those of the test that first used them.
        ShadowEnvironment.setExternalStorageDirectory(new File(TLApi.DOWNLOAD_PATH).getParentFile().getParentFile().toPath());
        // The cache is read by reflection as a private static field. It is cleared before the
        // download and again in finally, so no other test reuses roots built here.
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        roots.clear();
        try {
            // Confirming starts the download, and the installer intent is only started once the
            // download has finished.
            update.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
            Intent[] installer = new Intent[1];
            waitFor("the installer", () -> (installer[0] = nextStarted()) != null);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            // Equal lengths show that the downloaded file is a full copy of the stub server's
            // package.
            assertEquals(new File("stubs/server/files/app/academy.apk").length(),
                    new File(TLApi.DOWNLOAD_PATH, "academy.apk").length());
        } finally {
            roots.clear();
        }
    }

    @Test
    public void decliningTheForcedUpdateClosesHome() throws Exception {
        // The same older version as above makes the update appear; this test declines it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        loginAs("10004", "888888");
        HomeActivity a = start(HomeActivity.class, new Intent());
        waitFor("the update", () -> lastDialogText().contains("发现新版本"));
        ShadowDialog.getLatestDialog().findViewById(R.id.versionchecklib_version_dialog_cancel).performClick();
        // Declining closes the home screen itself, not only the dialog.
        assertTrue(a.isFinishing());
    }

    @Test
    public void withNotificationsOffTheCurrentVersionAsksOnceToTurnThemOn() throws Exception {
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        loginAs("10004", "888888");
        start(HomeActivity.class, new Intent());
        waitFor("the notifications request", () -> lastDialogText().contains("通知权限未开启"));
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.notifications_cancel).performClick();
        // A second home screen opens after the request was declined, and the latest dialog must
        // still be the old one.
        HomeActivity again = start(HomeActivity.class, new Intent());
        waitFor("the home page", () -> rows(again) == 10);
        runFor(500);
        assertEquals("asked once for this version", asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void coursesWhoseQuizIsNotAtFullScoreAreListedAndOpen() throws Exception {
        // This user has quiz results below full score, so the quiz list dialog comes up.
        loginAs("10001", "123456");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        waitFor("the quiz list", () -> lastDialogText().contains("测验还未满分"));
        Dialog quiz = ShadowDialog.getLatestDialog();
        assertFalse("a full score is left out", lastDialogText().contains("反洗钱基础知识"));
        Finger.withText(quiz.getWindow().getDecorView(), "合规操作十条").performClick();
        runFor(100);
        assertFalse(quiz.isShowing());
        assertEquals("6", opened(CourseDetailActivity.class).getStringExtra("id"));

        // Coming back through the lifecycle asks again, with a new dialog that lists the course
        // again.
        c.pause().stop().restart().start().resume();
        waitFor("asked again on return", () -> ShadowDialog.getLatestDialog() != quiz && lastDialogText().contains("合规操作十条"));
    }

    @Test
    public void withoutALoginHomeOpensTheLogin() throws Exception {
        // Without loginAs, the home screen starts the login screen instead of loading.
        start(HomeActivity.class, new Intent());
        Intent[] got = new Intent[1];
        waitFor("the login", () -> (got[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), got[0].getComponent().getClassName());
    }

    @Test
    public void aVersionCheckAnsweredWithAnErrorOffersNoUpdate() throws Exception {
        // OPEN is a static map on the stub server. The entry is set back in finally, or later
        // tests would also get the error answer.
        Map<String, Boolean> open = ReflectionHelpers.getStaticField(StubServer.class, "OPEN");
        open.put("Public/checkVersionAction", false); // the check now answers 30000, as without a login
        try {
            home("10004", "888888");
            // The error shows only as this toast, and no update dialog may follow it.
            waitFor("the check's answer", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
            runFor(100);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            open.put("Public/checkVersionAction", true);
        }
    }

    @Test
    public void homeRefreshedWithAnExpiredLoginLoadsOnceLoggedIn() throws Exception {
        // Started while logged out, so the first launch is the login screen. Logging in and
        // cycling the same activity's lifecycle must then load the page.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        runFor(1000);
        loginAs("10004", "888888");
        c.pause().stop().restart().start().resume();
        waitFor("the home page", () -> rows(c.get()) == 10);
    }
}
