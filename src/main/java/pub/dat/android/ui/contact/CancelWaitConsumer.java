/*
 * Callback that ignores its arguments, shows a short "file transfer canceled" toast and stops and
 * dismisses the wait popup set in popup.
 */
package pub.dat.android.ui.contact;

import com.hjq.toast.Toaster;

import java.util.function.BiConsumer;

import pub.dat.android.R;

class CancelWaitConsumer implements BiConsumer{
    public CustomPopup_WaitAccept popup;

    public void accept(Object reply, Object ignored){
        Toaster.showShort(popup.getContext().getString(R.string.file_transfer_has_been_canceled));
        popup.stopAndDismiss();
    }
}
