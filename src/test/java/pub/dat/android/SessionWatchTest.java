/*
 * Checks what MainActivity's session watch does after sign-in. A new account name on the server is
 * shown, stored and ends a running share. A token the server no longer accepts restarts the app
 * through ProcessPhoenix. A destroyed main screen leaves no polling timer thread behind.
 */
package pub.dat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.share.ShareLocalRunActivity;
import sdk.ApiServer;

/** MainActivity checks the host name and the token through the bridge every 5 s. */
@RunWith(RobolectricTestRunner.class)
public class SessionWatchTest extends AppTestBase {
    @Test
    public void aChangedHostNameIsStoredShownAndStopsTheShare() throws Exception {
        MainActivity main = signIn();
        // The flag is cleared after sign-in, so only the rename can set it.
        ShareLocalRunActivity.finishRequested = false;
        String renamed = "renamed" + SysConfig.currentUser.accountId;
        // The rename is made on the ApiServer only, so the app must find it by polling.
        ApiServer.find(SysConfig.currentUser.accountId).name_acc = renamed;
        TextView accountName = main.findViewById(R.id.text_accountName);
        waitUntil(() -> renamed.equals(accountName.getText().toString()));
        assertEquals(renamed, SysConfig.currentUser.accountName);
        assertTrue(ShareLocalRunActivity.finishRequested);
    }

    @Test
    public void aTokenTheApiRejectsRestartsTheApp() throws Exception {
        signIn();
        // Deleting the account on the server is what makes the token rejected.
        String url = Env.getApiBaseUrl() + "accont/delete2/?id_acc=" + SysConfig.currentUser.accountId;
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && ProcessPhoenix.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aClosedMainScreenPollsNoMore() throws Exception {
        signIn();
        Set<Thread> polling = timerThreads();
        // the screen made anew, as after a rotation, then closed
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // This passes once every live timer thread was already there before the new screen was
        // built, so the timer that screen started has stopped.
        waitUntil(() -> polling.containsAll(timerThreads()));
    }
}
