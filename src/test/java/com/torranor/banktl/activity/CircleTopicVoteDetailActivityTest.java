/*
 * Covers the vote screen and the result screen it leads to. open waits until the vote's options
 * have been added, and vote clicks a RadioGroup child by index and submits. The main test follows
 * the flow by reading each started intent and starting the next screen with it: detail, then
 * result, then the comment list. The other tests check a repeated vote and a missing token.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torranor.banktl.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CircleTopicVoteDetailActivityTest extends TopicsBase {

    private static CircleTopicVoteDetailActivity open(String id) throws Exception {
        CircleTopicVoteDetailActivity a = start(CircleTopicVoteDetailActivity.class, new Intent().putExtra("id", id));
        // Options are added at runtime, so a nonzero child count means the vote has loaded.
        waitFor("the options", () -> ((RadioGroup) a.findViewById(R.id.rg_vote_options)).getChildCount() > 0);
        return a;
    }

    private static void vote(CircleTopicVoteDetailActivity a, int option) throws Exception {
        ((RadioGroup) a.findViewById(R.id.rg_vote_options)).getChildAt(option).performClick();
        tap(a.findViewById(R.id.btn_vote_submit));
    }

    private static TextView percent(ListView rows, int i) {
        // i is a child index among the result rows currently laid out.
        return rows.getChildAt(i).findViewById(R.id.tv_vote_option_rs);
    }

    @Test
    public void voteOpensTheResultWithMyChoiceItsShareAndComments() throws Exception {
        loginAs("10001", "123456");
        CircleTopicVoteDetailActivity a = open("2");
        assertEquals("话题投票\n3人\n你最想参加哪类培训？\n投出你的一票\n产品知识\n营销技巧\n风险合规\n职业素养\n投票\n",
                textOf(a.getWindow().getDecorView()));
        // Submitting with nothing chosen is refused with a dialog.
        tap(a.findViewById(R.id.btn_vote_submit));
        assertEquals("请选择一个选项\n", lastDialogText());
        runFor(350);
        vote(a, 2);
        // A successful vote finishes the detail screen and starts the result screen.
        waitFor("the vote", a::isFinishing);
        Intent next = nextStarted();
        assertEquals(CircleTopicVoteResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));

        CircleTopicVoteResultActivity r = start(CircleTopicVoteResultActivity.class, next);
        ListView rows = r.findViewById(R.id.lv_vote_rs_list);
        waitFor("the result", () -> rows.getChildCount() == 4);
        // The count rises from 3 to 4 with this vote.
        assertTrue(textOf(r.getWindow().getDecorView()).contains("4人\n你最想参加哪类培训？\n投出你的一票\n"));
        assertEquals("2", ((TextView) r.findViewById(R.id.tv_vote_rs_commente_number)).getText().toString());
        // Of 4 votes, the option at index 1 holds 2 (50%), indices 0 and 2 hold 1 each (25%) and
        // index 3 holds none; the vote cast here went to index 2.
        assertEquals("25%\n产品知识\n50%\n营销技巧\n25%\n风险合规\n0%\n职业素养\n", textOf(rows));
        // The bar's progress is the same whole percentage as the text.
        assertEquals(50, ((ProgressBar) rows.getChildAt(1).findViewById(R.id.rs_progressBar)).getProgress());
        // My choice is the orange one.
        assertEquals(0xFFFFB32D, percent(rows, 2).getCurrentTextColor());
        // An option not chosen keeps black text.
        assertEquals(0xFF000000, percent(rows, 1).getCurrentTextColor());

        assertEquals("http://vote-app.example/share/index.php?module=votedetail&id=2",
                copyLink(r, R.id.rl_btn_vote_rs_share));
        tap(r.findViewById(R.id.ll_vote_rs_comment));
        next = nextStarted();
        assertEquals(CircleTopicVoteCommentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("vote_id"));
    }

    @Test
    public void aSecondVoteShowsTheServersMessageAndStays() throws Exception {
        loginAs("10001", "123456");
        // Vote 4 is one this user has already voted on; the server's message is shown, the screen
        // stays open and nothing is started.
        CircleTopicVoteDetailActivity a = open("4");
        vote(a, 1);
        waitFor("the answer", () -> lastDialogText().equals("您已经投过票了\n"));
        assertFalse(a.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void withoutATokenTheVoteScreenOpensTheLogin() throws Exception {
        // There is no loginAs here, so there is no token and the screen opens the login.
        start(CircleTopicVoteDetailActivity.class, new Intent().putExtra("id", "2"));
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }
}
