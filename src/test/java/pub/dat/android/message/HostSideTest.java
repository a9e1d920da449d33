/*
 * Tests the app's host side end to end. The app signs in and connects its RemoteClient to its own
 * account name, so every request travels the bridge's relay back to the same app's MsgManager. ask
 * sends one request and returns the parsed reply, and read pulls one JSON path out as text. The
 * first test runs a photo share and checks listings, search, paging, icons, file creation,
 * deletion and access codes; the second shows that the same requests get empty answers when no
 * share runs.
 */
package pub.dat.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import pub.dat.android.AppTestBase;
import pub.dat.android.MainActivity;
import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.ui.share.ShareLocalRunActivity;
import pub.dat.android.ui.share.ShareLocalTest;
import pub.dat.android.ui.share.ShareRemoteFileListActivity;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilJson;

/** The app's host side (MsgManager.handleHostMsg) answering the app's own RemoteClient through the bridge's relay. */
@RunWith(RobolectricTestRunner.class)
public class HostSideTest extends AppTestBase {
    /**
     * A fresh folder for each test holds photo files outside the app's data folder.
     */
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    /** Connects to this account's own host name, as the remote-share screens do. */
    static void connectToMyself() throws Exception {
        CompletableFuture<String> init = new CompletableFuture<>();
        // The tag and access code are empty; the callback's result is kept as text, and "1" means
        // connected.
        RemoteClient.initClientAsync(SysConfig.currentUser.accountName, "", "", (r, e) -> init.complete(String.valueOf(r)));
        // The callback can follow work on other threads, so the looper is idled until it arrives.
        waitUntil(init::isDone);
        assertEquals("1", init.get());
    }

    /** One RemoteClient.sendWsdcNo request and the reply its callback gets. */
    static ReadContext ask(String code, Object data) throws Exception {
        CompletableFuture<Object> reply = new CompletableFuture<>();
        RemoteClient.sendWsdcNo(code, data, true, (r, e) -> reply.complete(r));
        waitUntil(reply::isDone);
        RemoteClient.RemoteMsgBack back = (RemoteClient.RemoteMsgBack) reply.get();
        // Every reply here must have ResultTag 1, so a failed relay fails the test at once instead
        // of at a later path read.
        assertEquals(1, back.ResultTag);
        return (ReadContext) back.ResultData;
    }

    static String read(ReadContext reply, String path) {
        return UtilJson.getString(reply, path);
    }

    static ShareRemoteFileListActivity.GetShareFileListJson listing(String dir, int probe) {
        // GetShareFileListJson is an inner class, so an activity object is made only to enclose
        // it; that activity is never started.
        ShareRemoteFileListActivity.GetShareFileListJson json = new ShareRemoteFileListActivity().new GetShareFileListJson();
        json.dir = dir;
        json.iProbeCount = probe;
        return json;
    }

    static Map<String, Object> msg(String... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments go in key and value pairs, in order; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    static HelperShare.GetShareInfoJson shareInfo(String password) {
        HelperShare.GetShareInfoJson json = new HelperShare.GetShareInfoJson();
        json.pass = password;
        return json;
    }

    @Test
    public void servesTheRemoteClientWhileAPhotoShareRuns() throws Exception {
        // Installs ShareLocalTest's MediaStore so the photo share sees the two files added below.
        ShareLocalTest.MediaStore.install();
        File photo = ShareLocalTest.photo(device.getRoot(), "a.jpg");
        File other = ShareLocalTest.photo(device.getRoot(), "b.jpg");
        ShareLocalTest.MediaStore.images.add(photo);
        ShareLocalTest.MediaStore.images.add(other);
        MainActivity main = signIn();
        ShareLocalRunActivity run = ShareLocalTest.shareMedia(main, R.id.card_share_local_border_photo, photo.getPath(), other.getPath());
        // The share's password is read off the running screen for the requests that need it.
        String password = ((TextView) run.findViewById(R.id.text_share_local_run_lable_sharing_password)).getText().toString();
        // Trip is made in the data folder, outside the photo share, for the listing and file
        // tests.
        File trip = new File(Env.getDataDir(), "Trip");
        trip.mkdirs();
        File notes = new File(trip, "notes.txt");
        assertTrue(notes.createNewFile());
        connectToMyself();

        assertEquals("0", read(ask("ClientTouch", new RemoteClient.BlankMsg()), "$.Msg.data.SC"));
        ReadContext valid = ask("ValidInfo", new RemoteClient.BlankMsg());
        assertEquals("true", read(valid, "$.Msg.data.Valid"));
        assertEquals("true", read(valid, "$.Msg.data.IsReady"));
        // CheckHost answers with the share's ctime exactly as the database holds it.
        assertEquals(UtilDB.queryString("select ctime from localshare"), read(ask("CheckHost", new RemoteClient.CheckHostMsg()), "$.Msg.data"));

        ReadContext info = ask("getShareInfo", shareInfo(password));
        assertEquals("/Photos", read(info, "$.Msg.data[0].path"));
        assertEquals("0", read(info, "$.Msg.data[0].isupload"));
        // A wrong password, here the right one with a 9 added, gets an empty list rather than an
        // error.
        assertEquals("[]", read(ask("getShareInfo", shareInfo(password + "9")), "$.Msg.data"));

        // Probe 1 asks only for the count, which comes back in index: two photos give "2".
        assertEquals("2", read(ask("getFileList", listing("/Photos", 1)), "$.Msg.index"));
        // Probe 0 asks for the page itself, and the first entry is the first photo added.
        ReadContext page = ask("getFileList", listing("/Photos", 0));
        assertEquals(photo.getPath(), read(page, "$.Msg.data[0].fullPath"));
        assertEquals("2|1", read(page, "$.Msg.sPageInfo"));
        // a search picks the matches before they are paged and counted
        ShareRemoteFileListActivity.GetShareFileListJson search = listing("/Photos", 1);
        search.search = "b.jpg";
        // Only b.jpg matches, so the count drops to 1 before any paging.
        assertEquals("1", read(ask("getFileList", search), "$.Msg.index"));
        search.iProbeCount = 0;
        search.iPageSize = 1;
        ReadContext found = ask("getFileList", search);
        assertEquals(other.getPath(), read(found, "$.Msg.data[0].fullPath"));
        assertEquals("1|1", read(found, "$.Msg.sPageInfo"));
        assertEquals("1", read(ask("getFileList", listing(trip.getPath(), 1)), "$.Msg.index"));
        assertEquals("notes.txt", read(ask("getFileList", listing(trip.getPath(), 0)), "$.Msg.data[0].name"));
        // A folder that does not exist lists as OK with no entries.
        ReadContext gone = ask("getFileList", listing(new File(trip, "gone").getPath(), 0));
        assertEquals("OK", read(gone, "$.Msg.sResult"));
        assertEquals("[]", read(gone, "$.Msg.data"));

        HelperShare.BuildIcon2 icons = new HelperShare.BuildIcon2();
        icons.fileList = new String[]{photo.getPath() + "|0|1|-1"};
        String data = read(ask("buildIcon2", icons), "$.Msg.data");
        // The icon comes back as a data URL inside a JSON string, so that string is parsed a
        // second time.
        assertTrue(UtilJson.getString(JsonPath.parse(data), "$[0].iconBase64").startsWith("data:image/jpg;base64,"));

        // Type "0" made a folder here, and the reply data was "1".
        assertEquals("1", read(ask("newFile_create", msg("dir", trip.getPath(), "name", "New", "type", "0")), "$.Msg.data"));
        assertTrue(new File(trip, "New").isDirectory());
        // A delete answers with an empty list once the file is gone.
        assertEquals("[]", read(ask("opFileList", msg("path", trip.getPath(), "cmd", "delete", "extInfo", "", "fileList", notes.getPath())), "$.Msg.data"));
        assertFalse(notes.exists());

        // An empty tag with the running share's password is accepted.
        assertEquals("true", read(ask("checkAccessCode", msg("tag", "", "password", password)), "$.Msg.data"));
        assertEquals("false", read(ask("checkAccessCode", msg("tag", "", "password", password + "9")), "$.Msg.data"));
    }

    @Test
    public void refusesFileRequestsWhenNoShareRuns() throws Exception {
        signIn();
        File folder = new File(Env.getDataDir(), "Trip");
        folder.mkdirs();
        File notes = new File(folder, "notes.txt");
        assertTrue(notes.createNewFile());
        connectToMyself();

        // With no share running, every file request gets an empty or null reply, and the disk is
        // left as it was.
        ReadContext list = ask("getFileList", listing(folder.getPath(), 0));
        assertEquals("", read(list, "$.Msg.sResult"));
        assertEquals("", read(list, "$.Msg.data"));
        HelperShare.BuildIcon2 icons = new HelperShare.BuildIcon2();
        icons.fileList = new String[]{notes.getPath() + "|0|1|-1"};
        assertEquals("", read(ask("buildIcon2", icons), "$.Msg"));
        assertEquals("{data=null}", read(ask("newFile_create", msg("dir", folder.getPath(), "name", "New", "type", "0")), "$.Msg"));
        assertFalse(new File(folder, "New").exists());
        assertEquals("{data=null}", read(ask("opFileList", msg("path", folder.getPath(), "cmd", "delete", "extInfo", "", "fileList", notes.getPath())), "$.Msg"));
        assertTrue(notes.exists());
        // Share info asked for with no password gives an empty list, as a wrong password did
        // above.
        assertEquals("[]", read(ask("getShareInfo", shareInfo("")), "$.Msg.data"));
    }

    @Test
    public void aSocketThatOpensCountsItsReconnectsAfreshFromThere() throws Exception {
        signIn();
        // This is a second socket, apart from the app's own, so its count can be set and watched.
        WebSocketManager socket = new WebSocketManager();
        socket.reconnectCount = 100; // the reconnects of a long day with a flaky bridge
        socket.init(null);
        waitUntil(socket::isReady);
        // Opening resets the count to 0, whatever it was before.
        assertEquals(0, socket.reconnectCount);
        socket.reconnectCount = 100; // stopped for good, as AppTestBase stops a last test's socket
        // The socket is cancelled after the count is set high, so no reconnect carries into later
        // tests.
        socket.socket.cancel();
    }
}
