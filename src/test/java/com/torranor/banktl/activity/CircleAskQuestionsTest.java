/*
 * Drives asking a question from start to finish, then finds it in the circle feed. The title
 * screen refuses an empty title and otherwise passes the title to the content screen. The content
 * screen refuses empty details, takes two photos from a GET_CONTENT result and uploads them. After
 * the upload, the title screen's result closes it and sets the feed's static refresh flag. The
 * feed is then opened to check the new question, its poster and both uploaded pictures.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.torranor.banktl.R;
import com.torranor.banktl.fragment.QuestionAndAnswerFragment;
import com.torranor.banktl.model.Circle4QiQuestionAndAnswerM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleAskQuestionsTest extends QaBase {

    /** A 1600x2400 photo in the phone's storage. */
    private static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(1600, 2400, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void aQuestionWithTwoPicturesIsSentAndLeadsTheFeed() throws Exception {
        loginAs("10001", "123456");
        CircleAskQuestionsInputTitleActivity title = start(CircleAskQuestionsInputTitleActivity.class, new Intent());
        tap(title.findViewById(R.id.btn_ask_question_continue));
        assertTrue(lastDialogText().contains("请输入标题"));
        // No activity may start after the refused tap, so an empty title stops the flow before the
        // content screen.
        assertNull(nextStarted());
        ((EditText) title.findViewById(R.id.et_ask_question_input_title)).setText("柜面业务高峰怎么分流？");
        tap(title.findViewById(R.id.btn_ask_question_continue));
        Intent toContent = nextStarted();
        assertEquals("柜面业务高峰怎么分流？", toContent.getStringExtra("title"));

        CircleAskQuestionsInputContentActivity content = start(CircleAskQuestionsInputContentActivity.class, toContent);
        tap(content.findViewById(R.id.btn_ask_question_submit));
        assertTrue(lastDialogText().contains("请输问题详情"));
        RecyclerView grid = content.findViewById(R.id.question_detail_recycler);
        // Before any picture is picked, the grid holds only the add tile, and tapping it must
        // launch ACTION_GET_CONTENT.
        waitFor("the add tile", () -> grid.getChildCount() == 1);
        tap(grid.getChildAt(0));
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File one = photo("one.jpg");
        File two = photo("two.jpg");
        // The original bytes are kept so the test can later prove that scaling for upload left the
        // file on the phone as it was.
        byte[] original = Files.readAllBytes(one.toPath());
        // Both files travel in one ClipData, the multi-select form of a picker result, so the
        // screen must read every clip item; the grid then grows to 3 children, 2 pictures plus the
        // add tile.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(one));
        clip.addItem(new ClipData.Item(Uri.fromFile(two)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(content).receiveResult(pick, Activity.RESULT_OK, picked);
        waitFor("two pictures and the add tile", () -> grid.getChildCount() == 3);
        // Tapping a picture must open a dialog, which is dismissed before the details are typed.
        tap(grid.getChildAt(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) content.findViewById(R.id.et_ask_question_input_content)).setText("每天上午十点排队最长。");
        tap(content.findViewById(R.id.btn_ask_question_submit));
        // The content screen finishes with RESULT_OK once the upload is done.
        waitFor("the upload", content::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        assertArrayEquals("the photo in the phone stays as taken", original, Files.readAllBytes(one.toPath()));

        // The static flag is cleared first, so the assertion below proves that the title screen
        // sets it when it receives OK.
        QuestionAndAnswerFragment.start_refresh = false;
        // Delivering OK for the content request back to the title screen must finish it as well,
        // which closes both steps of the flow.
        shadowOf(title).receiveResult(toContent, Activity.RESULT_OK, null);
        assertTrue(title.isFinishing());
        assertTrue(QuestionAndAnswerFragment.start_refresh);

        CircleActivity circle = start(CircleActivity.class, new Intent());
        ListView qa = circle.findViewById(R.id.lv_circle_qa4qi);
        // The new question is expected at list position 1, with the logged-in user's nickname and
        // both pictures.
        waitFor("the feed", () -> rows(qa) == 4);
        Circle4QiQuestionAndAnswerM q = (Circle4QiQuestionAndAnswerM) qa.getItemAtPosition(1);
        assertEquals("柜面业务高峰怎么分流？", q.getTitle());
        assertEquals("小林", q.getuNickname());
        assertEquals(2, q.getPics().length);
        // inJustDecodeBounds reads only the size of the second uploaded picture from its URL; 800
        // wide against the 1600-wide original shows a scaled copy was sent, and no URL in the
        // array may be null.
        BitmapFactory.Options sent = new BitmapFactory.Options();
        sent.inJustDecodeBounds = true;
        try (InputStream in = new URL(q.getPics()[1]).openStream()) {
            BitmapFactory.decodeStream(in, null, sent);
        }
        assertEquals("a scaled copy is sent", 800, sent.outWidth);
        assertFalse(Arrays.asList(q.getPics()).contains(null));
    }
}
