package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Stand-in for the com.lxj.xpopup popup library: a popup view that show() inflates from getImplLayoutId(),
 * creates once (onCreate) and shows in an android.app.Dialog; closing it any way calls the callback's onDismiss.
 */
public class BasePopupView extends FrameLayout {
    protected Handler handler = new Handler(Looper.getMainLooper());
    private Context dialogContext;
    private boolean cancelOnBack = true;
    private boolean cancelOnOutside = true;
    private XPopupCallback callback;
    private Dialog dialog;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Called by XPopup.Builder.asCustom with the builder's settings. */
    public void setup(Context dialogContext, boolean cancelOnBack, boolean cancelOnOutside, XPopupCallback callback) {
        this.dialogContext = dialogContext;
        this.cancelOnBack = cancelOnBack;
        this.cancelOnOutside = cancelOnOutside;
        this.callback = callback;
    }

    public BasePopupView show() {
        if (isShow()) return this;
        if (!created) {
            created = true;
            addContent();
            onCreate();
            if (callback != null) callback.onCreated(this);
        }
        if (callback != null) callback.beforeShow(this);
        dialog = new Dialog(getContext() != null ? getContext() : dialogContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelOnBack);
        dialog.setCanceledOnTouchOutside(cancelOnOutside);
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && callback != null
                && event.getAction() == KeyEvent.ACTION_UP && callback.onBackPressed(this));
        dialog.setOnCancelListener(d -> {
            if (callback != null) callback.beforeDismiss(this);
        });
        dialog.setOnDismissListener(d -> {
            dialog = null;
            onDismiss();
            // onDismiss runs as soon as the dialog closes, where the library waits for its dismiss
            // animation.
            if (callback != null) callback.onDismiss(this);
        });
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        dialog.setContentView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.show();
        // onShow fires as soon as the dialog is shown, where the library calls it when its show
        // animation has ended; getPopupAnimator is never used here.
        if (callback != null) callback.onShow(this);
        return this;
    }

    /** Inflates the popup's layout into this view. */
    void addContent() {
        if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
    }

    public void dismiss() {
        if (dialog == null) return;
        if (callback != null) callback.beforeDismiss(this);
        dialog.dismiss();
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** 0 = no limit; the default keeps the popup within 90% of the screen width. */
    protected int getMaxWidth() {
        return getResources().getDisplayMetrics().widthPixels * 9 / 10;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /** 0 = the size of the content. */
    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(limit(widthMeasureSpec, getPopupWidth(), getMaxWidth()),
                limit(heightMeasureSpec, getPopupHeight(), getMaxHeight()));
    }

    private static int limit(int spec, int size, int max) {
        if (size > 0) return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        int mode = MeasureSpec.getMode(spec);
        if (max <= 0 || (mode != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(spec) <= max)) return spec;
        return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }
}
