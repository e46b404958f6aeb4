package com.torranor.banktl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.SimpleHUD;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stand-in server runs in-process with its data reset before each test, and the screens are
 * driven as a person would, idling the main looper while their server calls come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.MovingAnimationClock.class})
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves and trusts the stand-in's HTTPS
public abstract class AppTest {

    // Started once for the class; resetServer restores its data before each test.
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void resetServer() throws Exception {
        StubServer.reset();
        // Host setting: the first image decoded from a file sets up the native runtime's JNI class references; done
        // first on xUtils' image thread it has aborted the JVM here ("Class not found: java/nio/LongBuffer").
        BitmapFactory.decodeFile("stubs/server/files/img/avatar1.png");
        // Host setting: SDK 35's ActivityThread asks a system context that Robolectric leaves unset whether an
        // activity started through a LocalActivityManager (TLMainActivity's tabs) belongs to the SDK sandbox.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                (FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // Kept across tests: xUtils drops a click within 300 ms of wall time after the last one, and SimpleHUD keeps
        // its dialog, which belongs to the looper of the test that showed it.
        clearClickGuard();
        ReflectionHelpers.setStaticField(SimpleHUD.class, "dialog", null);
    }

    /** A click, then the app runs on for the 300 ms of xUtils' click guard, whose mark is cleared first. */
    protected static void tap(View v) throws Exception {
        // The field is a private one of xUtils found by name; if it is renamed, this throws.
        clearClickGuard();
        v.performClick();
        // runFor rounds up to whole 16 ms frames: 350 ms gives 22 frames, 352 ms of app time.
        runFor(350);
    }

    /** Clears xUtils' mark of the last click, so that the next click is taken. */
    protected static void clearClickGuard() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"),
                "lastClickTime", 0L);
    }

    /**
     * Runs the main looper frame by frame, 16 ms of its clock a frame, until the condition holds (server calls answer
     * on other threads). A frame runs at most a few hundred tasks, so views that re-post themselves until an animation
     * ends (pull-to-refresh scrollers) see time pass as on a phone.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Fifteen seconds of wall time. App time moves 16 ms a frame whatever the wall clock does.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            frame();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last frame still
            // passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // A real sleep gives server and image threads time to answer.
            Thread.sleep(5);
        }
    }

    /** Lets the app run for the given milliseconds of its clock. */
    protected static void runFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 16) {
            frame();
            Thread.sleep(5);
        }
    }

    private static void frame() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The cap keeps a task that re-posts itself from filling the frame. Leftover tasks wait
        // until after the clock moves.
        for (int i = 0; i < 300 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        // The clock moves after the tasks, so tasks due within the next 16 ms run in the next
        // frame.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
    }

    /** Logs in through the server's login endpoint, as LoginActivity does, and keeps the token. */
    protected static void loginAs(String card, String password) throws Exception {
        // card and password go in unencoded, so they must not hold '&', '=' or '+'.
        JSONObject data = post("Public/loginAction", "usercard=" + card + "&password=" + password).getJSONObject("data");
        // Stored through SP, in the same preferences file as the app, so screens started next find
        // the login.
        SP.setParam(RuntimeEnvironment.getApplication(), "user_token", data.getString("token"));
        SP.setParam(RuntimeEnvironment.getApplication(), "userid", data.getString("uid"));
    }

    /** Calls "C/a" of the stand-in server with the body ("token=...&...") and gives its answer. */
    public static JSONObject post(String ca, String body) throws Exception {
        // ca needs exactly one slash: "Public/loginAction" gives c=Public and a=loginAction.
        // Without a slash this throws ArrayIndexOutOfBoundsException.
        String[] p = ca.split("/");
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://api.example/app/index.php?c=" + p[0] + "&a=" + p[1]).openConnection();
        // Setting setDoOutput makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The \A delimiter reads the whole answer as one token. An empty body throws
        // NoSuchElementException.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** A request body: the token, then the names and values (name, value, ...), encoded. */
    public static String form(String token, String... kv) throws Exception {
        StringBuilder b = new StringBuilder("token=" + token);
        // kv holds name, value pairs, and an odd count throws. Only values are encoded: form("t",
        // "q", "a b") gives "token=t&q=a+b".
        for (int i = 0; i < kv.length; i += 2) {
            b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return b.toString();
    }

    /** Logs the card in on another phone and gives its token. */
    public static String token(String card, String password) throws Exception {
        // Unlike loginAs, nothing is stored in SP.
        return post("Public/loginAction", "usercard=" + card + "&password=" + password)
                .getJSONObject("data").getString("token");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup() runs create, start, postCreate, resume and visible, so the screen is shown when
        // this returns.
        return c.setup().get();
    }

    /** Waits for the next screen the app starts. */
    protected static Intent waitForStarted() throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array keeps the one the
        // lambda took.
        waitFor("the next screen", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The next activity that the app asked to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The list's load-more footer. */
    protected static View footer(ListView lv) {
        // The footer is the adapter's last item. getView builds a fresh view rather than returning
        // the one on screen.
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
    }

    /** Whether the list's load-more footer tells of a failed load. */
    protected static boolean failed(ListView lv) {
        // Compares with the footer's exact failure text.
        return ((TextView) footer(lv).findViewById(R.id.tv)).getText().toString().equals("加载出错!点击重试");
    }

    /** All text shown in a view tree, one piece per line. */
    protected static String textOf(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // INVISIBLE and GONE views are skipped together with everything inside them.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text field shows its hint, so the hint counts as shown text.
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (shown != null && shown.length() > 0) {
                b.append(shown).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The text of the dialog shown last (SimpleHUD's messages are dialogs), or "". */
    protected static String lastDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog yet or it has no window.
        return d == null || d.getWindow() == null ? "" : textOf(d.getWindow().getDecorView());
    }
}
