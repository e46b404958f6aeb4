package com.torranor.banktl.activity;

import android.content.Intent;
import android.widget.ListView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ManagerFinanceActivityTest extends AppTest {

    @Test
    public void collectionsPageToTheEndAndOneOpensItsCourses() throws Exception {
        loginAs("10001", "123456");
        ManagerFinanceActivity a = start(ManagerFinanceActivity.class, new Intent().putExtra("categoryId", "201"));
        ListView list = a.findViewById(R.id.lv_college_announcement);
        waitFor("ten collections between the list's header and footer", () -> list.getAdapter().getCount() == 12);
        list.setSelection(11);
        waitFor("the last page", () -> list.getAdapter().getCount() == 13);
        runFor(1000);
        list.setSelection(12);
        runFor(1000);
        assertEquals(13, list.getAdapter().getCount());
        assertTrue(textOf(a.getWindow().getDecorView()).contains("暂无更多数据"));

        list.setSelection(0);
        runFor(100);
        Finger.pull(a.findViewById(R.id.lv_college_ptr_frame));
        waitFor("the first page again", () -> list.getAdapter().getCount() == 12);
        assertFalse(textOf(a.getWindow().getDecorView()).contains("暂无更多数据"));
        Finger.tapItem(list, 1);
        Intent i = nextStarted();
        assertEquals(CourseActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isSpecial", false) && i.getBooleanExtra("isManagerFinance", false));
        assertFalse(i.getBooleanExtra("isGangwei", true));
        assertEquals("202", i.getStringExtra("typeid"));
    }

    @Test
    public void withoutALoginTheCollectionsOpenTheLogin() throws Exception {
        start(ManagerFinanceActivity.class, new Intent().putExtra("categoryId", "201"));
        Intent[] got = new Intent[1];
        waitFor("the login", () -> (got[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), got[0].getComponent().getClassName());
    }
}
