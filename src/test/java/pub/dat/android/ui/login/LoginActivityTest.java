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

import java.io.File;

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
    @Test
    public void freshInstallShowsLoginScreenAndPrivacyConsent() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        assertEquals("Ver.1.0.1", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        assertFalse(activity.btnLogin.isEnabled());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNotNull(consent.findViewById(R.id.chkAgreePrivacy));
    }

    @Test
    public void qrSignInOpensTheMainScreenAsTheSignedInUser() throws Exception {
        MainActivity main = signIn();
        assertNotNull(main);
        UserInfo user = SysConfig.currentUser;
        Account account = ApiServer.find(user.accountId);
        assertEquals(account.name_acc, user.accountName);
        assertEquals(String.valueOf(account.id), UtilDB.getIcon("id_acc"));
        assertFalse(user.token.isEmpty());
        assertEquals("1", UtilDB.getIcon(Env.IsAllowRemoteUploadKey));
        assertTrue(new File(Env.getDataDir(), UtilDB.getIcon(Env.SaveAtDirKey)).isDirectory());
    }
}
