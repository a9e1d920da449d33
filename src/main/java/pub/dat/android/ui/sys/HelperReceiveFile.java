/*
 * Shows the receive-file prompt and holds the static flags it shares with
 * CustomPopup_WaitForMeAccept: transferStatus is written by the popup's OK and Cancel actions, and
 * cancelled is polled by its countdown to close the prompt early.
 */
package pub.dat.android.ui.sys;

import android.os.Handler;
import android.os.Looper;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import pub.dat.android.sys.Env;

public class HelperReceiveFile {


    public static String transferStatus="0";
    public static boolean cancelled=false;

    public static void showReceivePopup(String uuid,String session,String summaryText,String fromUserName) {
        // Both shared flags are reset before each new prompt, so a value left over from an earlier
        // transfer cannot cancel or mark this one.
        transferStatus="0";
        cancelled=false;
        // Called on the socket's thread: the popup is built and shown on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
        // The popup is built from Env.AppContext, which its constructor casts to
        // AppCompatActivity.
        CustomPopup_WaitForMeAccept popup=new CustomPopup_WaitForMeAccept(Env.AppContext,summaryText,fromUserName);

        new XPopup.Builder(Env.AppContext)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                    }

                    @Override
                    public void beforeShow(BasePopupView popupView) {
                    }
                })
                .asCustom(popup)
                .show();
        });
    }
}
