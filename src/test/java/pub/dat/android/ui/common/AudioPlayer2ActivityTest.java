/*
 * Robolectric tests of AudioPlayer2Activity, which plays the static AudioPlayer2Activity.items
 * list one ViewPager2 page at a time. Each test clears and refills that list before building the
 * screen, because the list is static and outlives a test. After setup and a short idle, the shown
 * page's player becomes Jzvd.CURRENT_JZVD and waits in STATE_PREPARING until surfaceShown gives it
 * a surface. Paging on prepares the next track and returns the earlier player to STATE_NORMAL,
 * while pausing before anything starts leaves no current player.
 */
package pub.dat.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.SurfaceTexture;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jzvd.Jzvd;
import pub.dat.android.AppTestBase;
import pub.dat.android.R;
import pub.dat.android.util.UtilMedia;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayer2ActivityTest extends AppTestBase {
    /** What the screen does for a shown player: its surface comes up, and the track plays. */
    static void surfaceShown(Jzvd player) throws InterruptedException {
        // Reports a 100 by 100 surface to the player's media interface, as the display would; the
        // first test shows that without it the player stays in STATE_PREPARING.
        player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // Both the Jzvd state and the underlying media player must report playing before the wait
        // ends.
        waitUntil(() -> player.state == Jzvd.STATE_PLAYING && player.mediaInterface.isPlaying());
    }

    @Test
    public void playsTheGivenFilesPageByPage() throws Exception {
        // Every source gets a 60000 ms duration and no preparation delay, so the shadow media
        // player can prepare any of the URLs below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioPlayer2Activity.items.clear();
        for (String name : new String[] {"first.mp3", "second.mp3"}) {
            UtilMedia.VideoItem item = new UtilMedia.VideoItem();
            item.url = "file:///sdcard/Music/" + name;
            AudioPlayer2Activity.items.add(item);
        }
        AudioPlayer2Activity activity = Robolectric.buildActivity(AudioPlayer2Activity.class).setup().get();
        idleFor(600);
        assertSame(activity.player, Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_PREPARING, activity.player.state);
        assertEquals("file:///sdcard/Music/first.mp3", activity.player.jzDataSource.getCurrentUrl());
        // Kept because Jzvd.CURRENT_JZVD moves to the second page's player once the pager turns.
        Jzvd first = activity.player;
        surfaceShown(first);

        ((ViewPager2) activity.findViewById(R.id.pager_audio)).setCurrentItem(1, false);
        // The page change is done without smooth scrolling, and the new page's player is checked
        // only after the same 600 ms idle as the first page.
        idleFor(600);
        assertEquals(Jzvd.STATE_PREPARING, Jzvd.CURRENT_JZVD.state);
        assertEquals("file:///sdcard/Music/second.mp3", Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl());
        surfaceShown(Jzvd.CURRENT_JZVD);
        // Only one page plays at a time: starting the second track put the first player back to
        // STATE_NORMAL.
        assertEquals(Jzvd.STATE_NORMAL, first.state);
    }

    @Test
    public void leavingBeforeTheFirstPageStartsKeepsItSilent() {
        AudioPlayer2Activity.items.clear();
        UtilMedia.VideoItem item = new UtilMedia.VideoItem();
        item.url = "file:///sdcard/Music/first.mp3";
        AudioPlayer2Activity.items.add(item);
        ActivityController<AudioPlayer2Activity> screen = Robolectric.buildActivity(AudioPlayer2Activity.class).setup();
        // The screen is paused before any idling, so the first page never gets to start its
        // player.
        screen.pause();
        idleFor(600);
        assertNull(Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_NORMAL, screen.get().player.state);
    }
}
