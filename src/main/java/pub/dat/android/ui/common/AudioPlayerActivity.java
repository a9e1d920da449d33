/*
 * Plays a static playlist one track at a time through the single MyJzvdMp3 in the layout, with
 * next, previous and play/pause controls. While playing, a disk image rotates, and the title shows
 * the file name of the item's local path. onCreate wires the views and hands the player a
 * main-looper Handler whose messages advance to the next track, then starts at index 0. playAt
 * records the index, loads and starts the URL, and 300 ms later seeks to 0 and syncs the button
 * and animation with the player's state. Next and previous wrap around the list, and the static
 * helpers only delegate to instance methods.
 */
package pub.dat.android.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;

import java.util.ArrayList;

import pub.dat.android.R;
import pub.dat.android.ui.video.MyJzvdMp3;
import pub.dat.android.util.UtilMedia;
import pub.dat.android.util.UtilString;

public class AudioPlayerActivity extends AppCompatActivity {
    /**
     * Static and shared between instances. playAt ignores any index outside it, so with an empty
     * list nothing plays and the title keeps its layout text.
     */
    public static ArrayList<UtilMedia.VideoItem> playlist = new ArrayList<>();
    /**
     * Index last accepted by playAt. It is static, but onCreate always resets it through
     * playAt(0).
     */
    public static int currentIndex = 0;

    public MyJzvdMp3 player;
    public ImageView diskImage;
    public ImageView playButton;
    public TextView titleText;
    /**
     * Loaded from R.anim.rotate_anim and given a linear interpolator so the spin speed is
     * constant. It runs on diskImage only while the player is playing.
     */
    public Animation rotateAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        getSupportActionBar().hide();

        player = this.findViewById(R.id.jz_audio1);
        this.findViewById(R.id.link_back_audio1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releases players before finishing, so audio stops when leaving through the back
                // link.
                Jzvd.releaseAllVideos();
                AudioPlayerActivity.this.finish();
            }
        });

        this.findViewById(R.id.ctl_audio1_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext();
            }
        });

        this.findViewById(R.id.ctl_audio1_prv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrevious();
            }
        });

        titleText = this.findViewById(R.id.text_title_audio1);

        diskImage = findViewById(R.id.disk_audio1);
        playButton = this.findViewById(R.id.ctl_audio1_start);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyJzvdMp3 p = getPlayer(AudioPlayerActivity.this);
                // Flips between play and pause, then the icon and disk animation are refreshed
                // from the player's isPlaying state.
                p.startToggle();

                refreshPlayButton(AudioPlayerActivity.this);
            }
        });

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        //完成监听
        Handler playCompletionHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                playNext();
            }
        };
        player.setOnPlayEnd(playCompletionHandler);

        // Always begins with the first track, overwriting any index left by an earlier instance.
        playAt(0);
    }

    public static MyJzvdMp3 getPlayer(AudioPlayerActivity ui) {
        return ui.player;
    }

    public static void playNext(AudioPlayerActivity ui) {
        ui.playNext();
    }

    public static void playPrevious(AudioPlayerActivity ui) {
        ui.playPrevious();
    }

    public static void refreshPlayButton(AudioPlayerActivity ui) {
        ui.updatePlayButton();
    }

    public final void playNext() {
        // Wraps to the start. With 3 items and currentIndex 2, nextIndex 3 becomes 0. With an
        // empty list it becomes 0, and playAt returns at its range check.
        int nextIndex = currentIndex + 1;
        if (nextIndex >= playlist.size()) {
            nextIndex = 0;
        }
        playAt(nextIndex);
    }

    public final void playPrevious() {
        // Wraps to the end. With 3 items and currentIndex 0, prevIndex -1 becomes 2. With an empty
        // list it stays -1, and playAt ignores it.
        int prevIndex = currentIndex - 1;
        if (prevIndex < 0) {
            prevIndex = playlist.size() - 1;
        }
        playAt(prevIndex);
    }

    public final void playAt(int index) {
        if (index < 0 || index >= playlist.size()) return;

        // Recorded before loading, so the next and previous steps count from this track.
        currentIndex = index;
        UtilMedia.VideoItem item = playlist.get(index);
        String url = item.url;
        String localPath = item.localPath;

        // 显示文件名
        String title = "";
        // Only localPath feeds the title; url is what gets played. A null localPath leaves the
        // title empty.
        if (localPath != null) {
            title = UtilString.getFileName(localPath);
        }
        titleText.setText(title);

        // 播放音频
        player.setUp(url, "");
        player.changeUiToPauseShow();
        player.startVideo();

        // 稍后回到开头并刷新播放按钮
        Handler handler = new Handler();
        // Each call posts its own runnable. Fast repeated calls each seek the player, which by
        // then holds the newest URL, back to 0.
        handler.postDelayed(new Runnable() {
            public void run() {
                getPlayer(AudioPlayerActivity.this).seek(0);
                refreshPlayButton(AudioPlayerActivity.this);
            }
        }, 300);
    }

    public final void updatePlayButton() {
        // Reads isPlaying once: pause icon plus spinning disk, or play icon with the animation
        // cleared.
        if (player.isPlaying()) {
            playButton.setImageResource(R.drawable.media_pause_circle_outline_96_white);
            diskImage.startAnimation(rotateAnimation);
        } else {
            playButton.setImageResource(R.drawable.media_play_circle_outline_96_white);
            diskImage.clearAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // If Jzvd handled the press, players are released and the activity stays open. Otherwise
        // super finishes it and the players are released afterwards.
        if (Jzvd.backPress()) {
            Jzvd.releaseAllVideos();
            return;
        }
        super.onBackPressed();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
