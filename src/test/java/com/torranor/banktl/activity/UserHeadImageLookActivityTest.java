/*
 * Tests changing the avatar from the avatar viewer. A picture is taken by the camera or picked in
 * the gallery, uploaded to the stub server, and checked by fetching the avatar URL the server now
 * returns and decoding it. Each picture is a solid PNG of a chosen width, so the width read back
 * shows which picture the server stored. The camera and gallery never run; their results are fed
 * to the viewer through its shadow.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserHeadImageLookActivityTest extends ScreenBase {

    /** A picture of the given size, as PNG. */
    private static void picture(OutputStream out, int width, int height) throws Exception {
        // Only the size matters: the tests compare the width decoded from the server with it.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed here, so callers hand it over and must not use it afterwards.
        out.close();
    }

    /** The avatar that the server now gives the user, fetched and decoded. */
    private static Bitmap avatarOnServer(Activity a) throws Exception {
        // Asks the server for the user's profile with the stored token. The avatar must now be an
        // uploaded file, not the one seeded under files/img.
        String url = post("User/indexAction", "token=" + SP.getParam(a, "user_token", ""))
                .getJSONObject("data").getString("avatar");
        assertTrue(url, url.startsWith("http://api.example/files/upload/"));
        return BitmapFactory.decodeStream(new URL(url).openStream());
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndShown() throws Exception {
        // External storage is marked mounted before the camera is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("10001", "123456");
        UserActivity me = open(UserActivity.class, new Intent()).get();
        waitFor("the profile", () -> ((TextView) me.findViewById(R.id.tv_user_username)).length() > 0);
        tap(me.findViewById(R.id.iv_user_head));
        UserHeadImageLookActivity look = openNext(UserHeadImageLookActivity.class);
        // The viewer loads the current avatar before any edit.
        waitFor("the avatar", ((SubsamplingScaleImageView) look.findViewById(R.id.iv_user_head_img_show))::hasImage);

        tap(look.findViewById(R.id.rl_user_head_img_edit));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.dialog_camera));
        Intent camera = shadowOf(look).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names where the photo goes, a content URI of the app's provider. The
        // test writes a 120 x 80 PNG there itself.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.torranor.banktl.provider/external/head_img.png", photo.toString());
        picture(look.getContentResolver().openOutputStream(photo), 120, 80);
        // RESULT_OK comes with null data, so the viewer must read the photo from the URI it gave
        // the camera.
        shadowOf(look).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the upload", () -> lastDialogText().equals("设置成功\n"));
        // After the upload the choice sheet is closed, and the server's avatar is 120 wide, the
        // photo's width.
        assertFalse(sheet.isShowing());
        assertEquals(120, avatarOnServer(look).getWidth());

        // Back on the Me tab, the avatar passed to the viewer is now an uploaded one.
        tap(me.findViewById(R.id.iv_user_head));
        assertTrue(nextStarted().getStringExtra("avatar").startsWith("http://api.example/files/upload/"));
    }

    /** Opens the screen; once the server is as given, picks a 90 x 60 picture in the gallery. */
    private UserHeadImageLookActivity pickFromGallery(boolean serverDown) throws Exception {
        loginAs("10001", "123456");
        open(UserActivity.class, new Intent());
        UserHeadImageLookActivity look = open(UserHeadImageLookActivity.class,
                new Intent().putExtra("avatar", "http://api.example/files/img/avatar1.png")).get();
        // The server's state is set only after both screens opened, so their own loads succeed and
        // only the upload can fail.
        StubServer.down = serverDown;
        tap(look.findViewById(R.id.rl_user_head_img_edit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_album));
        Intent gallery = shadowOf(look).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        // The picked picture is a 90 x 60 PNG file in the cache directory.
        File file = new File(look.getCacheDir(), "beach.png");
        picture(new FileOutputStream(file), 90, 60);
        Uri picked = Uri.parse("content://gallery.example/pictures/7");
        // A one-row cursor whose single DATA column holds the file's path is registered for the
        // picked URI, so a query of that URI leads to the file.
        RoboCursor media = new RoboCursor(); // the gallery's provider knows the picture's file
        media.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        media.setResults(new Object[][] {{file.getPath()}});
        shadowOf(look.getContentResolver()).setCursor(picked, media);
        // The gallery's result carries only the picked URI as its data.
        shadowOf(look).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        return look;
    }

    @Test
    public void aPictureFromTheGalleryIsUploaded() throws Exception {
        UserHeadImageLookActivity look = pickFromGallery(false);
        waitFor("the upload", () -> lastDialogText().equals("设置成功\n"));
        // The avatar on the server is 90 wide, the width of the gallery picture.
        assertEquals(90, avatarOnServer(look).getWidth());
    }

    @Test
    public void anUploadTheServerDoesNotAnswerClosesItsLoading() throws Exception {
        pickFromGallery(true);
        // Right after the pick, the latest dialog is the upload's loading dialog, and it must
        // close once the failed upload ends.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("请稍后...\n", lastDialogText());
        waitFor("the loading to close", () -> !loading.isShowing());
    }
}
