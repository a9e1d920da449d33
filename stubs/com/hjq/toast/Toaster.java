package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the com.hjq.toast toast library: shows a real android.widget.Toast whose view is the layout set by
 * setView (text in android.R.id.message, else its first TextView), at the set gravity, always on the main looper.
 */
public final class Toaster {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Application application;
    private static int layoutId;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        Toaster.gravity = gravity;
        Toaster.xOffset = xOffset;
        Toaster.yOffset = yOffset;
    }

    public static void setView(int id) {
        layoutId = id;
    }

    /** Short, or long for a text over 20 characters. */
    public static void show(Object text) {
        String s = String.valueOf(text);
        show(s, s.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showShort(Object text) {
        show(String.valueOf(text), Toast.LENGTH_SHORT);
    }

    public static void showLong(Object text) {
        show(String.valueOf(text), Toast.LENGTH_LONG);
    }

    private static void show(String text, int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> show(text, duration));
            return;
        }
        Toast toast;
        if (layoutId != 0) {
            View view = LayoutInflater.from(application).inflate(layoutId, null);
            TextView message = view.findViewById(android.R.id.message);
            if (message == null) message = firstTextView(view);
            if (message == null) throw new IllegalArgumentException("The layout must contain a TextView");
            message.setText(text);
            toast = new Toast(application);
            toast.setView(view);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(application, text, duration);
        }
        if (gravity != 0) toast.setGravity(gravity, xOffset, yOffset);
        // Each call shows a new Toast without cancelling the one before, so quick calls queue; the
        // library by default cancels the showing toast and shows the new one at once.
        toast.show();
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
