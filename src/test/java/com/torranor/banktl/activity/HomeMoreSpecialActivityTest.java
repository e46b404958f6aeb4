/*
 * Checks that the more-specials screen lists every special and where each list item leads,
 * including the closed special and the more entry. A logged-out start goes to the login screen.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.widget.ListView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeMoreSpecialActivityTest extends AppTest {

    private static Intent opened(Class<?> cls) {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void everySpecialIsListedAndEachTypeOpensItsScreen() throws Exception {
        loginAs("10001", "123456");
        HomeMoreSpecialActivity a = start(HomeMoreSpecialActivity.class, new Intent());
        ListView list = a.findViewById(R.id.lv_special_announcement);
        // Eight adapter items are six specials plus the list's header and footer, so items 1 to 6
        // are the specials.
        waitFor("six specials between the list's header and footer", () -> list.getAdapter().getCount() == 8);
        // A pull reloads the same data, so the count stays at eight and does not grow.
        Finger.pull(a.findViewById(R.id.lv_special_ptr_frame));
        runFor(3000);
        assertEquals("the same specials after a pull", 8, list.getAdapter().getCount());
        // Item 6, the last special, is the closed one. This screen still lists it and opens it,
        // with typeId 86.
        Finger.tapItem(list, 6);
        assertTrue("a closed special is listed here", textOf(list).contains("教师节寄语"));
        assertEquals("86", opened(TeacherExpressWallActivity.class).getStringExtra("typeId"));
        Finger.tapItem(list, 1);
        opened(HomeGangWeiActivity.class);
        Finger.tapItem(list, 2);
        Intent i = opened(CourseActivity.class);
        assertTrue(i.getBooleanExtra("isGangwei", false) && i.getBooleanExtra("isSpecial", false));
        assertEquals("204", i.getStringExtra("typeid"));
        Finger.tapItem(list, 3);
        assertEquals("85", opened(TeacherExpressWallActivity.class).getStringExtra("typeId"));
        Finger.tapItem(list, 4);
        assertEquals("201", opened(ManagerFinanceActivity.class).getStringExtra("categoryId"));
        // Item 5 is the more entry, which opens nothing from this list.
        Finger.tapItem(list, 5);
        assertNull("the 'more' special opens nothing here", nextStarted());
    }

    @Test
    public void withoutALoginTheSpecialsOpenTheLogin() throws Exception {
        start(HomeMoreSpecialActivity.class, new Intent());
        Intent[] got = new Intent[1];
        waitFor("the login", () -> (got[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), got[0].getComponent().getClassName());
    }
}
