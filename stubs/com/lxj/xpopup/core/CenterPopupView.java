package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

/** Stand-in for the com.lxj.xpopup popup library: a popup whose layout (contentView) sits centred in it. */
public class CenterPopupView extends BasePopupView {
    protected View contentView;

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    void addContent() {
        // Added straight to this view; XPopup uses an inner container.
        contentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        ((LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER;
        addView(contentView);
    }
}
