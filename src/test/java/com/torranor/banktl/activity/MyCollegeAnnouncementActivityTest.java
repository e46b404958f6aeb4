/*
 * Tests the announcement list: two pages load on their own, a row opens its picture in
 * View_Type_TuwenActivity, which closes on a tap, and a page that failed while StubServer.down was
 * set loads when the footer is tapped.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.torranor.banktl.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyCollegeAnnouncementActivityTest extends ScreenBase {

    @Test
    public void announcementsArePagedAndOneOpensItsPicture() throws Exception {
        loginAs("10001", "123456");
        MyCollegeAnnouncementActivity a = open(MyCollegeAnnouncementActivity.class, new Intent()).get();
        ListView lv = a.findViewById(R.id.lv_college_announcement);
        PtrFrameLayout frame = a.findViewById(R.id.lv_college_ptr_frame);
        // Eleven rows means both pages; the further 1.5 s then confirms that no third page
        // follows.
        waitFor("both pages", () -> rows(lv) == 11 && !frame.isRefreshing());
        runFor(1500);
        assertEquals(11, rows(lv));

        tapRow(lv, 0);
        Intent open = nextStarted();
        assertEquals("http://api.example/files/img/long2.png", open.getStringExtra("url"));
        // The row passes its picture's address and the isover flag as extras.
        assertTrue(open.getBooleanExtra("isover", false));
        assertEquals(View_Type_TuwenActivity.class.getName(), open.getComponent().getClassName());
        View_Type_TuwenActivity picture = (View_Type_TuwenActivity) open(View_Type_TuwenActivity.class, open).get();
        SubsamplingScaleImageView image = picture.findViewById(R.id.scale_imageview);
        // The picture loads asynchronously, so the tap waits until the view has an image.
        waitFor("the picture", image::hasImage);
        tap(image);
        assertTrue(picture.isFinishing());
    }

    @Test
    public void aPageThatFailedComesWhenTheFooterIsTapped() throws Exception {
        loginAs("10001", "123456");
        MyCollegeAnnouncementActivity a = open(MyCollegeAnnouncementActivity.class, new Intent()).get();
        ListView lv = a.findViewById(R.id.lv_college_announcement);
        waitFor("the first page", () -> rows(lv) == 10);
        // The server is down once the first page is in, so the automatic request for the second
        // page fails.
        StubServer.down = true;
        View footer = footer(lv);
        waitFor("the failure", () -> failed(lv));
        StubServer.down = false;
        tap(footer);
        waitFor("the second page", () -> rows(lv) == 11);
    }
}
