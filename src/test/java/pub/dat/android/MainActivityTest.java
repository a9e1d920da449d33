/*
 * Checks the main screen's bottom bar in both sign-in modes. Online, the bar switches among the
 * share, remote, backup and local tabs; offline, it offers only the local tab and an exit item.
 * signInOffline drives the login screen's offline choice and fills the data folder before the main
 * screen is built, and shownTab reads which fragment the navigation host shows.
 */
package pub.dat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pub.dat.android.sys.Env;
import pub.dat.android.ui.backup.BackupFragment;
import pub.dat.android.ui.contact.ContactFragment;
import pub.dat.android.ui.local.LocalFragment;
import pub.dat.android.ui.login.LoginActivity;
import pub.dat.android.ui.share.ShareFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * The login screen's offline choice as a new user takes it (consent, then "offline"), with these entries put in
     * the data folder first (names ending in "/" are folders); returns the main screen.
     */
    public static MainActivity signInOffline(String... entries) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.chkAgreePrivacy).performClick();
        // Offline needs no QR scan and no service run; the method then only waits for the
        // MainActivity start.
        login.findViewById(R.id.text_offline).performClick();
        // A file's content is its own entry name; for example, "Trip/a.txt" holds those ten bytes,
        // and its parent folders are made first.
        for (String entry : entries) {
            File file = new File(Env.getDataDir(), entry);
            file.getParentFile().mkdirs();
            if (entry.endsWith("/")) file.mkdir();
            else Files.write(file.toPath(), entry.getBytes());
        }
        // The intent the login screen started is turned into the real MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStartedActivity(MainActivity.class)).setup().get();
        idle();
        return main;
    }

    static Fragment shownTab(MainActivity main) {
        // Idling first lets a pending tab change finish before the host is asked.
        idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // The navigation host marks the tab it shows as its primary navigation fragment.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void onlineTheFourTabsSwitch() throws Exception {
        MainActivity main = signIn();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // The exit item appears only in the offline menu.
        assertNull(nav.getMenu().findItem(R.id.navigation_exitoffline));
        assertTrue(shownTab(main) instanceof ShareFragment);
        nav.setSelectedItemId(R.id.navigation_remote);
        assertTrue(shownTab(main) instanceof ContactFragment);
        nav.setSelectedItemId(R.id.navigation_backup);
        assertTrue(shownTab(main) instanceof BackupFragment);
        nav.setSelectedItemId(R.id.navigation_local);
        assertTrue(shownTab(main) instanceof LocalFragment);
        nav.setSelectedItemId(R.id.navigation_share);
        assertTrue(shownTab(main) instanceof ShareFragment);
    }

    @Test
    public void offlineShowsOnlyTheLocalTab() throws Exception {
        MainActivity main = signInOffline();
        assertTrue(shownTab(main) instanceof LocalFragment);
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The offline menu holds exactly two items: local first, then exit.
        assertEquals(2, menu.size());
        assertEquals(R.id.navigation_local, menu.getItem(0).getItemId());
        assertEquals(R.id.navigation_exitoffline, menu.getItem(1).getItemId());
    }
}
