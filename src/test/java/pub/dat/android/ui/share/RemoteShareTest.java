/*
 * Signs in, fills a "shared" folder in the data directory and starts ShareLocalRunActivity to
 * share it. The access code is read off that screen. The remote tab then adds a host under the
 * signed-in account's own name, so the app connects to its own share. ShareRemoteFileListActivity
 * is built from the intent the tap starts, and the tests browse, open media, download and upload
 * through it, checking results on disk. The fields main, shared, host and lists are filled by the
 * helpers in that order, so shareFolder must run before remoteTab or connect. The same fields let
 * @After stop every timer.
 */
package pub.dat.android.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.denzcoskun.imageslider.models.SlideModel;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import pub.dat.android.AppTestBase;
import pub.dat.android.MainActivity;
import pub.dat.android.R;
import pub.dat.android.message.IReceiveMessage;
import pub.dat.android.message.WebSocketManager;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.ChooseDataTypeActivity;
import pub.dat.android.ui.common.ChooseFileActivity;
import pub.dat.android.ui.common.ImageSliderActivity;
import pub.dat.android.ui.common.ShareRemoteHostActivity;
import pub.dat.android.ui.common.VideoPlayerActivity;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilMedia;

/** The remote share jobs, with this same app sharing a folder as the host. */
@RunWith(RobolectricTestRunner.class)
public class RemoteShareTest extends AppTestBase {
    /**
     * The main screen returned by signIn. The remote tab and its host list live in it, and its
     * timer is cancelled after each test.
     */
    MainActivity main;
    /**
     * The folder that the run screen shares; tests write files into it and read uploads back from
     * it.
     */
    File shared;
    ShareLocalRunActivity host;
    /**
     * Only the lists built by connect are kept here for closing; a list a test builds itself is
     * not added.
     */
    List<ShareRemoteFileListActivity> lists = new ArrayList<>();

    /** Stops the timers this test's screens started, which would otherwise poll on in later tests of the same JVM. */
    @After
    public void stopTimers() {
        // Both fields stay null if a test fails before shareFolder has run.
        if (main != null) main.timer.cancel();
        if (host != null) host.checkTimer.cancel();
        for (ShareRemoteFileListActivity list : lists) list.closeActivity();
    }

    /** Signs in and shares a folder of files the way the local tab does; returns the access code. */
    String shareFolder(String... names) throws Exception {
        main = signIn();
        shared = new File(Env.getDataDir(), "shared");
        for (String name : names) {
            // A name may include a subfolder, such as sub/inner.txt, so the parent folder is
            // created before writing.
            File f = new File(shared, name);
            f.getParentFile().mkdirs();
            // The content "data of " plus the name lets later tests tell which file came through
            // the share.
            Files.write(f.toPath(), ("data of " + name).getBytes());
        }
        Intent run = new Intent().putExtra("type", 3).putExtra("path", shared.getPath());
        host = Robolectric.buildActivity(ShareLocalRunActivity.class, run).setup().get();
        // The code is read from the label after setup, so it is the one this run screen just made.
        return ((TextView) host.findViewById(R.id.text_share_local_run_lable_sharing_password)).getText().toString();
    }

    /** Opens the remote tab of the share screen. */
    RecyclerView remoteTab() {
        main.findViewById(R.id.btnShareRemote).performClick();
        // The host list is laid out only after the queued work has run, so callers can read its
        // rows at once.
        idle();
        return main.findViewById(R.id.recyclerview_host_remote);
    }

    /** Fills the host editor opened from the remote tab (share tag "Files") and saves it; returns the editor. */
    ShareRemoteHostActivity saveHost(Intent editor, String name, String alias, String code) {
        ShareRemoteHostActivity activity = Robolectric.buildActivity(ShareRemoteHostActivity.class, editor).setup().get();
        saveHost(activity, name, "Files", alias, code);
        return activity;
    }

    /** Saves a host through the remote tab's editor and taps it to connect. */
    void addAndTapHost(String name, String code) throws Exception {
        RecyclerView hosts = remoteTab();
        main.findViewById(R.id.text_share_remote_add).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        // returnResult hands the editor's result back to main, which is what makes the new host
        // appear in the list.
        returnResult(main, saveHost(editor, name, "", code));
        for (int i = 0; i < hosts.getAdapter().getItemCount(); i++) {
            if (rowText(hosts, i).contains(name + ".")) {
                hosts.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_hostinfo).performClick();
            }
        }
    }

    /** Connects to this app's own share and waits for its root listing. */
    ShareRemoteFileListActivity connect(String code) throws Exception {
        // Using the signed-in account's name points the client at the share this same app is
        // hosting.
        addAndTapHost(SysConfig.currentUser.accountName, code);
        Intent intent = waitForStartedActivity(ShareRemoteFileListActivity.class);
        ShareRemoteFileListActivity list = Robolectric.buildActivity(ShareRemoteFileListActivity.class, intent).setup().get();
        lists.add(list);
        // The list opens before its first listing arrives, so the helper returns only after loaded
        // is true.
        waitUntil(() -> loaded(list));
        return list;
    }

    static boolean loaded(ShareRemoteFileListActivity list) {
        // A nonempty list can still be the previous listing while a reload runs, so the loading
        // bar must be hidden as well.
        return !list.fileItems.isEmpty() && list.loadingBar.getVisibility() != View.VISIBLE;
    }

    /** The row at a position of the remote file list. */
    static View row(ShareRemoteFileListActivity list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be used here.
        return list.fileListView.findViewHolderForAdapterPosition(position).itemView;
    }

    String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_hostinfo)).getText().toString();
    }

    @Test
    public void addEditAndDeleteAHost() throws Exception {
        String code = shareFolder("a.txt");
        String name = SysConfig.currentUser.accountName;
        RecyclerView list = remoteTab();
        main.findViewById(R.id.text_share_remote_add).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        // A new host is opened with hostid "0".
        assertEquals("0", editor.getStringExtra("hostid"));

        // "a" has one character, which is below the 2 to 30 allowed for a host name.
        ShareRemoteHostActivity add = saveHost(editor, "a", "", code);
        assertEquals("The input length of host name should be 2~30.", lastToast());
        // A rejected save leaves the editor open; each retry builds a new editor from the same
        // intent.
        assertFalse(add.isFinishing());
        add = saveHost(editor, "bad name!", "", code);
        assertEquals("The host name should be string or numbers.", lastToast());
        // The code has 31 characters, one over the limit of 30.
        add = saveHost(editor, name, "", "0123456789012345678901234567890");
        assertEquals("The input length of access code should be 0~30.", lastToast());
        add = saveHost(editor, name, "", code);
        assertTrue(add.isFinishing());
        returnResult(main, add);
        assertEquals(1, list.getAdapter().getItemCount());
        // With an empty alias the row starts with a space; with alias "home" it starts with
        // "(home)".
        assertEquals(" https://" + name + ".sharehost.example/Files", rowText(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_edit_host).performClick();
        editor = shadowOf(main).getNextStartedActivity();
        ShareRemoteHostActivity edit = saveHost(editor, name, "home", code);
        returnResult(main, edit);
        assertEquals("(home) https://" + name + ".sharehost.example/Files", rowText(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_edit_host).performClick();
        editor = shadowOf(main).getNextStartedActivity();
        ShareRemoteHostActivity delete = Robolectric.buildActivity(ShareRemoteHostActivity.class, editor).setup().get();
        // The editor opens with the saved alias filled in, which shows that the edit was kept.
        assertEquals("home", ((EditText) delete.findViewById(R.id.edit_share_remote_alias)).getText().toString());
        delete.findViewById(R.id.text_share_remote_host_delete).performClick();
        idle();
        // Deleting needs the confirm dialog's OK before the editor finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        idle();
        assertTrue(delete.isFinishing());
        returnResult(main, delete);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void connectAndBrowseTheShare() throws Exception {
        // There are 102 top-level entries: the 100 files f000 to f099, the folder sub and b.png.
        // The folder sorts first and b.png before the f files, so page 1 holds sub, b.png and f000
        // to f097, and page 2 holds f098 and f099.
        String[] names = new String[102];
        for (int i = 0; i < 100; i++) names[i] = String.format("f%03d.txt", i);
        names[100] = "sub/inner.txt";
        names[101] = "b.png";
        ShareRemoteFileListActivity list = connect(shareFolder(names));

        assertEquals("shared", list.titleView.getText().toString());
        assertEquals(100, list.fileItems.size());
        assertEquals("sub", list.fileItems.get(0).name);
        assertEquals(list.getString(R.string.folder), list.fileItems.get(0).extendInfo);
        assertEquals("b.png", list.fileItems.get(1).name);
        LinearLayout pages = list.findViewById(R.id.page_link_remote_host_file_list_top);
        // 102 entries at 100 a page make two page links.
        assertEquals(2, pages.getChildCount());
        // the image's thumbnail comes from the host and is cached
        String thumb = HelperShare.getThumbnailPath(list.remoteHost.getDisplayUrl(), list.fileItems.get(1).fullPath, list.fileItems.get(1).size);
        waitUntil(() -> new File(thumb).isFile());
        // The row rebinds with the cached bitmap only after the file exists and the queued UI work
        // has run.
        idle();
        assertTrue(((ImageView) row(list, 1).findViewById(R.id.icon_file_item)).getDrawable() instanceof BitmapDrawable);

        pages.getChildAt(1).performClick();
        waitUntil(() -> list.currentPage == 2 && loaded(list));
        assertEquals("f098.txt", list.fileItems.get(0).name);
        assertEquals(2, list.fileItems.size());

        pages.getChildAt(0).performClick();
        waitUntil(() -> list.currentPage == 1 && list.fileItems.size() == 100 && loaded(list));
        row(list, 0).findViewById(R.id.text_file_item).performClick();
        waitUntil(() -> list.currentDir.endsWith("sub") && loaded(list));
        assertEquals("sub", list.titleView.getText().toString());
        assertEquals("..", list.fileItems.get(0).name);
        assertEquals("inner.txt", list.fileItems.get(1).name);
        // The subfolder has 2 entries, ".." and inner.txt, so no page links are shown.
        assertEquals(0, pages.getChildCount());
        row(list, 0).findViewById(R.id.text_file_item).performClick();
        waitUntil(() -> list.currentDir.equals(list.sharePath) && loaded(list));

        // a.txt is added on the host side; the refresh must pick it up, giving 103 entries with
        // a.txt sorted after sub.
        Files.write(new File(shared, "a.txt").toPath(), "new".getBytes());
        list.findViewById(R.id.text_share_remote_host_file_list_refresh).performClick();
        waitUntil(() -> list.totalCount == 103 && loaded(list));
        assertEquals("a.txt", list.fileItems.get(1).name);
    }

    @Test
    public void changingFolderWhileAThumbnailLoadsKeepsTheListAndLoadsTheNewFoldersThumbnails() throws Exception {
        ShareRemoteFileListActivity list = connect(shareFolder("a.png", "sub/b.png"));
        // one task at a time, until a.png's thumbnail request is out; then, with the UI thread held, until its reply
        // is posted to the UI thread
        stepUntil(() -> list.isThumbLoading);
        // The main looper is paused under Robolectric. Work posted to it waits in the queue until
        // the test runs it, so a growing queue size means the thumbnail reply has been posted but
        // not handled.
        ShadowPausedMessageQueue ui = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int queued = ui.internalGetSize();
        long end = System.currentTimeMillis() + 20000;
        // The busy-wait gives up after 20 seconds so that a lost reply fails the test instead of
        // hanging it.
        while (ui.internalGetSize() == queued) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // Changing folder while a.png's reply still waits must keep the list, and the late reply
        // must not block the new folder's thumbnail.
        row(list, 0).findViewById(R.id.text_file_item).performClick();
        waitUntil(() -> list.currentDir.endsWith("sub") && loaded(list));
        assertEquals("b.png", list.fileItems.get(1).name);
        String thumb = HelperShare.getThumbnailPath(list.remoteHost.getDisplayUrl(), list.fileItems.get(1).fullPath, list.fileItems.get(1).size);
        waitUntil(() -> new File(thumb).isFile());
        idle();
        assertTrue(((ImageView) row(list, 1).findViewById(R.id.icon_file_item)).getDrawable() instanceof BitmapDrawable);
        assertFalse(list.isFinishing());
    }

    @Test
    public void aWrongCodeOrAnOfflineHostShowsItsToast() throws Exception {
        String code = shareFolder("a.txt");
        // No share runs under "nobody1", so connecting ends in the generic error toast and opens
        // no list.
        addAndTapHost("nobody1", code);
        waitUntil(() -> main.getString(R.string.something_is_wrong_please_try_again_later).equals(lastToast()));

        // A code with an extra digit reaches the right host but is refused, so the list opens and
        // then finishes with the invalid-host toast.
        addAndTapHost(SysConfig.currentUser.accountName, code + "9");
        Intent intent = waitForStartedActivity(ShareRemoteFileListActivity.class);
        ShareRemoteFileListActivity list = Robolectric.buildActivity(ShareRemoteFileListActivity.class, intent).setup().get();
        waitUntil(list::isFinishing);
        assertEquals(main.getString(R.string.invalid_remote_host), lastToast());
    }

    @Test
    public void theWatchdogClosesTheListWhenTheShareIsRecreated() throws Exception {
        String code = shareFolder("a.txt");
        ShareRemoteFileListActivity list = connect(code);
        // The test waits until the list has host data, so the watchdog has something to compare
        // against.
        waitUntil(() -> !list.lastHostData.isEmpty());
        Thread.sleep(1000); // the share's creation time counts in seconds
        // The old run screen's timer is cancelled and a new screen is built from the same intent;
        // this recreates the share with a new creation time.
        host.checkTimer.cancel();
        host = Robolectric.buildActivity(ShareLocalRunActivity.class, host.getIntent()).setup().get();
        waitUntil(list::isFinishing);
        assertEquals("Remote host is not available. ", lastToast());
    }

    @Test
    public void anImageOpensTheSliderThroughTheMediaUrlsAndAVideoThePlayer() throws Exception {
        // Rows sort as a.jpg, b.png, c.mp4, d.txt, so row 1 is b.png and row 2 is c.mp4.
        ShareRemoteFileListActivity list = connect(shareFolder("a.jpg", "b.png", "c.mp4", "d.txt"));
        row(list, 1).findViewById(R.id.text_file_item).performClick();
        Intent slider = waitForStartedActivity(ImageSliderActivity.class);
        // The slider gets every image in the folder, starting with the tapped one, so b.png comes
        // before a.jpg.
        assertEquals(2, ImageSliderActivity.imageList.size());
        SlideModel first = (SlideModel) ImageSliderActivity.imageList.get(0);
        assertEquals("b.png", first.getTitle());
        assertEquals("a.jpg", ((SlideModel) ImageSliderActivity.imageList.get(1)).getTitle());
        // Fetching the slide's URL must return the file's bytes, which shows that the media URL
        // serves from the share.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(first.getImageUrl()).build()).execute()) {
            assertEquals("data of b.png", r.body().string());
        }
        Robolectric.buildActivity(ImageSliderActivity.class, slider).setup();

        row(list, 2).findViewById(R.id.icon_file_item).performClick();
        Intent player = waitForStartedActivity(VideoPlayerActivity.class);
        assertEquals(1, VideoPlayerActivity.playlist.size());
        String url = ((UtilMedia.VideoItem) VideoPlayerActivity.playlist.get(0)).url;
        // The video URL has the same prefix as the image URL up to where that has r.png, with
        // r.mp4?q= in its place.
        assertTrue(url.startsWith(first.getImageUrl().substring(0, first.getImageUrl().indexOf("r.png")) + "r.mp4?q="));
        Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
    }

    /**
     * Three file names for the folders whose copies are held open in the progress and cancel
     * tests.
     */
    static final String[] MANY = {"0.bin", "1.bin", "2.bin"};

    /** Writes the MANY files into a new folder. */
    static File manyFiles(File dir) throws Exception {
        dir.mkdirs();
        // Each file gets 4096 bytes, so the copy has data to move for every entry.
        for (String name : MANY) Files.write(new File(dir, name).toPath(), new byte[4096]);
        return dir;
    }

    @Test
    public void downloadTheSelectedFilesWithProgressAndCancel() throws Exception {
        String code = shareFolder("a.txt", "b.txt");
        // "many" sorts first, so row 0 is that folder and rows 1 and 2 are a.txt and b.txt.
        manyFiles(new File(shared, "many"));
        ShareRemoteFileListActivity list = connect(code);
        TextView download = list.findViewById(R.id.text_share_remote_host_file_list_download);
        row(list, 1).findViewById(R.id.chk_file_item).performClick();
        row(list, 2).findViewById(R.id.chk_file_item).performClick();
        // With files selected, the download button takes the accent color.
        assertEquals(list.getColor(R.color.accentColor), download.getCurrentTextColor());
        download.performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView info = popup.findViewById(R.id.text_remote_file_download_info);
        assertEquals("Download the 2 selected files?", info.getText().toString());
        popup.findViewById(R.id.btb_dialog_btn_remote_file_download_ok).performClick();
        waitUntil(() -> !popup.isShowing());
        File saved = new File(Env.getDownloadDir());
        // Downloads land in Env.getDownloadDir() under the files' own names.
        assertTrue(lastToast().startsWith("Task finished: 2 file(s)"));
        assertEquals("data of a.txt", new String(Files.readAllBytes(new File(saved, "a.txt").toPath())));
        assertEquals("data of b.txt", new String(Files.readAllBytes(new File(saved, "b.txt").toPath())));

        // These clicks clear a.txt and b.txt and select the "many" folder, so the second download
        // copies its three files.
        row(list, 1).findViewById(R.id.chk_file_item).performClick();
        row(list, 2).findViewById(R.id.chk_file_item).performClick();
        row(list, 0).findViewById(R.id.chk_file_item).performClick();
        download.performClick();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        TextView progress = second.findViewById(R.id.text_remote_file_download_info);
        // The pipes must be in place before OK is tapped, so that the first file the copy opens
        // blocks.
        File many = pipes(new File(saved, "many"), MANY); // the copy waits on the first file it opens
        second.findViewById(R.id.btb_dialog_btn_remote_file_download_ok).performClick();
        // "(1)" with a .bin name in the progress text shows that the copy of the folder's first
        // file has started.
        waitUntil(() -> progress.getText().toString().matches("(?s)\\(1\\).*\\d\\.bin.*"));
        second.findViewById(R.id.btn_dialog_btn_remote_file_download_cancel).performClick();
        waitUntil(() -> !second.isShowing());
        assertEquals("Download canceled.", lastToast());
        // Releasing the pipes lets the blocked copy end after the cancel.
        releasePipes(many);
    }

    @Test
    public void uploadPickedFilesIntoTheHostsFolderWithProgressAndCancel() throws Exception {
        String code = shareFolder("a.txt");
        File outbox = new File(Env.getDataDir(), "outbox");
        outbox.mkdirs();
        Files.write(new File(outbox, "u1.txt").toPath(), "one".getBytes());
        Files.write(new File(outbox, "u2.txt").toPath(), "two".getBytes());
        manyFiles(new File(outbox, "many"));
        ShareRemoteFileListActivity list = connect(code);

        Dialog popup = pickAndUpload(list, "u1.txt", "u2.txt");
        waitUntil(() -> !popup.isShowing());
        assertTrue(lastToast().startsWith("Upload finished: 2 file(s)"));
        assertEquals("one", new String(Files.readAllBytes(new File(shared, "u1.txt").toPath())));
        assertEquals("two", new String(Files.readAllBytes(new File(shared, "u2.txt").toPath())));
        // After the upload the list reloads with a.txt, u1.txt and u2.txt, so u1.txt is at
        // position 1.
        waitUntil(() -> list.fileItems.size() == 3 && loaded(list));
        assertEquals("u1.txt", list.fileItems.get(1).name);

        // The target files in the host's "many" folder are made pipes before the upload starts, so
        // the copy blocks on the first one.
        File many = pipes(new File(shared, "many"), MANY); // the copy waits on the first file it opens
        Dialog second = pickAndUpload(list, "many");
        TextView progress = second.findViewById(R.id.text_remote_file_upload_info);
        waitUntil(() -> progress.getText().toString().matches("(?s)\\(1\\) .*\\d\\.bin.*"));
        second.findViewById(R.id.btn_dialog_btn_remote_file_upload_cancel).performClick();
        waitUntil(() -> !second.isShowing());
        assertEquals("Upload canceled!", lastToast());
        releasePipes(many);
    }

    /**
     * The app's socket stops delivering answers until the popup's next status poll fails, closing it; the polling thread
     * that the popup started (the timer threads alive now, less those before) must end with it.
     */
    void noAnswerUntilClosed(Dialog popup, Set<Thread> before) throws Exception {
        // Timer threads alive now, less those before the popup, are the ones the popup started; at
        // least one must exist.
        Set<Thread> polling = timerThreads();
        polling.removeAll(before);
        assertFalse(polling.isEmpty());
        IReceiveMessage app = WebSocketManager.instance.receiver;
        // A smaller wait count makes the popup give up sooner once answers stop.
        RemoteClient.maxWaitCount = 5;
        // With no receiver the socket's answers reach nobody, so the next status poll fails and
        // closes the popup. The receiver is then put back for later steps.
        WebSocketManager.instance.receiver = null;
        waitUntil(() -> !popup.isShowing());
        WebSocketManager.instance.receiver = app;
        assertEquals(main.getString(R.string.something_is_wrong_please_try_again_later), lastToast());
        // Closing the popup must also end the polling threads it started.
        waitUntil(() -> polling.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void aDownloadStatusPollWithoutAnswerClosesThePopupAndItsPolling() throws Exception {
        ShareRemoteFileListActivity list = connect(shareFolder("a.txt"));
        row(list, 0).findViewById(R.id.chk_file_item).performClick();
        // pipes returns the folder it set up, so held is the download target that blocks the copy.
        File held = new File(pipes(new File(Env.getDownloadDir()), "a.txt"), "a.txt"); // the copy waits there
        Set<Thread> before = timerThreads();
        list.findViewById(R.id.text_share_remote_host_file_list_download).performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView info = popup.findViewById(R.id.text_remote_file_download_info);
        popup.findViewById(R.id.btb_dialog_btn_remote_file_download_ok).performClick();
        // The popup's progress names a.txt once the copy is under way and held at the pipe.
        waitUntil(() -> info.getText().toString().matches("(?s)\\(1\\).*a\\.txt.*"));
        noAnswerUntilClosed(popup, before);
        assertEquals("data of a.txt", new String(Files.readAllBytes(held.toPath()))); // the copy goes on at the bridge
    }

    @Test
    public void anUploadStatusPollWithoutAnswerClosesThePopupAndItsPolling() throws Exception {
        String code = shareFolder("a.txt");
        File outbox = new File(Env.getDataDir(), "outbox");
        outbox.mkdirs();
        Files.write(new File(outbox, "u1.txt").toPath(), "one".getBytes());
        ShareRemoteFileListActivity list = connect(code);
        // The upload target in the shared folder is held as a pipe, so the copy is still running
        // when answers stop.
        File held = new File(pipes(shared, "u1.txt"), "u1.txt"); // the copy waits there
        Set<Thread> before = timerThreads();
        Dialog popup = pickAndUpload(list, "u1.txt");
        TextView info = popup.findViewById(R.id.text_remote_file_upload_info);
        waitUntil(() -> info.getText().toString().matches("(?s)\\(1\\) .*u1\\.txt.*"));
        noAnswerUntilClosed(popup, before);
        assertEquals("one", new String(Files.readAllBytes(held.toPath()))); // the copy goes on at the bridge
    }

    /** Upload: the data type, then the file picker in the outbox folder, then the upload popup. */
    Dialog pickAndUpload(ShareRemoteFileListActivity list, String... names) throws Exception {
        list.findViewById(R.id.text_share_remote_host_file_list_upload).performClick();
        Intent type = waitForStartedActivity(ChooseDataTypeActivity.class);
        ChooseDataTypeActivity chooser = Robolectric.buildActivity(ChooseDataTypeActivity.class, type).setup().get();
        chooser.findViewById(R.id.card_choose_data_type_border_file).performClick();
        // The chooser's result code is handed to the list by hand, since Robolectric does not
        // return activity results by itself.
        shadowOf(list).receiveResult(type, shadowOf(chooser).getResultCode(), null);
        Intent pick = waitForStartedActivity(ChooseFileActivity.class);
        // The list asks the picker for file type 3.
        assertEquals(3, pick.getIntExtra("iFetchFileType", 0));
        ChooseFileActivity picker = Robolectric.buildActivity(ChooseFileActivity.class, pick).setup().get();
        // The picker first shows the data directory; tapping the outbox row's name opens that
        // folder before the names are checked.
        pickerRow(picker, "outbox").findViewById(R.id.text_filename).performClick();
        idle();
        for (String name : names) pickerRow(picker, name).findViewById(R.id.check_chooseFile).performClick();
        picker.findViewById(R.id.text_next_choose_file).performClick();
        // The picker's result intent carries the chosen files back to the list, which then opens
        // the upload popup.
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static View pickerRow(ChooseFileActivity picker, String name) {
        // Idling first lets the list show the last navigation before it is searched.
        idle();
        for (int i = 0; i < picker.fileItems.size(); i++) {
            if (picker.fileItems.get(i).name.equals(name)) return picker.recyclerView.findViewHolderForAdapterPosition(i).itemView;
        }
        // A missing name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void aShareWithoutDownloadAndUploadRightsLeavesBothButtonsGrayAndIdle() throws Exception {
        String code = shareFolder("a.txt");
        // The rights are switched off after the share starts but before connecting, so the list
        // finds them off when it opens.
        UtilDB.putIcon(Env.IsAllowRemoteDownloadKey, "0");
        UtilDB.putIcon(Env.IsAllowRemoteUploadKey, "0");
        ShareRemoteFileListActivity list = connect(code);
        TextView download = list.findViewById(R.id.text_share_remote_host_file_list_download);
        TextView upload = list.findViewById(R.id.text_share_remote_host_file_list_upload);
        assertEquals(list.getColor(R.color.gray), upload.getCurrentTextColor());
        row(list, 0).findViewById(R.id.chk_file_item).performClick();
        download.performClick();
        upload.performClick();
        // A second of clock time gives any dialog or picker the chance to open before the checks.
        idleFor(1000);
        // The taps leave the selection as it was, at the one row that was checked.
        assertEquals(1, list.selectedItems.size());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btb_dialog_btn_remote_file_download_ok));
        // No download popup and no chooser were opened, so both buttons did nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
