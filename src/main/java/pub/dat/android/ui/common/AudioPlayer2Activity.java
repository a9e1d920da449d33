/*
 * Plays a list of audio items as swipeable full pages, each page holding its own MyJzvdMp3 player.
 * Binding a page loads that item's URL, records the page's player as the activity's player, and
 * starts it 500 ms later. When a player has been recorded, a back press is first offered to Jzvd,
 * and pausing releases every Jzvd player. The static items list is read on each count and bind, so
 * an empty list gives no pages and leaves player null.
 */
package pub.dat.android.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.jzvd.Jzvd;

import java.util.ArrayList;

import pub.dat.android.R;
import pub.dat.android.ui.video.MyJzvdMp3;
import pub.dat.android.util.UtilMedia;

public class AudioPlayer2Activity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and must be filled before the pager asks for its
     * count.
     */
    public static ArrayList<UtilMedia.VideoItem> items = new ArrayList<>();
    public static int currentPosition = 0;
    /**
     * Player of the most recently bound page, set through setPlayer. It stays null until the first
     * bind, which keeps the Jzvd calls in onBackPressed and onPause from running.
     */
    public MyJzvdMp3 player;

    public final void initViews() {
        getSupportActionBar().hide();

        this.findViewById(R.id.link_back_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ViewPager2 pager = findViewById(R.id.pager_audio);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // position 0-n
                super.onPageSelected(position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (this.player != null) {
            // When backPress reports that it handled the press, the activity stays open; otherwise
            // super closes it.
            if (Jzvd.backPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player2);

        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.player != null) {
            // Releases every Jzvd player, not only this one. Together with the RESUMED check in
            // the delayed start, this keeps audio from starting while the activity is paused.
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * Each page shows the entry of the static items list at its position, and the page count
     * follows items.size().
     */
    public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewPagerViewHolder> {

        @Override
        public void onBindViewHolder(ViewPagerViewHolder holder, int position) {
            // position为0，1，2。。。
            UtilMedia.VideoItem item = items.get(position);

            holder.container.setBackgroundResource(R.color.accentColor);
            // Loads the URL with an empty title, then resets the player to its initial state
            // before the delayed start.
            holder.player.setUp(item.url, "");
            holder.player.reset();

            // Overwrites the activity's player, so the last bind wins.
            setPlayer(AudioPlayer2Activity.this, holder.player);

            // Playback starts 500 ms after setUp and reset, unless the activity has been paused
            // since (onPause released the players). The runnable is not tied to the holder's later
            // binds.
            Handler handler = new Handler();
            // Handler() uses the calling thread's looper, which is the main thread during binding,
            // so run executes on the UI thread.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        holder.player.startVideo();
                    }
                }
            }, 500);
        }

        @Override
        public ViewPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing parent with attach false resolves the root's layout params against the pager
            // without adding the view; RecyclerView attaches it itself.
            View itemView = inflater.inflate(R.layout.item_audio, parent, false);

            return new ViewPagerViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewPagerViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout container;
            public MyJzvdMp3 player;

            public ViewPagerViewHolder(View v) {
                super(v);

                container = v.findViewById(R.id.audioItemContainer);
                player = v.findViewById(R.id.jz_audio);
            }
        }
    }

    /**
     * Stores player in the given activity and returns the same instance.
     */
    public static MyJzvdMp3 setPlayer(AudioPlayer2Activity activity, MyJzvdMp3 player) {
        activity.player = player;
        return player;
    }
}
