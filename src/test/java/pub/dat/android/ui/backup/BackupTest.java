/*
 * Tests the backup tab end to end. The app signs in and starts a local share of a Host folder in
 * its data folder. It then adds its own account as the remote host in the host chooser, so a
 * backup's uploads come back to this same app. The tests cover choices being kept, the order of
 * the missing-choice messages, a photo backup landing once, a host that takes no uploads, and a
 * cancel while named pipes hold the copy still.
 */
package pub.dat.android.ui.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import pub.dat.android.AppTestBase;
import pub.dat.android.MainActivity;
import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.ShareRemoteHostActivity;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.ui.share.ShareLocalRunActivity;
import pub.dat.android.ui.share.ShareLocalTest;
import pub.dat.android.ui.share.ShareLocalTest.MediaStore;
import pub.dat.android.util.UtilDB;

@RunWith(RobolectricTestRunner.class)
public class BackupTest extends AppTestBase {
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The bottom bar's backup tab. */
    static BackupFragment backupTab(MainActivity main) {
        // Clicking the bar item and then idling lets navigation swap in the tab before the host is
        // searched.
        click(main.findViewById(R.id.navigation_backup));
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return (BackupFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** This app shares a folder of its data with uploads allowed, as the share tab's folder card starts it. */
    static File hostShare() {
        File folder = new File(Env.getDataDir(), "Host");
        folder.mkdirs();
        // Type 3 with a path starts a folder share; the activity is only built and set up, never
        // finished.
        Robolectric.buildActivity(ShareLocalRunActivity.class, new Intent().putExtra("type", 3).putExtra("path", folder.getPath())).setup();
        return folder;
    }

    static ChooseHostActivity.MyViewHoder row(ChooseHostActivity chooser, int i) throws Exception {
        RecyclerView list = chooser.recyclerView;
        // The list fills in through later work, so the looper is stepped 20 ms at a time until row
        // i is bound.
        waitUntil(() -> {
            idleFor(20);
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        return (ChooseHostActivity.MyViewHoder) list.findViewHolderForAdapterPosition(i);
    }

    /** Adds the host of this app's share in the host chooser and picks it for the backup. */
    static void chooseMyShare(MainActivity main, BackupFragment tab) throws Exception {
        click(tab.hostAddressView);
        ChooseHostActivity chooser = ShareLocalTest.open(ChooseHostActivity.class);
        click(chooser.findViewById(R.id.btn_add_backup_host_choose));
        ShareRemoteHostActivity editor = ShareLocalTest.open(ShareRemoteHostActivity.class);
        // The host is this account's own name, with the running share's tag and password.
        saveHost(editor, SysConfig.currentUser.accountName, HelperShare.currentShare.tag, "", HelperShare.currentShare.password);
        // The editor's result makes the chooser list the new host, which row 0 then shows.
        returnResult(chooser, editor);
        click(row(chooser, 0).hostnameView);
        // Tapping the row's name picks that host, and the chooser's result carries it back to the
        // tab on the main screen.
        returnResult(main, chooser);
    }

    /** Types a value into the input popup the folder's edit button opens, and confirms it. */
    static void setFolder(BackupFragment tab, String value) {
        click(tab.getView().findViewById(R.id.btn_backup_folder_value));
        // The popup is found as the latest dialog, so no other dialog may open between the click
        // and this line.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.input_dialog_value)).setText(value);
        click(popup.findViewById(R.id.input_dialog_btn_confirm));
    }

    static void start(BackupFragment tab) {
        click(tab.getView().findViewById(R.id.btn_backup_ctl));
    }

    static void waitForToast(String expected) throws Exception {
        waitUntil(() -> expected.equals(lastToast()));
    }

    @Test
    public void targetFolderAndHostAreChosenKeptAndShown() throws Exception {
        MainActivity main = signIn();
        BackupFragment tab = backupTab(main);
        // Both toggles start off and act as a pair, as the steps below show: checking video
        // unchecks photo, and unchecking video checks photo again.
        assertFalse(tab.photoToggle.isChecked() || tab.videoToggle.isChecked());
        click(tab.photoToggle);
        assertTrue(tab.photoToggle.isChecked());
        click(tab.videoToggle);
        assertFalse(tab.photoToggle.isChecked());
        click(tab.videoToggle);
        assertTrue(tab.photoToggle.isChecked());
        assertFalse(tab.videoToggle.isChecked());

        // MyBackup is the folder shown before any folder is set.
        assertEquals("MyBackup", text(tab.folderView));
        // A path that climbs with .. is refused with a toast.
        setFolder(tab, "../Up");
        assertEquals("The 'Save at folder' should be a valid path.", lastToast());
        setFolder(tab, "Phone 1");
        assertEquals("Data change has been saved.", lastToast());

        click(tab.hostAddressView);
        ChooseHostActivity chooser = ShareLocalTest.open(ChooseHostActivity.class);
        click(chooser.findViewById(R.id.btn_add_backup_host_choose));
        ShareRemoteHostActivity editor = ShareLocalTest.open(ShareRemoteHostActivity.class);
        // An empty alias shows as a leading space before the URL, as the assertion below checks.
        saveHost(editor, "home1", "Files", "", "1234");
        returnResult(chooser, editor);
        assertEquals(" https://home1.service.example/Files", text(row(chooser, 0).hostnameView));
        click(row(chooser, 0).rightButton);
        editor = ShareLocalTest.open(ShareRemoteHostActivity.class);
        assertEquals("home1", text(editor.findViewById(R.id.edit_share_remote_url)));
        saveHost(editor, "home1", "Files", "Home", "1234");
        returnResult(chooser, editor);
        // With the alias Home, the row shows "(Home) " before the same URL.
        assertEquals("(Home) https://home1.service.example/Files", text(row(chooser, 0).hostnameView));
        click(row(chooser, 0).hostnameView);
        returnResult(main, chooser);

        // Leaving for the share tab and coming back builds the tab anew, so what it shows comes
        // from storage.
        click(main.findViewById(R.id.navigation_share));
        BackupFragment again = backupTab(main);
        assertEquals("Phone 1", text(again.folderView));
        assertEquals("(Home) https://home1.service.example/Files", text(again.hostAddressView));
        assertEquals("Phone 1", UtilDB.getIcon(Env.BackupHostSubFolderKey));
    }

    @Test
    public void startingWithAChoiceMissingSaysWhichOne() throws Exception {
        MainActivity main = signIn();
        hostShare();
        UtilDB.putIcon(Env.BackupHostSubFolderKey, ""); // a blank folder setting, which the input popup never stores
        BackupFragment tab = backupTab(main);
        // The checks run in this order: no media type chosen, then no host, then no folder. Each
        // start reports the first one missing.
        start(tab);
        assertEquals(main.getString(R.string.please_choose_backup_target), lastToast());
        click(tab.videoToggle);
        start(tab);
        assertEquals(main.getString(R.string.please_choose_remote_host), lastToast());
        chooseMyShare(main, tab);
        start(tab);
        assertEquals(main.getString(R.string.please_set_backup_folder), lastToast());
        // No backup popup opened, since its tips text would be found in it.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.text_backup_tips));
    }

    @Test
    public void backupSendsThePhotosToTheHostsFolderOnce() throws Exception {
        MediaStore.install();
        File a = ShareLocalTest.photo(device.getRoot(), "a.jpg");
        MediaStore.images.add(a);
        MediaStore.images.add(ShareLocalTest.photo(device.getRoot(), "b.jpg"));
        // A video is present, but only photos are toggled on, so the video is never sent.
        File clip = device.newFile("clip.mp4");
        MediaStore.videos.add(clip);
        MainActivity main = signIn();
        File host = hostShare();
        BackupFragment tab = backupTab(main);
        click(tab.photoToggle);
        chooseMyShare(main, tab);
        start(tab);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.do_not_turn_off_the_screen), text(popup.findViewById(R.id.text_backup_tips)));
        // String.valueOf turns a missing toast into "null", so startsWith never meets null.
        waitUntil(() -> String.valueOf(lastToast()).startsWith("Backup finished: 2 file(s)"));
        assertFalse(popup.isShowing());
        File photos = new File(host, "MyBackup/Photos");
        // Photos land under the share's MyBackup/Photos folder with their names and bytes kept.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(photos, "a.jpg").toPath()));
        assertTrue(new File(photos, "b.jpg").isFile());
        assertFalse(new File(host, "MyBackup/Videos").exists());

        // A second run finds both photos already sent and reports that there is nothing to back
        // up.
        start(tab);
        waitForToast(main.getString(R.string.no_data_to_backup));
    }

    @Test
    public void aHostWhoseShareTakesNoUploadsRefusesTheBackup() throws Exception {
        MediaStore.install();
        MediaStore.images.add(ShareLocalTest.photo(device.getRoot(), "a.jpg"));
        MainActivity main = signIn();
        // This is set before the share starts, so the share takes no uploads.
        UtilDB.putIcon(Env.IsAllowRemoteUploadKey, "0"); // the host's user allows no uploads
        File host = hostShare();
        BackupFragment tab = backupTab(main);
        click(tab.photoToggle);
        chooseMyShare(main, tab);
        start(tab);
        waitForToast(main.getString(R.string.remote_host_is_not_allow_uploading));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The backup was refused before anything was written, not even the MyBackup folder.
        assertFalse(new File(host, "MyBackup").exists());
    }

    @Test
    public void cancelStopsTheCopyWhileTheHostTurnsAnotherUploadAway() throws Exception {
        MediaStore.install();
        String[] names = {"0.jpg", "1.jpg", "2.jpg"};
        // The three photos are 4096 zero bytes each; their content does not matter, only that each
        // copy blocks on its pipe.
        for (String name : names) MediaStore.images.add(Files.write(new File(device.getRoot(), name).toPath(), new byte[4096]).toFile());
        MainActivity main = signIn();
        File host = hostShare();
        File photos = pipes(new File(host, "MyBackup/Photos"), names); // the copy waits on the first photo it opens
        BackupFragment tab = backupTab(main);
        click(tab.photoToggle);
        chooseMyShare(main, tab);
        start(tab);
        Dialog popup = ShadowDialog.getLatestDialog();
        View controls = popup.findViewById(R.id.btngroup_remote_share_file_upload_control);
        waitUntil(() -> controls.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, popup.findViewById(R.id.loading_share_remote_file_run_upload).getVisibility());
        // another upload to this host, started while the first one copies
        CustomPopup_Backup other = new CustomPopup_Backup(main, true, false, tab.remoteHost, "MyBackup");
        // remotePathRoot is set by hand to the share's folder, so the second upload targets the
        // same place.
        other.remotePathRoot = host.getPath();
        other.startTransfer(MediaStore.images.get(0).getPath());
        TextView info = popup.findViewById(R.id.text_remote_file_upload_info);
        // Two things must hold: the second upload shows the busy toast, and the first upload is
        // still on file 1 of 3, for example "(1/3) 0.jpg".
        waitUntil(() -> main.getString(R.string.remote_host_is_busy).equals(lastToast()) && text(info).matches("(?s)\\(1/" + names.length + "\\) .*\\d\\.jpg.*"));

        click(popup.findViewById(R.id.btn_dialog_btn_remote_file_upload_cancel));
        // The cancel is confirmed by a toast, and the popup closes while the copy is still
        // blocked.
        waitForToast(main.getString(R.string.backup_canceled));
        assertFalse(popup.isShowing());
        // Unblocks the copy so it can see the cancel and remove its partial file; the other two
        // pipes must remain.
        releasePipes(photos);
    }
}
