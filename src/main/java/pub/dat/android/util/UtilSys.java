/*
 * Wires WeChat and popup-based editing into the UI. openWeChatSettings branches on whether WeChat
 * is installed. If it is, the app id is registered and the release build of the Env.WX_Account
 * mini program opens at its settings page; if not, a QR code popup points to a web settings page
 * instead. bindValidatedField and bindEditableField attach click listeners that open a
 * CustomPopup_Input prefilled with a TextView's text. When the popup is dismissed, they check the
 * entered value, display it and save it under a key via UtilDB.putIcon. Both WeChat query strings
 * carry Env.SystemMID and Env.LoginToken, so those must be set before the call.
 */
package pub.dat.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hjq.toast.Toaster;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pub.dat.android.sys.Env;
import pub.dat.android.ui.common.CustomPopup_Input;
import pub.dat.android.ui.common.CustomPopup_QrCode;

public class UtilSys {

    public static boolean isWeChatInstalled(final Context context){
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Env.WX_AppId);
        // Each call creates a new IWXAPI instance for Env.WX_AppId.
        return iwxapi.isWXAppInstalled();
    }

    public static void openWeChatSettings(final Context context) {
        final String APP_ID = Env.WX_AppId;
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp(APP_ID);

            //小程序ID
            String appIdToSend = Env.WX_Account;
            //指定页面路径
            String appPage = "pages/settings/settings?mid=" + Env.SystemMID +
                    "&token=" + Env.LoginToken + "&isapp=1";

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appIdToSend; // 填小程序原始id
            req.path = appPage;
            //可选打开 开发版，体验版和正式版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            wxApi.sendReq(req);
        } else {
            // This fallback URL carries the same mid and token but omits isapp=1.
            String urlStr = "https://www.app.example/wx/settings/?mid=" + Env.SystemMID +
                    "&token=" + Env.LoginToken;

            final CustomPopup_QrCode qrPopup = new CustomPopup_QrCode(context, urlStr);
            // The popup is built on Env.AppContext rather than the passed context and is destroyed
            // on dismiss; its onDismiss callback does nothing.
            new XPopup.Builder(Env.AppContext)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .autoDismiss(true)
                    .isDestroyOnDismiss(true)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onDismiss(BasePopupView popupView) {
                        }
                    })
                    .asCustom(qrPopup)
                    .show();
        }
    }

    /**
     * Each tap reads the TextView's text at that moment, so the unchanged check compares against
     * the value shown when the popup opened, not when the field was bound.
     */
    public static void bindValidatedField(final View parentView, final Context context, int viewId, final String fieldName, final TextView textView, final String dbKey) {
        parentView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String currentValue = textView.getText().toString();

                final CustomPopup_Input input = new CustomPopup_Input(context, fieldName, currentValue);
                new XPopup.Builder(context)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                // The flow continues only on a positive getRetValue. Blank input
                                // is then ignored, as is input whose trimmed form equals the old
                                // text: old "docs" and new " docs " save nothing.
                                if (input.getRetValue() <= 0) return;
                                String newValue = input.getInputValue();
                                if (newValue.trim().length() == 0) return;
                                if (newValue.trim().equals(currentValue)) return;

                                // validatePathField shows its own toast on failure. On success,
                                // the untrimmed value is displayed, stored under dbKey and
                                // confirmed.
                                if (UtilValid.validatePathField(newValue, fieldName)) {
                                    textView.setText(newValue);

                                    UtilDB.putIcon(dbKey, newValue);

                                    Toaster.show("Data change has been saved.");
                                }
                            }

                            @Override
                            public void beforeShow(BasePopupView popupView) {
                            }
                        })
                        .asCustom(input)
                        .show();
            }
        });
    }

    /**
     * Same flow as bindValidatedField, but the clickable view is looked up on an Activity, and
     * noConstraints lets a changed value skip all checks.
     */
    public static void bindEditableField(final Activity parentView, final Context context, int viewId, final String fieldName, final TextView textView, final String dbKey, final boolean noConstraints) {
        parentView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String currentValue = textView.getText().toString();

                final CustomPopup_Input input = new CustomPopup_Input(context, fieldName, currentValue);
                new XPopup.Builder(context)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                if (input.getRetValue() <= 0) return;
                                String newValue = input.getInputValue();

                                // With noConstraints, any value that differs from the old text,
                                // even an empty or whitespace one, is saved without validation. An
                                // identical value falls to the else branch, where the equality
                                // check drops it.
                                if (noConstraints && !newValue.equals(currentValue)) {
                                    textView.setText(newValue);
                                    UtilDB.putIcon(dbKey, newValue);
                                    UtilToast.showDataUpdatedToast();
                                } else {
                                    if (newValue.trim().length() == 0) return;
                                    if (newValue.trim().equals(currentValue)) return;

                                    // In the constrained case, the blank, unchanged and
                                    // validatePathField rules match bindValidatedField, but
                                    // success shows the shared data-updated toast.
                                    if (UtilValid.validatePathField(newValue, fieldName)) {
                                        textView.setText(newValue);
                                        UtilDB.putIcon(dbKey, newValue);
                                        UtilToast.showDataUpdatedToast();
                                    }
                                }
                            }

                            @Override
                            public void beforeShow(BasePopupView popupView) {
                            }
                        })
                        .asCustom(input)
                        .show();
            }
        });
    }

    public static void setViewVisibilityOnUiThread(Activity activity, View view, int visibility) {
        // runOnUiThread runs at once when already on the UI thread and is queued otherwise, so the
        // change may land after this method returns. visibility takes a View visibility constant.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }
}
