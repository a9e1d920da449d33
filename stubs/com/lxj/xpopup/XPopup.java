package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Stand-in for the com.lxj.xpopup popup library: the builder keeps the dialog context, the back-press and
 * touch-outside flags and the callback, and hands them to the popup in asCustom.
 */
public class XPopup {
    public static class Builder {
        private final Context context;
        private boolean cancelOnBack = true;
        private boolean cancelOnOutside = true;
        private XPopupCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(Boolean value) {
            cancelOnBack = value;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean value) {
            cancelOnOutside = value;
            return this;
        }

        /** No effect here: custom popups close only through dismiss(), back-press or a touch outside. */
        public Builder autoDismiss(Boolean value) {
            return this;
        }

        /** No effect here: every show() builds a new dialog and a dismissed one is let go. */
        public Builder isDestroyOnDismiss(boolean value) {
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            this.callback = callback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setup(context, cancelOnBack, cancelOnOutside, callback);
            return popup;
        }
    }
}
