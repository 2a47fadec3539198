package com.mirilia.meijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import com.mirilia.meijia.utils.AppManager;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user does, against a fresh server replacement for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    /**
     * The seeded user the server replacement accepts.
     */
    static final String PHONE = "13800000001", PASSWORD = "123456";
    protected AppServer server;
    private static final PrintStream OUT = System.out;
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        // Java's HTTP clients honour these properties, so the app's requests reach the local
        // server without changing its URLs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // static state outlives a test: the preferences, the screen stack, the user and the progress dialog
        BaseActivity.pref = null;
        AppManager.getStack().clear();
        USER.getUser().setUserID(null);
        // OnResult.pd is private and static, so reflection clears it between tests.
        Field pd = OnResult.class.getDeclaredField("pd");
        pd.setAccessible(true);
        pd.set(null, null);
        LOG.reset();
        // Tees System.out: lines still reach the console and are also kept in LOG for appLog and
        // awaitReplies.
        System.setOut(new PrintStream(OUT, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                LOG.write(buf, off, len);
            }
        });
    }

    @After
    public void stopServer() {
        // Restored before the server stops, so later output isn't captured.
        System.setOut(OUT);
        server.stop();
    }

    /** What the app has written to System.out in this test, the server replacement's lines left out. */
    static String appLog() {
        return LOG.toString().lines().filter(l -> !l.startsWith("[server]") && !l.startsWith("[sms]"))
                .collect(Collectors.joining("\n"));
    }

    /** Idles until the app has handled a reply to each request it has sent (Http and OnResult log each one). */
    static void awaitReplies() {
        await("replies", () -> {
            String log = appLog();
            // A limit of -1 keeps trailing empty pieces, so piece counts track markers. Two sends
            // and one reply split into 3 and 2 pieces.
            return log.split("发送>>>", -1).length == log.split("接收<<<", -1).length;
        });
    }

    /** Idles the main looper until the condition holds (replies arrive from background threads). */
    static void await(String what, BooleanSupplier condition) {
        // Gives up after 8 seconds of wall time. The 5 ms sleep lets background threads deliver
        // their replies.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            // Runs the main thread's posted work before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the app from the manifest's launcher intent. */
    static StartActivity launch() {
        // Uses the launcher intent so the test starts at the manifest's entry screen.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mirilia.meijia");
        return (StartActivity) start(intent);
    }

    static Activity start(Intent intent) {
        try {
            // setup() drives the activity through create, start, resume and visible.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen that `from` opens, checks its class and shows it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = opened(from, expected);
        return (T) start(intent);
    }

    /** Waits for the list screen that `from` opens and shows it; its footer can't be tapped before the first page arrives. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T nextList(Activity from, Class<T> expected) {
        Intent intent = opened(from, expected);
        synchronized (server) { // the server answers once this block ends
            T screen = (T) start(intent);
            // Before the first page arrives, the footer is not clickable.
            assertFalse(screen.findViewById(R.id.tvFooter).isClickable());
            return screen;
        }
    }

    /** Waits for the intent of the screen that `from` opens and checks its class. */
    static Intent opened(Activity from, Class<? extends Activity> expected) {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes the intent, so each call sees the next screen opened.
        await(expected.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** From the launcher, through Start and Login with the seed user, to Main. */
    static MainActivity login() {
        LoginActivity login = next(tap(launch(), R.id.llStart), LoginActivity.class);
        type(login, R.id.etTeleNum, PHONE);
        type(login, R.id.etPsd, PASSWORD);
        return next(tap(login, R.id.bLogin), MainActivity.class);
    }

    static <T extends Activity> T tap(T activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        return activity;
    }

    /** The list's rows, footer left out. */
    static int rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // getCount includes footer views. Header views, if any, count as rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    static void awaitRows(Activity activity, int listId, int count) {
        await(count + " rows", () -> rows(activity, listId) == count);
    }

    /** A value of a row's data in a list filled from maps. */
    static Object cell(ListView list, int position, String key) {
        return ((Map<?, ?>) list.getItemAtPosition(position)).get(key);
    }

    /** Taps a row of a list on the screen or in a dialog. */
    static void tapRow(ListView list, int position) {
        // The position is also used as the child index, so the row must be on screen with the list
        // scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void awaitText(Activity activity, int id, String expected) {
        await(expected, () -> text(activity, id).equals(expected));
    }

    /** Taps the view and waits for the toast it gives. */
    static void tapToast(Activity activity, int id, String expected) {
        // Clears old toasts so a stale one with the same text can't end the wait.
        ShadowToast.reset();
        tap(activity, id);
        awaitToast(expected);
    }

    static void awaitToast(String expected) {
        await("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog that shows now, other than the progress dialog. */
    static Dialog awaitDialog() {
        // Progress dialogs shown during requests don't count.
        await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the alert dialog that shows now. */
    static void answer(int which) {
        ((AlertDialog) awaitDialog()).getButton(which).performClick();
        // Lets the work posted by the click run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The app's preferences file, the one the tests seed and check.
        return app().getSharedPreferences("meijia", Context.MODE_PRIVATE);
    }
}
