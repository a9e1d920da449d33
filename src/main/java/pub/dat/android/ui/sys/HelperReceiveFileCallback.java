/*
 * Popup callback holding a CustomPopup_RemoteFileDownload reference; its onDismiss and beforeShow
 * handlers do nothing.
 */
package pub.dat.android.ui.sys;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import pub.dat.android.ui.common.CustomPopup_RemoteFileDownload;

class HelperReceiveFileCallback extends SimpleCallback {

    public CustomPopup_RemoteFileDownload popup;

    @Override
    public void onDismiss(BasePopupView popupView) {

    }

    @Override
    public void beforeShow(BasePopupView popupView) {
    }
}
