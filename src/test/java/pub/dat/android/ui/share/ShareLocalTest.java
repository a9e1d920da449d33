/*
 * Robolectric tests drive the share tab of the main screen through a user's own clicks: picking
 * photos, videos or a data folder, starting a local share, stopping it, and the account header's
 * dialogs. A provider registered under the media authority feeds the media chooser with rows that
 * point at real files written to a temporary folder. Helpers open each activity the app started
 * from its launch intent, wait until recycler cells are bound, and pass results back to the main
 * screen. Assertions cover both the screens' text and the localshare table, and the global flags
 * in Env and SysConfig. Media files must be added to the provider before the chooser opens, so
 * that its query sees them.
 */
package pub.dat.android.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import pub.dat.android.AppTestBase;
import pub.dat.android.MainActivity;
import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.ChooseFileActivity;
import pub.dat.android.ui.common.ChooseMediaActivity;
import pub.dat.android.util.UtilDB;
import sdk.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShareLocalTest extends AppTestBase {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards; the photo and video
     * files that the media rows point at are written here.
     */
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    /** The device's media store (not part of the app): rows whose DATA point at files the test makes. */
    public static class MediaStore extends ContentProvider {
        /**
         * These lists are static because Robolectric creates the provider instance itself, so
         * tests reach its data only through shared state; they persist across tests until
         * install() clears them.
         */
        public static final List<File> images = new ArrayList<>(), videos = new ArrayList<>();

        public static void install() {
            // Clearing first keeps files from an earlier test out of this test's grid.
            images.clear();
            videos.clear();
            Robolectric.setupContentProvider(MediaStore.class, "media");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data"});
            // The list is chosen from the path alone: a URI whose path contains "/video/" gets the
            // videos, and any other gets the images, while projection, selection and sort order
            // are ignored. Ids count from 1 in list order, because getCount() is 0 before the
            // first row is added, giving ids 1, 2, and so on.
            for (File f : uri.getPath().contains("/video/") ? videos : images) rows.addRow(new Object[]{rows.getCount() + 1, f.getPath()});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A real image file, as a camera leaves one. */
    public static File photo(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // The 120x90 image has one pixel set, so the file is a decodable JPEG that the chooser can
        // make a thumbnail from.
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, 0xff8800);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    public static ShareFragment shareTab(MainActivity main) {
        // The share fragment is a child of the bottom-navigation host fragment, so it is searched
        // for among the host's children; the method returns null when the share tab is not
        // currently added.
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        for (Fragment f : host.getChildFragmentManager().getFragments()) if (f instanceof ShareFragment) return (ShareFragment) f;
        return null;
    }

    /** The activity the app last started, built as the system would build it. */
    public static <T extends Activity> T open(Class<T> cls) throws Exception {
        // A new instance is built from the intent that waitForStartedActivity returns, so the
        // extras the app put in reach it; setup() then runs the activity through create, start,
        // resume and visible.
        return Robolectric.buildActivity(cls, waitForStartedActivity(cls)).setup().get();
    }

    /** Hands a finished screen's result back to the main screen, as the system does. */
    static String text(Activity a, int id) {
        // Reads the current text of the view with this id; it fails with a cast error if the view
        // is not a TextView, and with a null pointer if the id is not on screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ChooseMediaActivity.MyViewHoder cell(ChooseMediaActivity chooser, int i) throws Exception {
        RecyclerView grid = chooser.recyclerView;
        Thread.sleep(300); // the grid loads twice when the permission is granted (ChooseMediaActivity.initViews)
        // Polls in 20 ms idle steps until position i has a bound holder. A position that is never
        // laid out would keep this waiting.
        waitUntil(() -> {
            idleFor(20);
            return grid.findViewHolderForAdapterPosition(i) != null;
        });
        return (ChooseMediaActivity.MyViewHoder) grid.findViewHolderForAdapterPosition(i);
    }

    static int localShares() {
        // count(*) comes back as a string and is parsed here; each started share adds one row, and
        // stopping it removes that row.
        return Integer.parseInt(UtilDB.queryString("select count(*) from localshare"));
    }

    /** Share photos or videos as a user does: the share tab's card, the whole media grid, next. */
    public static ShareLocalRunActivity shareMedia(MainActivity main, int card, String... paths) throws Exception {
        // Both read permissions are granted up front, so the chooser loads its grid without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        click(main.findViewById(card));
        ChooseMediaActivity chooser = open(ChooseMediaActivity.class);
        // Waiting for the cell of the last expected path means every row is loaded before
        // select-all ticks them.
        cell(chooser, paths.length - 1);
        click(chooser.findViewById(R.id.banner_choose_media_toolbar_selectall));
        click(chooser.nextButton);
        idleFor(300);
        returnResult(main, chooser);
        // The result joins the chosen paths with "|" in grid order, so the paths must be passed in
        // the same order the provider lists them.
        assertEquals(String.join("|", paths), shadowOf(chooser).getResultIntent().getStringExtra("SelectedList"));
        return open(ShareLocalRunActivity.class);
    }

    /** Share a folder of the app's data as a user does: the share tab's card, tick the folder, next. */
    public static ShareLocalRunActivity shareFolder(MainActivity main, File folder) throws Exception {
        click(main.findViewById(R.id.card_share_local_border_file));
        ChooseFileActivity chooser = open(ChooseFileActivity.class);
        // Pressing next with nothing ticked must show a toast and leave the chooser open; every
        // folder share checks this first.
        click(chooser.findViewById(R.id.text_next_choose_file));
        assertEquals("请选择要共享的文件夹.", lastToast());
        int row = 0;
        while (!chooser.fileItems.get(row).fullPath.equals(folder.getPath())) row++;
        // The row is copied into an effectively final local so the lambda below can capture it.
        int at = row;
        waitUntil(() -> {
            idleFor(20);
            return chooser.recyclerView.findViewHolderForAdapterPosition(at) != null;
        });
        click(((ChooseFileActivity.MyViewHoder) chooser.recyclerView.findViewHolderForAdapterPosition(at)).checkBox);
        click(chooser.findViewById(R.id.text_next_choose_file));
        returnResult(main, chooser);
        return open(ShareLocalRunActivity.class);
    }

    @Test
    public void shareTabShowsTheAccountAndSwitchesBetweenLocalAndRemote() throws Exception {
        MainActivity main = signIn();
        ShareFragment tab = shareTab(main);
        assertEquals(SysConfig.currentUser.accountName, text(main, R.id.text_accountName));
        assertEquals(main.getString(R.string.mbr_type_free), text(main, R.id.text_memberType));

        click(main.findViewById(R.id.btnShareRemote));
        assertNull(tab.localFragment);
        assertNotNull(main.findViewById(R.id.recyclerview_host_remote));
        assertNull(main.findViewById(R.id.text_accountName));
        assertEquals(main.getColor(R.color.white), tab.remoteButton.getCurrentTextColor());

        click(main.findViewById(R.id.btnShareLocal));
        assertNull(tab.remoteFragment);
        assertNotNull(main.findViewById(R.id.text_accountName));
        assertEquals(main.getColor(R.color.gray), tab.remoteButton.getCurrentTextColor());

        // the screen made anew with its saved state, as after a rotation: one tab shows, not a kept one and a new one
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        turned.recreate();
        idle();
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.frameShare_container)).getChildCount());
    }

    @Test
    public void sharePhotosPicksFromTheMediaGridAndStartsTheShare() throws Exception {
        MediaStore.install();
        File a = photo(device.getRoot(), "a.jpg");
        MediaStore.images.add(a);
        MediaStore.images.add(photo(device.getRoot(), "b.jpg"));
        MainActivity main = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(main.findViewById(R.id.card_share_local_border_photo));
        ChooseMediaActivity chooser = open(ChooseMediaActivity.class);
        click(cell(chooser, 1).checkImage);
        assertEquals("Choose (1/2)", text(chooser, R.id.text_title_choose_media));
        click(chooser.findViewById(R.id.banner_choose_media_toolbar_selectall));
        assertEquals("Choose (2/2)", text(chooser, R.id.text_title_choose_media));
        click(chooser.findViewById(R.id.banner_choose_media_toolbar_clearall));
        assertEquals("Choose (0/2)", text(chooser, R.id.text_title_choose_media));
        click(chooser.nextButton);
        idleFor(300);
        assertEquals("请选择要共享的目标！", lastToast());
        assertFalse(chooser.isFinishing());

        click(cell(chooser, 0).mediaImage);
        click(chooser.nextButton);
        idleFor(300);
        // The chooser finishes with result code 2, which is what the main screen acts on.
        assertEquals(2, shadowOf(chooser).getResultCode());
        assertEquals(a.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("SelectedList"));
        returnResult(main, chooser);

        ShareLocalRunActivity run = open(ShareLocalRunActivity.class);
        assertEquals(1, localShares());
        assertEquals("Photos", UtilDB.queryString("select tag from localshare"));
        // The share password is exactly four digits.
        assertTrue(text(run, R.id.text_share_local_run_lable_sharing_password).matches("\\d{4}"));
        assertEquals("https://" + SysConfig.currentUser.rootUrl + ".sharehost.example/",
                text(run, R.id.text_share_local_run_lable_sharing_address_value));
        assertEquals("1张图片", text(run, R.id.text_share_local_doc_info));
        assertTrue(((ImageView) run.findViewById(R.id.qrcode_share_local_doc_icon)).getDrawable() instanceof BitmapDrawable);
        // Starting a share turns on the global file-access flag; stopping one turns it off again.
        assertTrue(Env.fileAccessEnabled);
    }

    /** No cell of the media grid shows another photo's thumbnail than its own (by identity: equal photos make equal bitmaps). */
    static void noCellShowsAnotherPhoto(ChooseMediaActivity chooser) {
        RecyclerView grid = chooser.recyclerView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable shown = ((ImageView) grid.getChildAt(i).findViewById(R.id.image_media)).getDrawable();
            Object own = chooser.mediaList.get(grid.getChildAdapterPosition(grid.getChildAt(i)));
            for (Object media : chooser.mediaList)
                if (media != own && shown instanceof BitmapDrawable) assertNotSame(((ChooseMediaActivity.DatpubMedia) media).thumbnail, ((BitmapDrawable) shown).getBitmap());
        }
    }

    @Test
    public void reusedGridCellsShowNoOtherPhotosThumbnail() throws Exception {
        MediaStore.install();
        for (int i = 0; i < 60; i++) MediaStore.images.add(photo(device.getRoot(), i + ".jpg"));
        MainActivity main = signIn();
        click(main.findViewById(R.id.card_share_local_border_photo));
        ChooseMediaActivity chooser = open(ChooseMediaActivity.class);
        RecyclerView grid = chooser.recyclerView;
        waitUntil(() -> grid.getChildCount() > 0);
        CountDownLatch made = new CountDownLatch(1), rest = new CountDownLatch(1);
        // This task holds the chooser's executor until rest is counted down, so thumbnail work
        // queued behind it cannot finish while the grid is scrolled.
        chooser.executorService.submit(() -> {
            made.countDown(); // the thumbnails of the first cells are made by now
            return rest.await(1, TimeUnit.MINUTES);
        });
        made.await();
        idle();
        grid.scrollBy(0, 100000); // a fling to the end, before the thumbnails of the photos passed are made
        noCellShowsAnotherPhoto(chooser);
        rest.countDown();
        // Blocking on this no-op task waits until the executor has reached it, after the held task
        // above was released.
        chooser.executorService.submit(() -> null).get(); // all thumbnails made, and waiting to be shown
        // Scrolling back one screen height rebinds recycled cells while the finished thumbnails
        // are delivered.
        grid.scrollBy(0, -grid.getHeight()); // the cells of the last photos now show others
        idle();
        noCellShowsAnotherPhoto(chooser);
    }

    @Test
    public void shareVideosPicksFromTheVideoGridAndStartsTheShare() throws Exception {
        MediaStore.install();
        File clip = new File(device.getRoot(), "clip.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        MediaStore.videos.add(clip);
        // what the device's decoder would give for this clip
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is keyed at 1,000,000 microseconds, one second into the 2000 ms clip, and
        // gives the grid a 160x120 thumbnail.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1_000_000, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        MainActivity main = signIn();

        ShareLocalRunActivity run = shareMedia(main, R.id.card_share_local_border_video, clip.getPath());
        assertEquals("Videos", UtilDB.queryString("select tag from localshare"));
        // Video shares are stored with the path "/Videos" and not the clip's own file path.
        assertEquals("/Videos", UtilDB.queryString("select path from localshare"));
        assertEquals("1个视频", text(run, R.id.text_share_local_doc_info));
        assertTrue(((ImageView) run.findViewById(R.id.qrcode_share_local_doc_icon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void shareAFolderTakesItsRightsFromTheSettings() throws Exception {
        MainActivity main = signIn();
        File trip = new File(Env.getDataDir(), "Trip");
        trip.mkdirs();
        UtilDB.putIcon(Env.IsAllowRemoteUploadKey, "0");

        ShareLocalRunActivity run = shareFolder(main, trip);
        assertEquals(1, localShares());
        assertEquals("Files|" + trip.getPath() + "|0|1",
                UtilDB.queryString("select tag||'|'||path||'|'||isupload||'|'||isdownload from localshare"));
        assertEquals("Trip", text(run, R.id.text_share_local_doc_info));
        assertTrue(text(run, R.id.text_share_local_run_lable_sharing_password).matches("\\d{4}"));

        // The second half saves the current share under a new tag and reads it back, checking that
        // days and daysCtime survive the save and load.
        HelperShare.SharingObj kept = HelperShare.currentShare;
        kept.tag = "Kept";
        kept.days = 7;
        kept.daysCtime = 3;
        HelperShare.saveShare(kept);
        HelperShare.SharingObj read = (HelperShare.SharingObj) HelperShare.listShares("Kept", false, false).get(0);
        assertEquals(7, read.days);
        assertEquals(3, read.daysCtime);
    }

    @Test
    public void stopSharingAsksFirstAndAHostNameChangeStopsItByItself() throws Exception {
        MainActivity main = signIn();
        File trip = new File(Env.getDataDir(), "Trip");
        trip.mkdirs();
        ShareLocalRunActivity run = shareFolder(main, trip);

        run.onBackPressed();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(run.getString(R.string.stop_sharing_exit), ((TextView) confirm.findViewById(R.id.input_dialog_title)).getText().toString());
        click(confirm.findViewById(R.id.btn_confirm_cancel));
        assertFalse(run.isFinishing());
        assertEquals(1, localShares());

        click(run.findViewById(R.id.btn_share_local_run_stop));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok));
        assertTrue(run.isFinishing());
        assertEquals(0, localShares());
        returnResult(main, run);
        assertFalse(Env.fileAccessEnabled);

        ShareLocalRunActivity again = shareFolder(main, trip);
        ApiServer.find(SysConfig.currentUser.accountId).name_acc += "x"; // the user renames the host in the settings
        waitUntil(() -> {
            idleFor(500);
            return again.isFinishing();
        });
        assertEquals(0, localShares());
    }

    @Test
    public void aClosedShareScreenStopsWatchingForHostNameChanges() throws Exception {
        signIn();
        File trip = new File(Env.getDataDir(), "Trip");
        trip.mkdirs();
        Set<Thread> polling = timerThreads();
        Intent folder = new Intent().putExtra("type", 3).putExtra("path", trip.getPath());
        ActivityController<ShareLocalRunActivity> run = Robolectric.buildActivity(ShareLocalRunActivity.class, folder).setup();
        click(run.get().findViewById(R.id.btn_share_local_run_stop));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok));
        run.pause().stop().destroy();
        waitUntil(() -> polling.containsAll(timerThreads()));
    }

    @Test
    public void accountHeaderOpensSettingsPrivacyAndRestart() throws Exception {
        MainActivity main = signIn();
        click(main.findViewById(R.id.img_account));
        String settings = "https://www.app.example/wx/settings/?mid=" + Env.SystemMID + "&token=" + Env.LoginToken;
        assertEquals(settings, qrText(ShadowDialog.getLatestDialog()));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        File trip = new File(Env.getDataDir(), "Trip");
        trip.mkdirs();
        ShareLocalRunActivity run = shareFolder(main, trip);
        click(run.findViewById(R.id.text_changeurl));
        assertEquals(settings, qrText(ShadowDialog.getLatestDialog()));

        click(main.findViewById(R.id.text_privacy));
        Dialog privacy = ShadowDialog.getLatestDialog();
        // When privacy is opened from the header, both the agree and reject boxes are hidden and
        // the dialog only closes.
        assertEquals(View.INVISIBLE, privacy.findViewById(R.id.chkAgreePrivacy).getVisibility());
        assertEquals(View.INVISIBLE, privacy.findViewById(R.id.chkRejectPrivacy).getVisibility());
        click(privacy.findViewById(R.id.text_exit));
        assertFalse(privacy.isShowing());

        click(main.findViewById(R.id.text_exitapp));
        // Exiting the app starts a restart activity, which is read back as the next started
        // intent.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.jakewharton.processphoenix.ProcessPhoenix", restart.getComponent().getClassName());
    }

    /** What a phone's camera reads from the QR code a dialog shows. */
    static String qrText(Dialog dialog) throws Exception {
        // The drawable must be a BitmapDrawable, or the cast fails.
        Bitmap bmp = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // ARGB pixels become luminance, a hybrid binarizer turns them into black and white, and
        // the QR reader decodes that; it throws when no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
    }
}
