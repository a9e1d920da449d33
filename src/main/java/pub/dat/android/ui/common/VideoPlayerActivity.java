/*
 * Plays a list of videos one at a time, with a horizontal swipe moving to the next or previous
 * entry. The caller fills the static playlist before starting the activity; playback begins at
 * entry 0 and currentIndex tracks which entry is playing. Pause and resume forward to Jzvd's
 * static hooks, and both the back icon and the back button release the player.
 */
package pub.dat.android.ui.common;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;

import java.util.ArrayList;

import pub.dat.android.R;
import pub.dat.android.ui.video.MyJzvdStd;
import pub.dat.android.util.UtilMedia;

public class VideoPlayerActivity extends AppCompatActivity {

    //静态变量，用来保存播放列表
    public static ArrayList playlist=new ArrayList<>();
    /**
     * Changed only by playVideo, and only for an index inside the list. The swipe handler moves to
     * its neighbours.
     */
    public static int currentIndex=0;

    private MyJzvdStd player;
    /**
     * downX/downY are recorded on ACTION_DOWN and compared with the ACTION_UP position to measure
     * a swipe.
     */
    private float downX=0;
    private float downY=0;
    private float lastX=0;
    private float lastY=0;
    /**
     * Minimum horizontal travel, in MotionEvent pixels, for a touch to count as a swipe.
     */
    private final float swipeThreshold=150;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    private void initPlayer(){
        getSupportActionBar().hide();

        player =findViewById(R.id.jz_video);

        View viewBack=findViewById(R.id.link_back_video);
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.releaseAllVideos();
                finish();
            }
        });
        // With an empty playlist the player is left idle and nothing starts.
        if (playlist.size()>0){
            playVideo(0);
        }

    }

    private void playVideo(int index){
        // An index outside the list is ignored. For example, swiping right on entry 0 asks for
        // index -1 and does nothing, and swiping left on the last entry does the same.
        if(index>=0&&index<playlist.size()){
            currentIndex=index;
            String url= ((UtilMedia.VideoItem)playlist.get(index)).url;
            player.setUp(url, "");

            //设置第一帧图片
            String videoThumbPath= ((UtilMedia.VideoItem)playlist.get(index)).localPath;
            // Without a local file, no poster frame is set. With one, the first frame is taken as
            // a MINI_KIND thumbnail.
            if(videoThumbPath!=null){
                Bitmap bitmap= ThumbnailUtils.createVideoThumbnail(videoThumbPath, MediaStore.Images.Thumbnails.MINI_KIND);
                player.posterImageView.setImageBitmap(bitmap);
            }
            player.startVideo();
        }
    }

    // A horizontal swipe longer than swipeThreshold plays the next (to the left) or the previous video.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            lastX = event.getX();
            lastY = event.getY();
            float dx = lastX - downX;
            // Example: dx = -200 and dy = 50 gives 200 > 150 and 200 > 50, so the next video
            // plays. dx = 160 and dy = 170 counts as vertical and is passed on.
            if (Math.abs(dx) > swipeThreshold && Math.abs(dx) > Math.abs(lastY - downY)) {
                playVideo(dx < 0 ? currentIndex + 1 : currentIndex - 1);
                // Returning true without calling super keeps this ACTION_UP from reaching the
                // player views.
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player handles back itself, and the activity then
        // stays open.
        if (Jzvd.backPress()) {
            return;
        }
        // Leaving releases the player, as the back link does.
        Jzvd.releaseAllVideos();
        super.onBackPressed();
    }
}
