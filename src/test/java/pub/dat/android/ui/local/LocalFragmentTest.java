/*
 * Robolectric tests of the local-files tab, after an offline sign-in that creates the given
 * entries in the data folder. Each test first calls openLocalTab, which sets the shared main, list
 * and root fields. The helpers read row names from the views the RecyclerView has laid out, tap a
 * name to open it or tick its checkbox to select it, and answer the input or confirm popup shown
 * last. The tests cover browsing, the action bar's counts and colours, new folder, rename, delete,
 * move through ChooseFileActivity, opening with another app, EXIF-rotated thumbnails, and the
 * image, video and audio players. The players get a playlist that starts at the tapped file.
 */
package pub.dat.android.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.jzvd.Jzvd;

import com.denzcoskun.imageslider.models.SlideModel;
import com.github.chrisbanes.photoview.PhotoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import pub.dat.android.AppTestBase;
import pub.dat.android.MainActivity;
import pub.dat.android.MainActivityTest;
import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.ui.common.AudioPlayerActivity;
import pub.dat.android.ui.common.ChooseFileActivity;
import pub.dat.android.ui.common.ImageSliderActivity;
import pub.dat.android.ui.common.ImageViewerActivity;
import pub.dat.android.ui.common.VideoPlayerActivity;
import pub.dat.android.ui.video.MyJzvdStd;
import pub.dat.android.util.UtilMedia;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest extends AppTestBase {
    /**
     * Set by openLocalTab; null until a test calls it.
     */
    MainActivity main;
    RecyclerView list;
    String root;

    /** Offline sign-in with these entries in the data folder, landing on the local tab. */
    void openLocalTab(String... entries) throws Exception {
        // An entry ending in "/" is made as a folder and a nested path creates its parents, e.g.
        // "docs/empty/" gives folder docs holding folder empty. Each file holds its own name as
        // content, as openHandsTheFileToAnotherApp reads back.
        main = MainActivityTest.signInOffline(entries);
        list = main.findViewById(R.id.recyclerview_local_file);
        root = Env.getDataDir();
    }

    static List<String> names(RecyclerView list, int nameId) {
        // The 100 ms idle lets the list bind its rows after the last change.
        idleFor(100);
        List<String> names = new ArrayList<>();
        // Only rows attached to the RecyclerView are read, which covers the short lists these
        // tests use.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    static View row(RecyclerView list, int nameId, String name) {
        // The name must be showing; otherwise indexOf gives -1 and getChildAt returns no row.
        int i = names(list, nameId).indexOf(name);
        return list.getChildAt(i);
    }

    void tap(String name) {
        row(list, R.id.text_file_item, name).findViewById(R.id.text_file_item).performClick();
        idle();
    }

    void tick(String name) {
        row(list, R.id.text_file_item, name).findViewById(R.id.chk_file_item).performClick();
        idle();
    }

    List<String> names() {
        return names(list, R.id.text_file_item);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Types into the popup shown now and presses its button. */
    static void answer(String value, int button) {
        Dialog popup = ShadowDialog.getLatestDialog();
        // With null the popup keeps its prefilled text, which rename uses to submit the current
        // name unchanged.
        if (value != null) ((TextView) popup.findViewById(R.id.input_dialog_value)).setText(value);
        popup.findViewById(button).performClick();
        idle();
    }

    @Test
    public void browseEntersFoldersAndGoesUpToTheRootOnly() throws Exception {
        openLocalTab("docs/empty/", "notes.txt");
        assertEquals(Arrays.asList("docs", "notes.txt"), names());
        assertEquals("Local files", text(R.id.text_title_local_file));
        tap("docs");
        // Inside a folder the first row is ".." for going up.
        assertEquals(Arrays.asList("..", "empty"), names());
        assertEquals("docs", text(R.id.text_title_local_file));
        // The no-data text is hidden while the folder has entries besides ".." and shown when ".."
        // is all there is.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text_nodata_file).getVisibility());
        tap("empty");
        assertEquals(Arrays.asList(".."), names());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_nodata_file).getVisibility());
        tap("..");
        // Two steps up from docs/empty reach the root, where there is no ".." row and the title is
        // "Local files" again.
        tap("..");
        assertEquals(Arrays.asList("docs", "notes.txt"), names());
        assertEquals("Local files", text(R.id.text_title_local_file));
    }

    @Test
    public void selectingShowsTheActionCounts() throws Exception {
        openLocalTab("dir/", "a.txt", "b.txt");
        int accent = main.getColor(R.color.accentColor);
        int gray = main.getColor(R.color.gray);
        tick("a.txt");
        // Delete and Move show the count of ticked entries, and with one file ticked Open and
        // Rename are in the accent colour.
        assertEquals("Delete(1)", text(R.id.text_local_file_delete));
        assertEquals("Move(1)", text(R.id.text_local_file_move));
        assertEquals(accent, ((TextView) main.findViewById(R.id.text_local_file_open)).getCurrentTextColor());
        assertEquals(accent, ((TextView) main.findViewById(R.id.text_local_file_rename)).getCurrentTextColor());
        tick("dir");
        assertEquals("Delete(2)", text(R.id.text_local_file_delete));
        // With a folder and a file ticked, Open and Rename turn gray.
        assertEquals(gray, ((TextView) main.findViewById(R.id.text_local_file_open)).getCurrentTextColor());
        assertEquals(gray, ((TextView) main.findViewById(R.id.text_local_file_rename)).getCurrentTextColor());
        tick("dir");
        tick("a.txt");
        // With nothing ticked the label drops its count and Move is gray.
        assertEquals("Delete", text(R.id.text_local_file_delete));
        assertEquals(gray, ((TextView) main.findViewById(R.id.text_local_file_move)).getCurrentTextColor());
        tap("dir");
        tick(".."); // the parent folder is no entry to delete, move or rename
        assertEquals("Delete", text(R.id.text_local_file_delete));
        assertEquals(gray, ((TextView) main.findViewById(R.id.text_local_file_rename)).getCurrentTextColor());
        main.findViewById(R.id.text_local_file_delete).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the consent, long closed: no confirm asked
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTakenSidewaysHasAnUprightThumbnail() throws Exception {
        openLocalTab("camera/");
        File photo = new File(root, "camera/side.jpg");
        // A 40 by 20 JPEG whose left half (x < 20) is red and right half blue.
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) img.setRGB(x, y, x < 20 ? 0xff0000 : 0x0000ff);
        ImageIO.write(img, "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath()); // the camera was turned: show it turned 90 degrees clockwise
        // ORIENTATION_ROTATE_90 is stored in the EXIF data, not in the pixels, so an upright
        // thumbnail must apply it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        tap("camera");
        ImageView icon = row(list, R.id.text_file_item, "side.jpg").findViewById(R.id.icon_file_item);
        Bitmap thumb = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // the red left half is on top once turned, the blue right half below
        int top = thumb.getPixel(thumb.getWidth() - 5, 5), bottom = thumb.getPixel(5, thumb.getHeight() - 5);
        // JPEG is lossy, so the colours are checked against thresholds and not exact values.
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 80);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 80);
    }

    @Test
    public void newFolderIsValidatedAndCreated() throws Exception {
        openLocalTab();
        main.findViewById(R.id.text_local_file_newfolder).performClick();
        // "a/b" contains a path separator and is refused.
        answer("a/b", R.id.input_dialog_btn_confirm);
        assertEquals("The 'folder name' should be a valid path.", lastToast());
        main.findViewById(R.id.text_local_file_newfolder).performClick();
        // Cancel creates nothing, which is why only Trips is listed at the end.
        answer("Later", R.id.input_dialog_btn_cancel);
        main.findViewById(R.id.text_local_file_newfolder).performClick();
        answer("Trips", R.id.input_dialog_btn_confirm);
        assertEquals("New folder created: Trips", lastToast());
        assertEquals(Arrays.asList("Trips"), names());
        assertTrue(new File(root, "Trips").isDirectory());
    }

    @Test
    public void renameRefusesTheSameAndAnExistingName() throws Exception {
        openLocalTab("a.txt", "b.txt");
        tick("a.txt");
        main.findViewById(R.id.text_local_file_rename).performClick();
        // The rename popup starts with the current name, so confirming it unchanged is refused.
        answer(null, R.id.input_dialog_btn_confirm);
        assertEquals("Please input a different file name.", lastToast());
        main.findViewById(R.id.text_local_file_rename).performClick();
        answer("b.txt", R.id.input_dialog_btn_confirm);
        // A name that already exists in the folder is refused as well.
        assertEquals("File already exists, please choose another name.", lastToast());
        main.findViewById(R.id.text_local_file_rename).performClick();
        answer("c.txt", R.id.input_dialog_btn_confirm);
        // c.txt has replaced a.txt.
        assertEquals(Arrays.asList("b.txt", "c.txt"), names());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        // dir has a file inside, so deleting it must remove a folder that is not empty.
        openLocalTab("dir/x.txt", "a.txt", "keep.txt");
        tick("dir");
        tick("a.txt");
        main.findViewById(R.id.text_local_file_delete).performClick();
        assertEquals("Delete the selected file(s)?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_dialog_title)).getText().toString());
        answer(null, R.id.btn_confirm_ok);
        assertEquals(Arrays.asList("keep.txt"), names());
        // The folder is gone from disk, not only from the list.
        assertFalse(new File(root, "dir").exists());
        // After deleting, nothing is ticked any more.
        assertEquals("Delete", text(R.id.text_local_file_delete));
    }

    /** Ticks the folder in ChooseFileActivity, as opened by the move button, and hands its result back. */
    void moveTo(String folder) {
        main.findViewById(R.id.text_local_file_move).performClick();
        // The move button starts ChooseFileActivity for a result; the chooser is built from that
        // same intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class, started.intent).setup().get();
        RecyclerView folders = chooser.findViewById(R.id.recyclerview_chooseFile);
        // The chooser lists only the root's folders: dest and dir.
        assertEquals(Arrays.asList("dest", "dir"), names(folders, R.id.text_filename));
        row(folders, R.id.text_filename, folder).findViewById(R.id.check_chooseFile).performClick();
        chooser.findViewById(R.id.text_next_choose_file).performClick();
        // The chooser's result code and intent are handed back to the main activity as the system
        // would.
        shadowOf(main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    @Test
    public void moveThroughChooseFile() throws Exception {
        openLocalTab("dest/", "dir/a.txt", "dir/b.txt");
        tap("dir");
        tick("a.txt");
        moveTo("dir");
        // Choosing the folder the file is already in is refused.
        assertEquals("Target should not be the same as current directory", lastToast());
        moveTo("dest");
        assertEquals("Target has been moved.", lastToast());
        // a.txt is gone from dir and now lies in dest.
        assertEquals(Arrays.asList("..", "b.txt"), names());
        assertTrue(new File(root, "dest/a.txt").isFile());
    }

    @Test
    public void openHandsTheFileToAnotherApp() throws Exception {
        openLocalTab("report.pdf");
        tick("report.pdf");
        main.findViewById(R.id.text_local_file_open).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is shared as a content URI from the app's FileProvider authority, not as a file
        // path.
        assertEquals("pub.dat.www.fileprovider", view.getData().getAuthority());
        byte[] content = new byte[10];
        // The 10 byte buffer exactly fits "report.pdf", which offline sign-in wrote as the file's
        // content.
        int n = main.getContentResolver().openInputStream(view.getData()).read(content);
        assertEquals("report.pdf", new String(content, 0, n));
    }

    /** The file:// URLs the app gives these entries of the data folder. */
    List<String> urls(String... names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) urls.add("file://" + root + "/" + name);
        return urls;
    }

    @Test
    public void tappedImageOpensTheSliderAndASlideTheViewer() throws Exception {
        openLocalTab("a.jpg", "b.png", "c.txt", "d.gif");
        // Only b.png is made a real, decodable image, so that the viewer below can load it.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(root, "b.png"));
        tap("b.png");
        Intent slider = shadowOf(main).getNextStartedActivity();
        List<String> slides = new ArrayList<>();
        for (Object slide : ImageSliderActivity.imageList) slides.add(((SlideModel) slide).getImageUrl());
        // The slides start at the tapped image and continue through the folder's other images,
        // b.png, d.gif, then a.jpg; c.txt is left out.
        assertEquals(urls("b.png", "d.gif", "a.jpg"), slides);
        ImageSliderActivity sliderActivity = Robolectric.buildActivity(ImageSliderActivity.class, slider).setup().get();
        idleFor(100);
        // Inside the slider view the first child is a ViewPager2, whose first child is the
        // RecyclerView holding the slides.
        RecyclerView pages = (RecyclerView) ((ViewPager2) ((ViewGroup) sliderActivity.findViewById(R.id.image_slider)).getChildAt(0)).getChildAt(0);
        pages.getChildAt(0).performClick();
        idle();
        Intent viewer = shadowOf(sliderActivity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped slide's URL through the static ImageViewerActivity.imageUrl.
        assertEquals(urls("b.png").get(0), ImageViewerActivity.imageUrl);
        ImageViewerActivity viewerActivity = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        PhotoView photo = viewerActivity.findViewById(R.id.photo_view);
        waitUntil(() -> photo.getDrawable() != null);
    }

    static void swipe(VideoPlayerActivity player, float dx) {
        // The finger goes down at (400, 500) and lifts 100 ms later dx pixels to the side; a
        // negative dx swipes left.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 500, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 400 + dx, 510, 0));
    }

    @Test
    public void tappedVideoPlaysTheFolderVideosFromItWithNextAndPreviousBySwipes() throws Exception {
        openLocalTab("a.mp4", "b.mkv", "c.txt", "d.mov");
        tap("b.mkv");
        Intent intent = shadowOf(main).getNextStartedActivity();
        List<String> playlist = new ArrayList<>();
        for (Object item : VideoPlayerActivity.playlist) playlist.add(((UtilMedia.VideoItem) item).url);
        // The playlist starts at the tapped video and continues through the folder's other videos,
        // b.mkv, d.mov, then a.mp4; c.txt is left out.
        assertEquals(urls("b.mkv", "d.mov", "a.mp4"), playlist);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        MyJzvdStd video = player.findViewById(R.id.jz_video);
        assertEquals(0, VideoPlayerActivity.currentIndex);
        assertEquals(urls("b.mkv").get(0), video.jzDataSource.getCurrentUrl());
        assertEquals(Jzvd.STATE_PREPARING, video.state);
        swipe(player, -300);
        // Swiping left moves on to the next video, d.mov.
        assertEquals(urls("d.mov").get(0), video.jzDataSource.getCurrentUrl());
        swipe(player, 300);
        swipe(player, 300);
        assertEquals(0, VideoPlayerActivity.currentIndex); // no video before the first
        // From d.mov the first right swipe goes back to b.mkv at index 0; the second changes
        // nothing, since this playlist does not wrap backwards.
        assertEquals(urls("b.mkv").get(0), video.jzDataSource.getCurrentUrl());
        player.findViewById(R.id.link_back_video).performClick();
        // The back link releases the player, leaving no current Jzvd.
        assertEquals(null, Jzvd.CURRENT_JZVD);
    }

    @Test
    public void theVideoPausesWhileTheAppIsAwayAndItsPlayerIsReleasedOnBack() throws Exception {
        // Gives every clip 60 s, long enough not to end during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        openLocalTab("a.mp4");
        tap("a.mp4");
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MyJzvdStd video = screen.get().findViewById(R.id.jz_video);
        // the display gives the player its surface; the clip is prepared and its media player plays
        video.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // The wait holds in STATE_PREPARED while the media player already plays.
        waitUntil(() -> video.state == Jzvd.STATE_PREPARED && video.mediaInterface.isPlaying());
        screen.pause();
        // Pausing the screen pauses the video at once; only the media player's own stop is waited
        // for.
        assertEquals(Jzvd.STATE_PAUSE, video.state);
        waitUntil(() -> !video.mediaInterface.isPlaying()); // the media player works on its own thread
        screen.resume();
        // Resuming the screen starts the video again.
        assertEquals(Jzvd.STATE_PLAYING, video.state);
        waitUntil(video.mediaInterface::isPlaying);
        screen.get().onBackPressed();
        assertEquals(null, Jzvd.CURRENT_JZVD);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void tappedAudioPlaysTheFolderAudioWithNextPreviousAndTheSpinningDisc() throws Exception {
        // Each track lasts 5000 ms, so b.mp3 ends within the wait loop below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        openLocalTab("a.mp3", "b.mp3", "c.mp3", "d.txt");
        tap("b.mp3");
        AudioPlayerActivity audio = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = audio.findViewById(R.id.text_title_audio1);
        ImageView start = audio.findViewById(R.id.ctl_audio1_start);
        View disc = audio.findViewById(R.id.disk_audio1);
        assertEquals("b.mp3", title.getText().toString());
        // The list starts at the tapped b.mp3 and continues with the folder's other audio, c.mp3
        // then a.mp3; d.txt is left out.
        assertEquals(urls("b.mp3").get(0), audio.player.jzDataSource.getCurrentUrl());
        // the display gives the player its surface, as a device does; the media player then prepares and plays
        audio.player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        waitUntil(() -> audio.player.isPlaying());
        idleFor(300);
        // While playing, the start button shows the pause icon and the disc turns with the
        // activity's rotateAnimation.
        assertEquals(R.drawable.media_pause_circle_outline_96_white, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertEquals(audio.rotateAnimation, disc.getAnimation());
        start.performClick();
        // A tap pauses: the play icon comes back and the disc's animation is cleared; the next tap
        // resumes both.
        assertEquals(R.drawable.media_play_circle_outline_96_white, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertEquals(null, disc.getAnimation());
        start.performClick();
        assertEquals(audio.rotateAnimation, disc.getAnimation());
        // b.mp3 plays to its end and c.mp3 follows, with no surface yet (the screen may be off)
        waitUntil(() -> {
            // Each poll idles 1000 ms, so the 5000 ms track can run to its end within a few polls.
            idleFor(1000);
            return title.getText().toString().equals("c.mp3");
        });
        idleFor(300);
        audio.findViewById(R.id.ctl_audio1_next).performClick();
        // Unlike the video playlist, this list wraps both ways: next from c.mp3 (the last) gives
        // a.mp3, next from a.mp3 gives b.mp3, and previous from b.mp3 gives a.mp3 again.
        assertEquals("a.mp3", title.getText().toString());
        audio.findViewById(R.id.ctl_audio1_next).performClick();
        assertEquals("b.mp3", title.getText().toString());
        audio.findViewById(R.id.ctl_audio1_prv).performClick();
        assertEquals("a.mp3", title.getText().toString());
        // The player itself has switched to a.mp3, not only the title.
        assertEquals(urls("a.mp3").get(0), audio.player.jzDataSource.getCurrentUrl());
        audio.findViewById(R.id.link_back_audio1).performClick();
        assertTrue(audio.isFinishing());
    }
}
