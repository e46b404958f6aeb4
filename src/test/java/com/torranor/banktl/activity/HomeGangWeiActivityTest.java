/*
 * Checks the job category screen. A tap on a top-level category fills and shows a second grid of
 * its sub-categories, and a sub-category opens its course list. The close button hides the grid,
 * and a logged-out start goes to the login screen.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeGangWeiActivityTest extends AppTest {

    @Test
    public void aJobCategoryOpensItsSubCategoriesAndOneOpensItsCourses() throws Exception {
        loginAs("10001", "123456");
        HomeGangWeiActivity a = start(HomeGangWeiActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.recyclerview);
        RecyclerView grid = a.findViewById(R.id.recyclerview_child2);
        waitFor("the job categories", () -> textOf(list).equals("柜面岗位\n营销岗位\n管理岗位\n"));
        // Row 1 has two sub-categories. Row 1 of that grid opens courses of type 122 with the job
        // flag set.
        Finger.tapRow(list, 1);
        waitFor("its sub-categories", () -> grid.getVisibility() == View.VISIBLE && textOf(grid).equals("客户经理\n理财经理\n"));
        Finger.tapRow(grid, 1);
        Intent i = nextStarted();
        assertEquals(CourseActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isGangwei", false));
        assertEquals("122", i.getStringExtra("typeid"));

        a.findViewById(R.id.rl_close).performClick();
        // Closing hides the grid but keeps all three top-level categories in the list, so another
        // one can be opened next.
        waitFor("the grid closed", () -> grid.getVisibility() != View.VISIBLE && list.getAdapter().getItemCount() == 3);
        Finger.tapRow(list, 0);
        waitFor("the other sub-categories", () -> grid.getVisibility() == View.VISIBLE && textOf(grid).equals("综合柜员\n大堂经理\n"));
    }

    @Test
    public void anExpiredLoginOpensTheLoginWithoutAToast() throws Exception {
        start(HomeGangWeiActivity.class, new Intent());
        Intent[] got = new Intent[1];
        waitFor("the login", () -> (got[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), got[0].getComponent().getClassName());
        // The expired login leads to the login screen and leaves no toast behind.
        assertNull(ShadowToast.getLatestToast());
    }
}
