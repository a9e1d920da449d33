/*
 * Toast messages for account, upload, login and validation events, all sent through Toaster.
 * initToaster must run first with the Application. It sets later toasts to appear at the top
 * center, 200 pixels down, using the toast_datpub layout. Messages read from resources need
 * Env.AppContext, while the fixed Chinese texts do not.
 */
package pub.dat.android.util;

import android.app.Application;
import android.view.Gravity;

import com.hjq.toast.Toaster;

import pub.dat.android.R;
import pub.dat.android.sys.Env;

public class UtilToast {
    public static void showAccountClearedToast() {
        Toaster.showShort("您的账户信息和用户数据已经被全部清除！");
    }

    public static void showUploadNotAllowedToast() {
        // Resource-based messages read Env.AppContext, so it must be set before any of these run.
        Toaster.show(Env.AppContext.getString(R.string.remote_host_is_not_allow_uploading));
    }

    public static void initToaster(Application app) {
        Toaster.init(app);
        Toaster.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        Toaster.setView(R.layout.toast_datpub);
    }

    public static void showInvalidPasswordToast() {
        Toaster.showShort(Env.AppContext.getString(R.string.please_input_valid_6_16_characters_or_numbers));
    }

    public static void showInvalidRemoteHostToast() {
        Toaster.showShort(Env.AppContext.getString(R.string.invalid_remote_host));
    }

    public static void showNoAccountToDeleteToast() {
        Toaster.showShort("您还未曾在此设备上创建过任何用户账号，没有数据可以删除和注销！");
    }

    public static void showPrivacyDeclinedToast() {
        Toaster.showShort("您拒绝了『示例应用』隐私政策，正在退出...");
    }

    public static void showRemoteUserBusyToast() {
        Toaster.showShort(Env.AppContext.getString(R.string.remote_user_is_busy_please_try_again_later));
    }

    public static void showGenericErrorToast() {
        Toaster.showShort(Env.AppContext.getString(R.string.something_is_wrong_please_try_again_later));
    }

    public static void showDataUpdatedToast() {
        Toaster.showShort(Env.AppContext.getString(R.string.data_has_been_updated_successfully));
    }
    public static void showLoginTimeoutToast() {Toaster.showShort("登录超时，请稍后再试！");}
}
