package pub.dat.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.util.UtilDB;
import sdk.ApiServer;

/** What every test of the app needs: the API stand-in, a fresh process state, and ways to wait for the app. */
public abstract class AppTestBase {
    @Before
    public void freshProcess() {
        System.setProperty("datpub.apiBaseUrl", ApiServer.start());
        // statics a new process would start without (Robolectric gives each test a new app, not a new JVM)
        UtilDB.tablesCreated = false;
        Env.IsReady = false;
        Env.fileAccessEnabled = false;
        SysConfig.currentUser = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that ends on other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
