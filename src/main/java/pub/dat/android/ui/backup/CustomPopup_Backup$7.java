package pub.dat.android.ui.backup;

import com.hjq.toast.Toaster;
import com.jayway.jsonpath.ReadContext;

import java.util.function.BiConsumer;

import pub.dat.android.R;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilToast;

/**
 * Handles a reply that reports whether the remote host is busy. cp must be set before accept is
 * called.
 */
class CustomPopup_Backup$7 implements BiConsumer {
    public CustomPopup_Backup cp;

    @Override
    public void accept(Object msg, Object error) {
        RemoteClient.RemoteMsgBack rmb = (RemoteClient.RemoteMsgBack) msg;
        // ResultTag 1 means the request succeeded. A busy host closes the popup; an idle one
        // starts progress polling.
        if (rmb.ResultTag == 1) {
            var rc = (ReadContext) rmb.ResultData;
            var IsBusy = UtilJson.getBoolean(rc,"$.Msg.IsBusy");
            if (IsBusy) {
                Toaster.l(cp.getContext().getString(R.string.remote_host_is_busy));
                cp.dismissPopup();
            } else {
                cp.showControlsAndStartPolling();
            }
        } else {
            UtilToast.showRequestFailed();
            cp.dismissPopup();
        }
    }
}
