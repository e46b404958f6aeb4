/*
 * Checks the knowledge base screen. Its categories load and are still shown after a pull, a
 * category opens its course list, and the search button opens knowledge search. A logged-out start
 * opens the login screen, and a load that failed while the server was down can be recovered with a
 * pull.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KnowledgeActivityTest extends AppTest {

    @Test
    public void aKnowledgeCategoryOpensItsCourses() throws Exception {
        loginAs("10001", "123456");
        KnowledgeActivity a = start(KnowledgeActivity.class, new Intent());
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        waitFor("the categories", () -> textOf(grid).contains("产品手册\n制度规章\n常见问答\n"));
        Finger.pull(a.findViewById(R.id.xrefreshview));
        runFor(1000);
        // After the pull the same categories are still shown.
        assertTrue(textOf(grid).contains("产品手册\n制度规章\n常见问答\n"));
        // Row 2 opens courses of type 52 with both the special flag and the knowledge flag set.
        Finger.tapRow(grid, 2);
        Intent i = nextStarted();
        assertEquals(CourseActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isSpecial", false) && i.getBooleanExtra("isKnowLedge", false));
        assertEquals("52", i.getStringExtra("typeid"));
        // The search button passes isKnowLedge on, so the search screen runs in knowledge mode.
        tap(a.findViewById(R.id.rl_btn_search));
        i = nextStarted();
        assertEquals(HotSearchActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isKnowLedge", false));
    }

    @Test
    public void withoutALoginTheKnowledgeBaseOpensTheLogin() throws Exception {
        start(KnowledgeActivity.class, new Intent());
        Intent[] got = new Intent[1];
        waitFor("the login", () -> (got[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), got[0].getComponent().getClassName());
    }

    @Test
    public void aFailedLoadEndsItsRefreshSoAPullLoadsTheCategories() throws Exception {
        loginAs("10001", "123456");
        StubServer.down = true;
        KnowledgeActivity a = start(KnowledgeActivity.class, new Intent());
        // The first load fails. The pull below can only load the categories if that failed load
        // ended its refresh.
        runFor(1000);
        StubServer.down = false;
        Finger.pull(a.findViewById(R.id.xrefreshview));
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        waitFor("the categories", () -> textOf(grid).contains("产品手册\n制度规章\n常见问答\n"));
    }
}
