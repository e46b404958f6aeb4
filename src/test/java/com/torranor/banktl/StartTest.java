package com.torranor.banktl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torranor.banktl.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: launches the app from its manifest as a phone's launcher does, follows it to the screen it
 * shows (the login, since no one is logged in), saves that screen as target/start.png and prints what it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLogin() throws Exception {
        // The launcher's own intent for this package, so the test follows whichever activity the
        // manifest marks as the entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is taken from that intent by name. Setup runs create, start and resume, and
        // there the entry screen starts the next one.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup();
        Intent next = waitForStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity shown = start(LoginActivity.class, next);

        View screen = shown.getWindow().getDecorView();
        // Sized from the decor view as the qualifiers above lay it out (360×640 dp at xhdpi).
        // ARGB_8888 keeps full colour.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String text = textOf(screen);
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (saved " + file.getAbsolutePath() + ")\n"
                + text);
        assertTrue(text.contains("登录"));
    }
}
