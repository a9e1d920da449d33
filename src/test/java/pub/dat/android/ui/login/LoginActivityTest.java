/*
 * Drives LoginActivity through Robolectric, from the first-run privacy consent to signing in,
 * failing, polling, offline mode and deleting an account. The consent answer, the stored account
 * id and the upload and save-folder settings all live in UtilDB, and the tests read them back from
 * there. SysConfig.currentUser and the ApiServer account store tie the signed-in user to an
 * account. Consent must come first, because the login button stays disabled until it is given.
 * Several tests advance the main looper's clock by hand with idleFor, since sign-in and logout
 * steps are polled or delayed rather than run at once.
 */
package pub.dat.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pub.dat.android.AppTestBase;
import pub.dat.android.MainActivity;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.util.UtilDB;
import sdk.ApiServer;
import sdk.ApiServer.Account;
import pub.dat.android.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {
    /** The certificate the WeChat SDK checks an installed WeChat against. */
    static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    @Test
    public void freshInstallShowsLoginScreenAndPrivacyConsent() throws Exception {
        // setup() takes the activity through create, start and resume, so anything the screen
        // shows at start, such as the consent dialog, already exists when it returns.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        assertEquals("Ver.1.0.1", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        // With no stored consent the login button starts disabled.
        assertFalse(activity.btnLogin.isEnabled());
        // No dialog was opened by the test, so the latest one must be the consent dialog that the
        // screen showed during startup.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNotNull(consent.findViewById(R.id.chkAgreePrivacy));
        // the page the consent shows is in the app's assets
        String page = shadowOf((WebView) consent.findViewById(R.id.privacyContent)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy.html", page);
        // Opening the asset proves the URL names a file that ships with the app; read() returns -1
        // only at end of stream, so a result of 0 or more means the page has at least one byte.
        try (InputStream in = activity.getAssets().open("privacy.html")) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void agreeingStoresTheConsentAndEnablesLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.chkAgreePrivacy).performClick();
        idle();
        assertFalse(consent.isShowing());
        assertTrue(activity.btnLogin.isEnabled());
        // Agreeing stores the string "1" under Env.IsAllowPrivacyKey, and that is what the next
        // start reads.
        assertEquals("1", UtilDB.getIcon(Env.IsAllowPrivacyKey));
        // the next start asks no more
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.btnLogin.isEnabled());
    }

    @Test
    public void rejectingShowsItsToast() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        // This is the reject control of the same dialog.
        consent.findViewById(R.id.chkRejectPrivacy).performClick();
        idle();
        assertFalse(consent.isShowing());
        // The toast text is checked only by containment, so extra text around it does not fail the
        // test.
        assertTrue(lastToast().contains("正在退出"));
        // Rejecting stores no consent: the key reads back empty rather than "1".
        assertEquals("", UtilDB.getIcon(Env.IsAllowPrivacyKey));
    }

    @Test
    public void qrSignInOpensTheMainScreenAsTheSignedInUser() throws Exception {
        // signIn runs the QR flow through to the main screen; the checks below read what that flow
        // left in SysConfig, UtilDB and the data directory.
        MainActivity main = signIn();
        assertNotNull(main);
        UserInfo user = SysConfig.currentUser;
        // The account is looked up at the API by the id the signed-in user carries, so its name
        // must match the one the app shows for the user.
        Account account = ApiServer.find(user.accountId);
        assertEquals(account.name_acc, user.accountName);
        // The account id is stored as a decimal string under "id_acc".
        assertEquals(String.valueOf(account.id), UtilDB.getIcon("id_acc"));
        assertFalse(user.token.isEmpty());
        // Signing in also switches remote upload on ("1") and creates the folder named under
        // Env.SaveAtDirKey inside the data directory.
        assertEquals("1", UtilDB.getIcon(Env.IsAllowRemoteUploadKey));
        assertTrue(new File(Env.getDataDir(), UtilDB.getIcon(Env.SaveAtDirKey)).isDirectory());
    }

    @Test
    public void aFailedLoginResultShowsItsToast() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        scanQrCode();
        // one task at a time, so the account is gone once the poll has entered the app and before the socket's
        // connect is handled (the bridge may run already, from an earlier test of this process)
        stepUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // The id stored under "id_acc" at this point names the account that the pending login
        // refers to.
        String id = UtilDB.getIcon("id_acc");
        // The account is deleted through the API's delete endpoint (path spelled as the server has
        // it). The response is closed unread, since only the deletion matters.
        new OkHttpClient().newCall(new Request.Builder().url(Env.getApiBaseUrl() + "accont/delete2/?id_acc=" + id).build()).execute().close();
        // The started service that was peeked at above runs only now, so it handles the socket
        // connect against an account that no longer exists.
        runStartedService();
        waitUntil(() -> login.getString(R.string.login_failed).equals(lastToast()));
        // A failed login starts no activity, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Every poll gets a 502 with an empty body. The test passes only if the activity sends a
     * second request, so an empty error must not end the polling.
     */
    @Test
    public void aSignInPollAnsweredWithAnEmptyErrorIsRetried() throws Exception {
        MockWebServer api = new MockWebServer();
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(502); // a proxy's error, with no body
            }
        });
        api.start();
        // The property is set before the activity is built, so that the activity's requests go to
        // the mock server; the request count below shows that they do.
        System.setProperty("datpub.apiBaseUrl", api.url("/api2/").toString());
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil(() -> {
            idleFor(1000); // a poll a second
            // One request could be the only one ever sent, so it takes two to prove that a retry
            // happened.
            return api.getRequestCount() >= 2;
        });
        api.shutdown();
    }

    @Test
    public void aClosedLoginScreenPollsNoMore() throws Exception {
        // Timer threads alive before the screen exists, so that ones from earlier tests are not
        // counted against this one.
        Set<Thread> polling = timerThreads();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Destroying the screen must both drop the queued checkTokenTask and end any timer thread
        // it started.
        login.pause().stop().destroy();
        assertFalse(login.get().pollHandler.hasCallbacks(login.get().checkTokenTask));
        // containsAll holds once every timer thread now alive was already alive before, so all
        // threads the screen started have ended.
        waitUntil(() -> polling.containsAll(timerThreads()));
    }

    @Test
    public void weChatLoginAsksOnFirstRunThenPollsUntilItRunsOut() throws Exception {
        // A package with this name and signature is installed in the shadow package manager, so
        // the screen treats that app as present.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature(WECHAT_SIGNATURE)};
        // The package is installed before the activity is built, because the visibility checks
        // below depend on what the screen finds when it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.chkAgreePrivacy).performClick();
        idle();
        assertEquals(View.VISIBLE, login.btnLogin.getVisibility());
        // With the package present, the screen shows the login button and hides the QR image.
        assertEquals(View.INVISIBLE, login.qrcodeImage.getVisibility());

        login.btnLogin.performClick();
        idle();
        // The first tap opens a first-run dialog that has only its OK button, since cancel is
        // GONE.
        Dialog firstRun = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, firstRun.findViewById(R.id.btn_confirm_cancel).getVisibility());
        firstRun.findViewById(R.id.btn_confirm_ok).performClick();
        idle();
        // After OK the button is disabled and the progress bar is visible for as long as the poll
        // runs.
        assertFalse(login.btnLogin.isEnabled());
        assertEquals(View.VISIBLE, login.loadingProgress.getVisibility());

        // Each loop moves the clock one second, so each pass gives the poll one more attempt; the
        // button comes back only when polling stops.
        waitUntil(() -> {
            idleFor(1000); // a poll a second
            return login.btnLogin.isEnabled();
        });
        // Polling stops after 12 polls with no answer. The button then gets back its label and the
        // run-out toast is shown.
        assertEquals(12, login.pollCount);
        assertEquals("微信一键登录", login.btnLogin.getText().toString());
        assertTrue(lastToast().contains("登录超时"));
    }

    @Test
    public void offlineModeShowsOnlyTheLocalTabAndItsExitRestartsTheApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.textOffline.performClick();
        // The offline link starts the main screen by intent rather than building it, so the test
        // builds MainActivity from that intent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        Menu menu = main.navView.getMenu();
        // Offline, the bottom menu has just two items, the local tab and the exit item, and the
        // local tab is selected.
        assertEquals(2, menu.size());
        assertNotNull(menu.findItem(R.id.navigation_local));
        assertNotNull(menu.findItem(R.id.navigation_exitoffline));
        assertEquals(R.id.navigation_local, main.navView.getSelectedItemId());

        main.navView.findViewById(R.id.navigation_exitoffline).performClick();
        idle();
        // Exit asks for confirmation first; only OK leads to the restart.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        idle();
        // The restart shows up as a ProcessPhoenix activity started on the application context.
        assertEquals(ProcessPhoenix.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountNeedsAnAccountThenRemovesItHereAndAtTheApi() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no stored account id there is nothing to delete, so only a toast follows and no
        // dialog opens.
        login.textDeleteAccount.performClick();
        idle();
        assertTrue(lastToast().contains("没有数据可以删除"));

        Account account = ApiServer.account("delete-me");
        // Storing the id makes this account the one that delete removes, both at the API and in
        // the app's data.
        UtilDB.putIcon("id_acc", String.valueOf(account.id));
        // The app keeps an account's files in a folder under filesDir named by the account id; a
        // file is written there so that its removal can be seen.
        File accountDir = new File(login.getFilesDir(), String.valueOf(account.id));
        File saved = new File(accountDir, "datpub/MyDownloads/a.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "a".getBytes());
        login.textDeleteAccount.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_cancel).performClick();
        // One second of clock time lets any delayed work run, so the file and the id surviving
        // show that cancel really deleted nothing.
        idleFor(1000);
        assertTrue(saved.exists());
        assertEquals(String.valueOf(account.id), UtilDB.getIcon("id_acc"));

        login.textDeleteAccount.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        idle();
        // The account is removed at the API first; the extra half second then lets the local
        // clean-up run.
        waitUntil(() -> ApiServer.find(account.id) == null);
        idleFor(500);
        // After the local clean-up the stored id reads back empty and the account's folder is
        // gone.
        assertEquals("", UtilDB.getIcon("id_acc"));
        assertTrue(lastToast().contains("已经被全部清除"));
        assertFalse(accountDir.exists());
        // The restart follows the clean-up after a delay, so the clock is moved on again before
        // the restart is checked.
        idleFor(1000);
        assertEquals(ProcessPhoenix.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
