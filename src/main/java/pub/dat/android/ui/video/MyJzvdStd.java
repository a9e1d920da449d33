/*
 * Subclasses the JZVideo standard player with only its two constructors, so a layout can name it;
 * it adds no behaviour.
 */
package pub.dat.android.ui.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The video player view of activity_video_player (jz_video).
 */
public class MyJzvdStd extends JzvdStd {
    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
