/*
 * Drives the points ranking screen against the stub server. The month board loads first with its
 * tab selected; the all-time tab swaps in a different podium and list; tapping a head picture
 * opens that person's card dialog. Each wait polls until the recycler's whole text equals one
 * expected board, so the strings fix both the order and the content of every place.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserJifenActivityTest extends AppTest {

    /**
     * The month board has only two placed people: the text stops at the third-place label with no
     * name, score or level after it, so the third slot stays empty.
     */
    private static final String MONTH = "总榜\n月榜\n第二名\n林晓\n40\n勤学学员 Lv.2\n第一名\n王珊\n85\n进阶学员 Lv.3\n第三名\n";
    /**
     * The all-time board fills all three podium places and adds one list row below them, ranked 4,
     * which has its level before its score.
     */
    private static final String ALL = "总榜\n月榜\n第二名\n王珊\n560\n进阶学员 Lv.3\n第一名\n李莉\n1320\n优秀学员 Lv.4\n"
            + "第三名\n林晓\n180\n勤学学员 Lv.2\n4\n陈杰\n新手学员 Lv.1\n45\n";

    /**
     * The text of this one view holds the tab labels and the podium as well as the list rows, so
     * each expected string compares the whole board.
     */
    private static RecyclerView ranking(UserJifenActivity a) {
        return a.findViewById(R.id.recycler);
    }

    @Test
    public void theMonthAndAllTimeRankingsAndAPersonsCard() throws Exception {
        loginAs("10001", "123456");
        UserJifenActivity a = start(UserJifenActivity.class, new Intent());
        waitFor("this month's ranking", () -> textOf(ranking(a)).equals(MONTH));
        assertTrue(a.findViewById(R.id.tv_month).isSelected());
        // The first-place head on the month board opens the card of the person ranked first there,
        // user 10002.
        a.findViewById(R.id.iv_first_head).performClick();
        waitFor("王珊's card", () -> lastDialogText().contains("王老师\n王珊\n10002\n"));

        a.findViewById(R.id.tv_all).performClick();
        waitFor("the all-time ranking", () -> textOf(ranking(a)).equals(ALL));
        // Row 1 here is the rank-4 list row; its head opens the card for user 10003.
        Finger.row(ranking(a), 1).findViewById(R.id.iv_head).performClick();
        waitFor("陈杰's card", () -> lastDialogText().contains("阿杰\n陈杰\n10003\n"));
    }

    @Test
    public void aShorterRankingLeavesTheThirdPlaceEmpty() throws Exception {
        loginAs("10001", "123456");
        UserJifenActivity a = start(UserJifenActivity.class, new Intent());
        waitFor("this month's ranking", () -> textOf(ranking(a)).equals(MONTH));
        a.findViewById(R.id.tv_all).performClick();
        waitFor("the all-time ranking", () -> textOf(ranking(a)).equals(ALL));
        a.findViewById(R.id.tv_month).performClick();
        // The all-time board filled the third slot, so going back to the month board must clear it
        // again; runFor(50) lets any late update land before the exact compare.
        runFor(50);
        assertEquals(MONTH, textOf(ranking(a)));
    }

    @Test
    public void aTabTappedAfterAnErrorOrBeforeTheRankingCameIsHarmless() throws Exception {
        // With no login, the screen sends the user to LoginActivity; the tab taps that follow hit
        // a screen that never got a ranking and must not throw.
        UserJifenActivity out = start(UserJifenActivity.class, new Intent());
        Intent[] got = new Intent[1];
        waitFor("the login", () -> (got[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), got[0].getComponent().getClassName());
        out.findViewById(R.id.tv_all).performClick();
        out.findViewById(R.id.tv_month).performClick();

        loginAs("10001", "123456");
        UserJifenActivity a = start(UserJifenActivity.class, new Intent());
        // The all-time tab is tapped before the month board has arrived, and the screen must still
        // end up showing the all-time board.
        a.findViewById(R.id.tv_all).performClick();
        waitFor("the all-time ranking", () -> textOf(ranking(a)).equals(ALL));
    }
}
