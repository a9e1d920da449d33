/*
 * Drives the settings screen through Robolectric the way a user would: each test signs in, opens
 * SettingActivity from the main screen's settings icon, and changes values with its toggles or
 * through the input popup. It then checks the stored value read back with UtilDB.getIcon, what a
 * freshly opened settings screen shows, and the toast that was raised. The last checks of three
 * tests follow a setting into the code that uses it: a new folder share, a new photo share, or the
 * account held by ApiServer. The static helpers open, edit and text carry the steps the tests
 * share.
 */
package pub.dat.android.ui.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import pub.dat.android.AppTestBase;
import pub.dat.android.MainActivity;
import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.ui.share.ShareLocalRunActivity;
import pub.dat.android.ui.share.ShareLocalTest;
import pub.dat.android.util.UtilDB;
import sdk.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {
    /**
     * A fresh empty directory for each test, deleted by JUnit afterwards; only the access-code
     * test puts a file in it.
     */
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    /** Opens the settings as a user does: the settings icon in the share tab's account header. */
    static SettingActivity open(MainActivity main) throws Exception {
        click(main.findViewById(R.id.icon_setting));
        // Robolectric records the intent the click starts instead of launching it, so the activity
        // is built from that intent and taken to resumed with setup(); each call gives a new
        // instance that loads its values again.
        return Robolectric.buildActivity(SettingActivity.class, waitForStartedActivity(SettingActivity.class)).setup().get();
    }

    /** Taps an edit button, types the value into the input popup and confirms it. */
    static void edit(SettingActivity settings, int button, String value) {
        settings.findViewById(button).performClick();
        // Idling lets work posted by the click run, so the popup is up before it is looked for;
        // the idle after confirm does the same for the save and its toast.
        idle();
        // BasePopupView shows each popup in an android.app.Dialog, which is why the latest Dialog
        // is the input popup.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.input_dialog_value)).setText(value);
        popup.findViewById(R.id.input_dialog_btn_confirm).performClick();
        idle();
    }

    static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void rememberMeAndShareRightsAreStoredReadBackAndGivenToANewFolderShare() throws Exception {
        MainActivity main = signIn();
        SettingActivity settings = open(main);
        // Upload is on by default, so the click below turns it off.
        assertTrue(settings.upload_checkbox.isChecked());
        // Each toggle is saved as soon as it is clicked, with no separate save step, and a
        // turned-off option is stored as "0".
        settings.login_rememder.performClick();
        settings.upload_checkbox.performClick();
        settings.delete_checkbox.performClick();
        assertEquals("0", UtilDB.getIcon(Env.IsRememberUserKey));
        assertEquals("0", UtilDB.getIcon(Env.IsAllowRemoteUploadKey));
        assertEquals("0", UtilDB.getIcon(Env.IsAllowRemoteFMKey));

        // A second SettingActivity reads the values back from storage; download, never clicked,
        // must still be on.
        SettingActivity again = open(main);
        assertFalse(again.login_rememder.isChecked());
        assertFalse(again.upload_checkbox.isChecked());
        assertTrue(again.download_checkbox.isChecked());
        assertFalse(again.delete_checkbox.isChecked());

        // The new share copies the stored rights: upload and delete off, download on.
        HelperShare.createDefaultShare("/Music", 3);
        assertFalse(HelperShare.currentShare.isUpload);
        assertTrue(HelperShare.currentShare.isDownload);
        assertFalse(HelperShare.currentShare.isFileDel);
    }

    @Test
    public void folderNamesAreEditedThroughTheInputPopupAndABadNameIsRefused() throws Exception {
        MainActivity main = signIn();
        SettingActivity settings = open(main);
        // A path that climbs out with ".." is refused, and the download folder keeps its default,
        // MyDownloads.
        edit(settings, R.id.btn_setting_defautfolder_title_download, "../Up");
        assertEquals("The 'Default download folder' should be a valid path.", lastToast());
        assertEquals("MyDownloads", UtilDB.getIcon(Env.SaveAtDirKey));

        edit(settings, R.id.btn_setting_defautfolder_title_download, "Saved");
        edit(settings, R.id.btn_setting_defautfolder_title_receive, "Inbox");
        edit(settings, R.id.btn_setting_defautfolder_title_backup, "Phone 1");
        // Only the toast of the last edit is checked; all three values are then in storage.
        assertEquals("Data has been updated successfully.", lastToast());
        assertEquals("Saved", UtilDB.getIcon(Env.SaveAtDirKey));
        assertEquals("Inbox", UtilDB.getIcon(Env.ReceiveSaveAtFolderKey));
        assertEquals("Phone 1", UtilDB.getIcon(Env.BackupHostSubFolderKey));
        // A newly opened settings screen shows the saved receive folder.
        assertEquals("Inbox", text(open(main), R.id.edt_setting_defautfolder_title_receive));
    }

    @Test
    public void defaultAccessCodeIsStoredAndGivenToANewPhotoShare() throws Exception {
        // The photo is put in ShareLocalTest's MediaStore before sign-in, so it is there when the
        // photo share is made at the end.
        ShareLocalTest.MediaStore.install();
        File photo = ShareLocalTest.photo(device.getRoot(), "a.jpg");
        ShareLocalTest.MediaStore.images.add(photo);
        MainActivity main = signIn();
        SettingActivity settings = open(main);
        edit(settings, R.id.btn_setting_mysharedcouldbe_title_password, "4321");
        assertEquals("4321", UtilDB.getIcon(Env.DefaultAccessCodeKey));
        // A newly opened screen shows the stored code.
        assertEquals("4321", text(open(main), R.id.edt_etting_mysharedcouldbe_title_password));
        // The back link finishes the screen; the stored code must outlive it.
        click(settings.findViewById(R.id.link_back_setting));
        assertTrue(settings.isFinishing());

        ShareLocalRunActivity run = ShareLocalTest.shareMedia(main, R.id.card_share_local_border_photo, photo.getPath());
        // The new photo share starts with the stored default code as its password.
        assertEquals("4321", ((TextView) run.findViewById(R.id.text_share_local_run_lable_sharing_password)).getText().toString());
    }

    @Test
    public void contactCodeIsFetchedFromTheApiAndANewValidOneSavedThere() throws Exception {
        MainActivity main = signIn();
        ApiServer.Account account = ApiServer.find(SysConfig.currentUser.accountId);
        // The contact is set on the account before the screen opens, so the screen has to fetch
        // it.
        ApiServer.setContact(account.id, "me@example.org", "abc123");
        SettingActivity settings = open(main);
        // The fetch finishes after the screen is up, so the test waits for the field instead of
        // reading it at once.
        waitUntil(() -> text(settings, R.id.edt_setting_sendfile_ccode).equals("abc123"));

        edit(settings, R.id.btn_setting_sendfile_title_ccode, "a-b-c-d");
        // "a-b-c-d" is 7 characters, within 6 to 16, but its hyphens are not letters or digits, so
        // it is refused; "Code2024", 8 letters and digits, passes below.
        assertEquals("Please input 6 to 16 letters or digits.", lastToast());

        edit(settings, R.id.btn_setting_sendfile_title_ccode, "Code2024");
        waitUntil(() -> text(settings, R.id.edt_setting_sendfile_ccode).equals("Code2024"));
        // account is the object ApiServer holds, so the saved code shows in it directly.
        assertEquals("Code2024", account.acode);
        assertEquals("Data has been updated successfully.", lastToast());

        // An empty code is not refused the way "a-b-c-d" is: it is sent and clears the code on the
        // account.
        edit(settings, R.id.btn_setting_sendfile_title_ccode, "");
        waitUntil(() -> account.acode.isEmpty());
    }
}
