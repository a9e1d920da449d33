/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test, freshProcess starts
 * the ApiServer, points the app at it through a system property, and resets static state, which
 * survives from test to test because the JVM stays. The helpers then act as a user and the system
 * would: they sign in by QR code, run the started service, find started activities and hand
 * results back. They also wait on the main looper while work finishes on other threads: waitUntil
 * idles the whole queue each round, and stepUntil runs one task at a time.
 */
package pub.dat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.dat.android.message.MsgManager;
import pub.dat.android.message.WebSocketManager;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.ShareRemoteHostActivity;
import pub.dat.android.ui.login.LoginAccount;
import pub.dat.android.ui.login.LoginActivity;
import pub.dat.android.ui.share.ShareLocalRunActivity;
import pub.dat.android.ui.sys.HelperReceiveFile;
import pub.dat.android.util.SDKService;
import pub.dat.android.util.UtilDB;
import sdk.ApiServer;

/** What every test of the app needs: the API stand-in, a fresh process state, and ways to wait for the app. */
public abstract class AppTestBase {
    @Before
    public void freshProcess() {
        // This is set before any screen is built, so every request the app makes in this test
        // reaches the server that was just started.
        System.setProperty("datpub.apiBaseUrl", ApiServer.start());
        // statics a new process would start without (Robolectric gives each test a new app, not a new JVM)
        UtilDB.tablesCreated = false;
        // The last test's main screen may still run its timer, and cancelling it stops those polls
        // from acting on this test's state.
        if (SysConfig.mainActivity != null) {
            SysConfig.mainActivity.timer.cancel(); // the last test's session watch
        }
        SysConfig.mainActivity = null;
        WebSocketManager last = WebSocketManager.instance;
        if (last != null) {
            // the last test's socket, and its reconnects, reach no app of this test
            last.receiver = null;
            // A count this high ends the socket's retries; HostSideTest uses the same value to
            // stop a socket for good.
            last.reconnectCount = 100;
            if (last.socket != null) last.socket.cancel();
        }
        WebSocketManager.instance = null;
        MsgManager.isConnected = false;
        RemoteClient.connected = false;
        RemoteClient.maxWaitCount = 180;
        Env.IsOffline = false;
        Env.fileAccessEnabled = false;
        Env.DefaultFlagValue = "1";
        ShareLocalRunActivity.finishRequested = false; // a host-name change of an earlier test stops no share of this one
        HelperReceiveFile.transferStatus = "0";
        HelperReceiveFile.cancelled = false;
        LoginAccount.isStartCheckToken = false;
        SysConfig.currentUser = null;
    }

    /** Runs the service the app last started, as a device's system would. */
    public static void runStartedService() {
        // Takes the next service start the app asked for and creates that service with start id 1,
        // because Robolectric starts no service on its own.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SDKService.class, intent).create().startCommand(0, 1);
    }

    /** Signs in through the login screen as a new user does: consent, the QR code scanned, the bridge started. */
    public static MainActivity signIn() throws Exception {
        // Consent is a checkbox in a dialog that the login screen shows on first start, so idle
        // first lets that dialog appear.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.chkAgreePrivacy).performClick();
        // The scan happens outside the app, over HTTP, so the app learns of it only through the
        // login screen's polling below.
        scanQrCode();
        waitUntil(() -> {
            idleFor(1000); // the login screen polls the sign-in every second
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
        });
        runStartedService();
        // The recorded intent is built into a live activity here, because Robolectric only records
        // startActivity calls.
        Intent main = waitForStartedActivity(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** What a phone does with the login screen's QR code: fetch its URL. */
    public static void scanQrCode() throws Exception {
        // The URL comes from the same Env values the login screen puts into its QR code.
        String url = ApiServer.qrUrl(Env.SystemMID, Env.LoginToken);
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
    }

    /**
     * Waits for a start of the given activity class and drops any other starts recorded in the
     * meantime; those are used up and cannot be checked later.
     */
    public static Intent waitForStartedActivity(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            idleFor(1000);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Starts with no component, such as implicit intents, are skipped as well.
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(activity.getName()))) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The array lets the lambda hand the intent out, since a lambda can only use
            // effectively final locals.
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that ends on other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is twenty seconds of real time, not looper time; the 20 ms sleeps give other
        // threads time to post their work.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            // The condition is read after each idle, so tasks that other threads posted have run
            // before it is checked.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper one task at a time until the condition holds, so no later task runs before it is seen. */
    public static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A zero next task time means nothing is queued, so the loop sleeps and lets other
            // threads post work instead of spinning.
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Named pipes (mkfifo) at dir/names: a copy that opens one of them to write waits there until the test opens it too. */
    public static File pipes(File dir, String... names) throws Exception {
        // mkfifo must exist on the machine running the tests; a non-zero exit fails the assertion.
        dir.mkdirs();
        List<String> command = new ArrayList<>(List.of("mkfifo"));
        for (String name : names) command.add(new File(dir, name).getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return dir;
    }

    /**
     * After a cancel: opens the pipes in dir, which never blocks, so the copy held on one goes on; waits until that pipe
     * is gone (a cancelled copy removes the file it began), then checks that the other pipes stand and no file arrived.
     */
    public static void releasePipes(File dir) throws Exception {
        int count = dir.list().length;
        List<RandomAccessFile> open = new ArrayList<>();
        try {
            for (File pipe : dir.listFiles()) open.add(new RandomAccessFile(pipe, "rw"));
            waitUntil(() -> dir.list().length < count);
        } finally {
            // Closing the pipes in finally releases them even when the wait times out.
            for (RandomAccessFile pipe : open) pipe.close();
        }
        // Exactly one pipe must be gone; for example, three pipes leave two. A second missing pipe
        // would mean a second copy had begun.
        assertEquals(count - 1, dir.list().length);
        // Pipes are not regular files, so any entry for which isFile is true is a file that
        // arrived.
        assertEquals(0, dir.listFiles(File::isFile).length);
    }

    /** The java.util.Timer threads alive now: each screen or popup that polls runs one until it is cancelled. */
    public static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads "Timer-" followed by a number unless it is given
        // another name.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    /** Hands a finished screen's result back to the screen that started it, as the framework does. */
    public static void returnResult(Activity to, Activity done) {
        // Only a finished screen hands a result back, so this check catches a screen that never
        // called finish.
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** Fills the remote host editor and saves it. */
    public static void saveHost(ShareRemoteHostActivity editor, String name, String tag, String alias, String code) {
        ((EditText) editor.findViewById(R.id.edit_share_remote_url)).setText(name);
        ((EditText) editor.findViewById(R.id.edit_share_remote_tag)).setText(tag);
        ((EditText) editor.findViewById(R.id.edit_share_remote_alias)).setText(alias);
        ((EditText) editor.findViewById(R.id.edit_share_remote_accesscode)).setText(code);
        click(editor.findViewById(R.id.text_share_remote_host_save));
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text of the standard toast layout; null means no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
