/*
 * Wraps the JZVideo standard player with small calls a screen can use: toggle play, seek once a
 * media handler exists, ask whether it is playing, and be told through a Handler when a track
 * completes on its own.
 */
package pub.dat.android.ui.video;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The audio player view of activity_audio_player and item_audio: plays, pauses, seeks, and tells
 * the screen when a track has played to its end.
 */
public class MyJzvdMp3 extends JzvdStd {
    public Handler onPlayEnd;

    public MyJzvdMp3(Context context) {
        super(context);
    }

    public MyJzvdMp3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayEnd(Handler handler) {
        onPlayEnd = handler;
    }

    // Starts, pauses or resumes, as the player's own start button does.
    public void startToggle() {
        clickStart();
    }

    // The media handler exists once the track is being prepared, which waits for the view's surface.
    public void seek(int position) {
        if (mediaInterface != null && mediaInterface.mMediaHandler != null) {
            mediaInterface.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public void onStateAutoComplete() {
        // The player's own completion handling runs first, so its state has moved on before the
        // screen's handler gets message 0.
        super.onStateAutoComplete();
        if (onPlayEnd != null) {
            onPlayEnd.sendEmptyMessage(0);
        }
    }
}
