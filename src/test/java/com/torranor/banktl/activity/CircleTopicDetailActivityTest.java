/*
 * Tests the wall of opinions on a topic. The wall is a RecyclerView whose adapter row 0 is the
 * topic header. list, field and tap reach opinions by index through that header offset, and open
 * waits until a known opinion is bound. The tests cover newest and hot order, liking and unliking,
 * posting, copying the link, refusing an empty opinion, paging on in hot order, opening a poster's
 * card and falling back to login without a token. The last test covers recovery from an offline
 * refresh and load-more.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CircleTopicDetailActivityTest extends TopicsBase {

    private static RecyclerView list(CircleTopicDetailActivity a) {
        return a.findViewById(R.id.kf_listView);
    }

    /** The text of a view in the opinion at index i (adapter row 0 is the topic's header). */
    private static String field(CircleTopicDetailActivity a, int i, int id) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so this reads
        // only opinions currently on screen.
        RecyclerView.ViewHolder h = list(a).findViewHolderForAdapterPosition(i + 1);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /** Taps a view in the opinion at index i. */
    private static void tap(CircleTopicDetailActivity a, int i, int id) {
        list(a).findViewHolderForAdapterPosition(i + 1).itemView.findViewById(id).performClick();
    }

    private static CircleTopicDetailActivity open() throws Exception {
        CircleTopicDetailActivity a = start(CircleTopicDetailActivity.class, new Intent().putExtra("id", "1"));
        waitFor("the opinions", () -> textOf(list(a)).contains("不让客户白跑一趟。"));
        return a;
    }

    @Test
    public void wallNewThenHotLikeAndUnlikePostAndShare() throws Exception {
        loginAs("10001", "123456");
        CircleTopicDetailActivity a = open();
        String shown = textOf(list(a));
        // The header shows the participant count, the topic title and subtitle, and the hot and
        // new tabs; the wall opens in newest-first order.
        assertTrue(shown.contains("2人\n你心中的好服务是什么样？\n说说让你印象最深的一次服务\n热门\n最新\n"));
        assertEquals("阿杰", field(a, 0, R.id.tv_topic_kf_item_userName));
        assertEquals("王老师", field(a, 1, R.id.tv_topic_kf_item_userName));

        // In hot order the second opinion moves to the top with 2 likes. The first tap on its like
        // removes the user's existing like (2 to 1), and the second tap restores it.
        tap(a.findViewById(R.id.tv_topic_kf_hot));
        waitFor("the hot order", () -> field(a, 0, R.id.tv_topic_kf_item_userName).equals("王老师"));
        assertEquals("2", field(a, 0, R.id.tv_topic_kf_zanNum));
        tap(a, 0, R.id.ll_kf_zan);
        waitFor("the unlike", () -> field(a, 0, R.id.tv_topic_kf_zanNum).equals("1"));
        tap(a, 0, R.id.ll_kf_zan);
        waitFor("the like", () -> field(a, 0, R.id.tv_topic_kf_zanNum).equals("2"));

        EditText input = a.findViewById(R.id.et_topic_kf_detail_input);
        input.setText("多一点耐心");
        tap(a.findViewById(R.id.btn_topic_kf_detail_submit));
        // After a post, the list returns to newest first with the new opinion at index 0 under the
        // user's name, and the input is cleared.
        waitFor("my opinion first in the new list", () -> field(a, 0, R.id.tv_topic_kf_content).equals("多一点耐心"));
        assertEquals("小林", field(a, 0, R.id.tv_topic_kf_item_userName));
        assertEquals("", input.getText().toString());

        assertEquals("http://school.example/share/index.php?module=topicdetail&id=1",
                copyLink(a, R.id.rl_btn_topic_kf_share2));
        assertEquals("复制链接成功\n", lastDialogText());
    }

    @Test
    public void anEmptyOpinionIsRefused() throws Exception {
        loginAs("10001", "123456");
        CircleTopicDetailActivity a = open();
        tap(a.findViewById(R.id.btn_topic_kf_detail_submit));
        assertEquals("请输入您的看法", ShadowToast.getTextOfLatestToast());
        runFor(500);
        // Opinion counts subtract 2 from the adapter count for the header and the load-more
        // footer, so 2 opinions remain and the refused post added none.
        assertEquals(2, list(a).getAdapter().getItemCount() - 2);
    }

    @Test
    public void loadMoreGoesOnWithTheHotList() throws Exception {
        loginAs("10002", "abc123");
        String token = SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "").toString();
        // Ten more opinions by another user through the API make 12 with the two shown before, so
        // a second page exists.
        for (int i = 1; i <= 10; i++) {
            assertEquals("0", post("Say/addSayAction", form(token, "say_topic_id", "1", "content", "看法" + i))
                    .getString("code"));
        }
        loginAs("10001", "123456");
        CircleTopicDetailActivity a = start(CircleTopicDetailActivity.class, new Intent().putExtra("id", "1"));
        waitFor("the first page", () -> textOf(list(a)).contains("看法10"));
        tap(a.findViewById(R.id.tv_topic_kf_hot));
        waitFor("the hot order", () -> field(a, 0, R.id.tv_topic_kf_item_userName).equals("王老师"));
        // The first hot page holds 10 opinions.
        assertEquals(10, list(a).getAdapter().getItemCount() - 2);

        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        list(a).scrollToPosition(adapter.getItemCount() - 1);
        waitFor("the second page", () -> adapter.getItemCount() - 2 == 12);
        list(a).scrollToPosition(adapter.getItemCount() - 1);
        runFor(1000);
        // Page 2 of the hot list (not of the new one, which would repeat 王老师's), and no page 3.
        assertEquals(12, adapter.getItemCount() - 2);
        // Indexes 10 and 11 are the two opinions the second hot page adds.
        assertEquals("看法1", field(a, 10, R.id.tv_topic_kf_content));
        assertEquals("不让客户白跑一趟。", field(a, 11, R.id.tv_topic_kf_content));
    }

    @Test
    public void anAvatarOpensThatPersonsCardWhichOpensTheLoginOnceTheTokenIsGone() throws Exception {
        loginAs("10001", "123456");
        CircleTopicDetailActivity a = open();
        // Newest first: 王老师's opinion is the second.
        tap(a, 1, R.id.civ_topic_kf_item_head);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof UserInfoDialog);
        waitFor("the card", () -> textOf(card.getWindow().getDecorView()).contains("王珊"));
        // The card lists the poster's profile fields as returned for user 10002, and its close
        // icon dismisses it.
        assertEquals("王老师\n王珊\n10002\n进阶学员\n560\n培训中心\n总行\n", textOf(card.getWindow().getDecorView()));
        card.findViewById(R.id.iv_user_info_cha).performClick();
        waitFor("the card to close", () -> !card.isShowing());

        // With the stored token cleared, the next avatar tap starts LoginActivity instead of
        // loading a card.
        SP.setParam(a, "user_token", "");
        tap(a, 0, R.id.civ_topic_kf_item_head);
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedRefreshOrLoadMoreEndsAndTheNextLoadMoreGetsTheMissedPage() throws Exception {
        loginAs("10002", "abc123");
        String token = SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "").toString();
        for (int i = 1; i <= 10; i++) {
            post("Say/addSayAction", form(token, "say_topic_id", "1", "content", "看法" + i));
        }
        loginAs("10001", "123456");
        StubServer.down = true;
        CircleTopicDetailActivity a = start(CircleTopicDetailActivity.class, new Intent().putExtra("id", "1"));
        XRefreshView refresh = a.findViewById(R.id.topic_xrefreshview);
        // Started offline, the refresh header must still reach its finished text.
        waitFor("the failed refresh to end", () -> textOf(refresh.getChildAt(0)).contains("更新完成"));

        StubServer.down = false;
        refresh.startRefresh();
        waitFor("the first page", () -> textOf(list(a)).contains("看法10"));
        runFor(1500);
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        // The load-more footer comes from the library's BaseRecyclerAdapter; while a page loads it
        // shows the loading text.
        View footer = ((BaseRecyclerAdapter<?>) adapter).getCustomLoadMoreView();
        StubServer.down = true;
        list(a).scrollToPosition(adapter.getItemCount() - 1);
        waitFor("the load", () -> textOf(footer).contains("加载中..."));
        waitFor("the failed load to end", () -> !textOf(footer).contains("加载中..."));

        StubServer.down = false;
        // Scrolling back to the top and then to the end again starts another load-more, which must
        // fetch the page that failed, so the count reaches 12 and no page is skipped.
        list(a).scrollToPosition(0);
        runFor(100);
        list(a).scrollToPosition(adapter.getItemCount() - 1);
        waitFor("the second page", () -> adapter.getItemCount() - 2 == 12);
    }
}
