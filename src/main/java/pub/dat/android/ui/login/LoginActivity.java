/*
 * Drives the login screen: onCreate prepares storage, settings and views, then asks for privacy
 * consent before enabling the login button. Login hands a random LoginToken and this device's
 * SystemMID to a WeChat mini program, or to a QR code when WeChat is absent. It then polls the
 * token-check API once a second until the API answers Result 1 or maxPollCount runs out. A
 * confirmed token stores the account id, and enterApp starts the WebSocket link.
 * loginResultHandler with what 1 sends the Login envelope, and loginHandler saves the user and
 * opens MainActivity; background callbacks reach the activity through the static invoke helpers.
 */
package pub.dat.android.ui.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.Toaster;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pub.dat.android.MainActivity;
import pub.dat.android.R;
import pub.dat.android.databinding.ActivityLoginBinding;
import pub.dat.android.message.MsgManager;
import pub.dat.android.message.WebSocketManager;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.CustomPopup_Confirm;
import pub.dat.android.util.SDKService;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilMedia;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilSys;
import pub.dat.android.util.UtilToast;

public class LoginActivity extends AppCompatActivity {
    public ActivityLoginBinding binding;
    public Button btnLogin;
    public TextView textOffline;
    public TextView textDeleteAccount;
    public ProgressBar loadingProgress;
    public ImageView qrcodeImage;
    public String logTag = "LoginActivity";
    /**
     * Loaded from storage in initSettings; when true, showPrivacyDialog only enables the button
     * and shows nothing.
     */
    public boolean privacyAgreed = false;

    /**
     * Cancelled in onDestroy so its timer thread ends with the activity.
     */
    public final Timer timer = new Timer();
    /**
     * Raised by one per countdownHandler message and shown as the button label.
     */
    public int countdown = 0;
    /**
     * pollCount counts token checks in the current round and is reset to 0 before each round.
     * maxPollCount caps it, so with 12 polls about 1 s apart the timeout path comes after roughly
     * 12 s plus request time; the QR path raises the cap.
     */
    public int pollCount = 0;
    public int maxPollCount = 12;
    /**
     * Created on the thread that builds the activity, so checkTokenTask runs there, while its
     * OkHttp callbacks arrive on a worker thread.
     */
    public Handler pollHandler = new Handler();

    // Polls the server until the login token has been confirmed
    public Runnable checkTokenTask = new Runnable() {
        @Override
        public void run() {
            // Counted before the request, so the limit check in either callback already includes
            // this poll.
            pollCount++;

            // Every poll asks about the same LoginToken made in initSettings, using a new
            // OkHttpClient each time.
            String url = Env.getApiBaseUrl() + "account/token/check2/?t=" + Env.LoginToken;
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            // Callbacks run on an OkHttp worker thread, so UI work goes through runOnUiThread and
            // the next poll goes through pollHandler.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String msg = response.body().string();
                    DocumentContext ctx;
                    try {
                        ctx = JsonPath.parse(msg);
                    } catch (RuntimeException e) {
                        // an empty or broken body counts as a failed poll
                        onFailure(call, new IOException(e));
                        return;
                    }
                    String Result = UtilJson.getString(ctx, "$.Result");
                    String Info = UtilJson.getString(ctx, "$.Info");
                    // On Result 1, Info is taken as the account id: it is kept in Env.ExtraInfo
                    // and stored under id_acc, and enterApp runs on the UI thread. Any other
                    // result counts as one failed poll.
                    if (Result.equals("1")) {
                        Env.ExtraInfo = Info;
                        UtilDB.putIcon("id_acc", Info);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                invokeEnterApp(LoginActivity.this);
                            }
                        });
                    } else {
                        // With maxPollCount 12, the twelfth failed answer calls resetLoginButton
                        // instead of scheduling a thirteenth poll.
                        if (pollCount >= maxPollCount) {
                            invokeLoginFailed(LoginActivity.this);
                        } else {
                            invokeSchedulePoll(LoginActivity.this);
                        }
                    }


                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors, and parse errors routed here from onResponse, use the same
                    // limit check and so also use up the poll budget.
                    e.printStackTrace();
                    if (pollCount >= maxPollCount) {
                        invokeLoginFailed(LoginActivity.this);
                    } else {
                        invokeSchedulePoll(LoginActivity.this);
                    }
                }
            });
        }
    };



    /**
     * Sends the server-side delete without waiting. The response is closed to release the
     * connection and failures are ignored, so the local cleanup does not depend on it.
     */
    public final void deleteAccountRemote(String accountId) {

        String url = Env.getApiBaseUrl() + "accont/delete2/?id_acc=" + accountId;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    public final void clearLocalFiles(String accountId) {
        // withTrailingSeparator makes the account id a child folder of the files directory rather
        // than a suffix of its name.
        UtilFile.deleteRecursive(new File(UtilString.withTrailingSeparator(getFilesDir().getPath()) + accountId));
    }


    /**
     * Sends the Login envelope over the message connection; when MsgManager is not connected it
     * shows a toast and sends nothing.
     */
    public final void loginWithAccount() {
        if (!MsgManager.isConnected) {
            Toaster.show("网络未就绪，请稍后再试！");
            return;
        }
        String uid = UtilDB.getIcon("id_acc");
        String pwd = UtilDB.getIcon("id_acc");
        // Shared guest account
        if (Env.Loaded) {
            uid = "guest@account.example";
            pwd = "GUEST_PASSWORD";
        }
        LoginAccount loginAccount = new LoginAccount(uid, pwd);
        // No reply is awaited here.
        MsgManager.sendEnvelope("Login", loginAccount);

    }

    /**
     * After confirmation it deletes local files and the server account, clears the stored id and
     * SystemMID 500 ms later, and restarts the process 1 s after that. The next start therefore
     * gets a new SystemMID and shows the first-run prompt.
     */
    public final void confirmDeleteAccount() {

        String accountId = UtilDB.getIcon("id_acc");
        // An empty id or "0", the value offline login falls back to, means there is no account to
        // delete.
        if (accountId.length() == 0 || accountId.equals("0")) {
            UtilToast.showNoAccountToDeleteToast();
            return;
        }

        final CustomPopup_Confirm popup = new CustomPopup_Confirm(this, "您确定要注销当前账户吗？\n 账户数据将被彻底清除、无法找回。 \n 您在『示例应用』app中上传的所有文件也将被清空。");
        new XPopup.Builder(Env.AppContext)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        // onDismiss runs for every way the popup closes (back press, outside
                        // touch, buttons), so only a confirmed close deletes anything.
                        if (popup.confirmed) {

                            invokeSetLoading(LoginActivity.this, true);
                            invokeClearFiles(LoginActivity.this, accountId);
                            invokeDeleteRemote(LoginActivity.this, accountId);
                            // The remote delete is not awaited, so the ids are removed whether or
                            // not it succeeded.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UtilDB.deleteIcon("id_acc");
                                    // With SystemMID gone, initSettings generates and stores a
                                    // fresh one on the next start.
                                    UtilDB.deleteIcon("SystemMID");

                                    invokeSetLoading(LoginActivity.this, false);

                                    UtilToast.showAccountClearedToast();

                                    // Restart the app after the account has been removed
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProcessPhoenix.triggerRebirth(LoginActivity.this);
                                        }
                                    }, 1000);
                                }
                            }, 500);
                        }
                    }
                })
                .asCustom(popup)
                .show();
    }


    /**
     * Enters MainActivity without contacting the server: the stored id, or 0 when none is stored,
     * becomes the account id of a local user, and token checking is switched off.
     */
    public final void loginOffline() {
        Env.IsOffline = true;
        LoginAccount.isStartCheckToken = false;
        UserInfo ui = new UserInfo();
        ui.accountName = "离线用户";
        // parseLong needs the stored id to be a decimal number; the fallback "0" gives account 0.
        ui.accountId = Long.parseLong(UtilDB.getIconOrSave("id_acc", "0", false));
        SysConfig.currentUser = ui;
        startMainActivity();
    }



    /**
     * Opens the mini program's login page, then shows the spinner and starts a fresh polling
     * round. The button stays disabled until resetLoginButton ends the round or the app is
     * entered.
     */
    public final void launchWechatLogin() {
        btnLogin.setEnabled(false);
        String appId = Env.WX_AppId;
        String originalId = Env.WX_Account;

        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);

        // The same LoginToken goes into this path and into every poll URL, which ties the two
        // together.
        String path = "pages/login/login?mid=" + Env.SystemMID + "&token=" + Env.LoginToken + "&isapp=1";

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
        setLoadingVisible(true);
        // Reset so that each press gets the full maxPollCount polls.
        pollCount = 0;
        invokeSchedulePoll(LoginActivity.this);
    }


    /**
     * Runs on the main looper with the reply text in msg.obj. On success it saves the user, sets
     * defaults, turns token checking on and replaces the task with MainActivity; otherwise it
     * shows a failure toast. A non-String obj throws ClassCastException.
     */
    public Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String msgBody = (String) msg.obj;
            if (HelperLogin.isLoginSuccess(msgBody)) {
                HelperLogin.saveLoginInfo(msgBody);
                Env.initDefaultSettings();
                LoginAccount.isStartCheckToken = true;
                startMainActivity();
            } else {
                Toaster.show(getString(R.string.login_failed));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * For example, the third message received shows 3 on the button.
     */
    public Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            countdown++;
            Log.d(getClass().getName(), String.format("%d", countdown));
            btnLogin.setText(String.format("%d", countdown));
            super.handleMessage(msg);
        }
    };

    /**
     * what 1 hides the spinner and sends the Login envelope. Any other value shows a network error
     * toast and restores the enter button so the user can retry. The handler is already on the
     * main looper, so runOnUiThread runs its block at once.
     */
    public Handler loginResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            if (action == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invokeSetLoading(LoginActivity.this, false);
                        invokeAccountLogin(LoginActivity.this);
                    }
                });
            } else {
                Toaster.show("网络异常，请稍后再试或重启APP.");
                btnLogin.setText("进入系统");
                btnLogin.setEnabled(true);
            }
            super.handleMessage(msg);

        }
    };


    /**
     * Called from OkHttp threads when a polling round gives up, so every view change is posted to
     * the UI thread.
     */
    public final void resetLoginButton() {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UtilToast.showLoginTimeoutToast();
                invokeSetLoading(LoginActivity.this, false);
                btnLogin.setText("微信一键登录");
                btnLogin.setEnabled(true);
            }
        });
    }

    public final void schedulePoll() {
        // A poll answered after onDestroy schedules no more.
        if (isDestroyed()) {
            return;
        }
        // Polls are spaced 1000 ms after the previous answer, not after the previous request.
        pollHandler.postDelayed(checkTokenTask, 1000);
    }

    public final void setLoadingVisible(boolean flag) {
        // INVISIBLE keeps the spinner's space in the layout, so hiding it does not shift other
        // views.
        if (flag)
            loadingProgress.setVisibility(View.VISIBLE);
        else
            loadingProgress.setVisibility(View.INVISIBLE);

    }

    public final void showVersion() {
        TextView textVersion = findViewById(R.id.text_version);
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            textVersion.setText("Ver." + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps its layout text.
            e.printStackTrace();
        }
    }

    /**
     * Shows the privacy page in a non-cancelable dialog. Agreement is stored under
     * Env.IsAllowPrivacyKey, so later starts skip the dialog through initSettings; the
     * privacyAgreed field itself is not updated here.
     */
    public void showPrivacyDialog() {
        if (this.privacyAgreed) {
            btnLogin.setEnabled(true);
            return;
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_privacy, null);
        WebView wv = dialogView.findViewById(R.id.privacyContent);
        try {
            wv.loadUrl("file:///android_asset/privacy.html");
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.show();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // Integer math multiplies before dividing; a 1080 x 2340 screen gives a 972 x 2106 dialog.
        params.width = metric.widthPixels * 9 / 10;
        params.height = metric.heightPixels * 9 / 10;
        dialog.setCancelable(false);
        // The attributes are applied to the window that show() has already created.
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        CheckBox chkAgreePrivacy = dialogView.findViewById(R.id.chkAgreePrivacy);
        CheckBox chkRejectPrivacy = dialogView.findViewById(R.id.chkRejectPrivacy);
        chkAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDB.putIcon(Env.IsAllowPrivacyKey, "1");
                btnLogin.setEnabled(true);
                dialog.dismiss();
            }
        });

        // Declining the privacy policy exits the app
        chkRejectPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The exit waits 2 s so the toast shown just below stays visible before
                // System.exit ends the process.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 2000);
                UtilToast.showPrivacyDeclinedToast();
            }
        });

    }

    /**
     * Must run after initServices, because it reads UtilDB. Thumbnails are a third of the shorter
     * screen side, so 1080 gives 360.
     */
    public final void initSettings() {
        Env.ScreenSize = UtilMedia.getScreenSize(this);
        Env.ThumbnailSize = UtilMedia.getMinScreenSide(this) / 3;
        String isAllowPrivacy = UtilDB.getIcon(Env.IsAllowPrivacyKey);
        privacyAgreed = isAllowPrivacy.equals("1");

        // A random UUID is used only when no SystemMID is stored yet, while LoginToken is new on
        // every activity creation.
        Env.SystemMID = UtilDB.getIconOrSave("SystemMID", UtilString.randomUuid(), true);
        Env.LoginToken = UtilString.randomUuid();
    }

    /**
     * Runs first in onCreate: UtilDB must be ready before stored values are read, and the XPopup
     * builders use Env.AppContext.
     */
    public final void initServices() {
        UtilDB.init(this);
        Env.AppContext = this;
        RemoteClient.refreshTokens();
        UtilToast.initToaster(this.getApplication());
    }

    /**
     * Needs SystemMID and LoginToken from initSettings, since the QR code embeds them.
     */
    public final void initViews() {
        getSupportActionBar().hide();
        btnLogin = findViewById(R.id.btn_login);
        loadingProgress = findViewById(R.id.loading_login);
        textOffline = findViewById(R.id.text_offline);
        textDeleteAccount = findViewById(R.id.text_deleteaccount);
        qrcodeImage = findViewById(R.id.qrcode);

        // Without WeChat, show a QR code and keep polling for the login
        if (!UtilSys.isWeChatInstalled(this)) {
            findViewById(R.id.text_qrinfo).setVisibility(View.VISIBLE);
            qrcodeImage.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.INVISIBLE);
            Bitmap bitmap = UtilMedia.createQrCode("https://www.service.example/wx/login/?mid=" + Env.SystemMID + "&token=" + Env.LoginToken, 180, 180);
            qrcodeImage.setImageBitmap(bitmap);
            pollCount = 0;
            // At about one poll per second, 999999 polls is over eleven days, so this round
            // effectively never times out.
            maxPollCount = 999999;
            // Polling starts here instead of from a button press, because the button is hidden on
            // this path.
            invokeSchedulePoll(LoginActivity.this);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accountId = UtilDB.getIcon("id_acc");
                // No stored id, or "0", counts as a first run: a popup explains that an account
                // will be created, and WeChat login starts only if the user confirms.
                if (accountId.length() == 0 || accountId.equals("0")) {
                    final CustomPopup_Confirm popup = new CustomPopup_Confirm(LoginActivity.this, "这是您第一次在此设备上运行『示例应用』\n" +
                            "系统将为您自动创建登录账户。\n" +
                            "您可随时通过下方『注销账户』清除。", true);

                    new XPopup.Builder(Env.AppContext)
                            .dismissOnBackPressed(true)
                            .dismissOnTouchOutside(true)
                            .autoDismiss(true)
                            .isDestroyOnDismiss(true)
                            .setPopupCallback(new SimpleCallback() {
                                @Override
                                public void onDismiss(BasePopupView popupView) {
                                    if (popup.confirmed) {
                                        invokeWechatLogin(LoginActivity.this);
                                    }
                                }
                            })
                            .asCustom(popup)
                            .show();
                } else {
                    invokeWechatLogin(LoginActivity.this);
                }
            }
        });

        showVersion();

        setLoadingVisible(false);

        textOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeOfflineLogin(LoginActivity.this);
            }
        });


        textDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeDeleteAccount(LoginActivity.this);
            }
        });
    }



    /**
     * Called after the token check succeeds, or straight from onCreate when Env.Loaded is set. It
     * locks the button and starts the WebSocket link with a new MsgManager, and also SDKService
     * when Env.Enalbed is true.
     */
    public final void enterApp() {
        setLoadingVisible(true);
        btnLogin.setText("正在进入...");
        btnLogin.setEnabled(false);

        if (Env.Enalbed) {
            Intent s = new Intent(this, SDKService.class);
            this.startService(s);
        }
        WebSocketManager.getInstance().init(new MsgManager());
    }

    public void startMainActivity() {
        Intent intent = new Intent();
        // CLEAR_TASK with NEW_TASK removes this activity from the back stack, so Back in
        // MainActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Published as a static reference before the init steps run.
        SysConfig.loginActivity = this;
        initServices();
        initSettings();
        initViews();
        showPrivacyDialog();
        // When Env.Loaded is already true, the app is entered at once without waiting for a token
        // poll.
        if (Env.Loaded) {
            enterApp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes a queued poll; a request already in flight is stopped by the isDestroyed
        // check in schedulePoll.
        pollHandler.removeCallbacks(checkTokenTask);
        timer.cancel();
    }

    /**
     * Static entry points that callbacks and other classes use to reach an activity instance; each
     * one forwards to the named method.
     */
    public static void invokeOfflineLogin(LoginActivity self) {
        self.loginOffline();
    }

    public static void invokeWechatLogin(LoginActivity self) {
        self.launchWechatLogin();
    }

    public static void invokeAccountLogin(LoginActivity self) {
        self.loginWithAccount();
    }

    public static void invokeDeleteAccount(LoginActivity self) {
        self.confirmDeleteAccount();
    }

    public static void invokeSetLoading(LoginActivity self, boolean flag) {
        self.setLoadingVisible(flag);
    }

    public static void invokeLoginFailed(LoginActivity self) {
        self.resetLoginButton();
    }

    public static void invokeSchedulePoll(LoginActivity self) {
        self.schedulePoll();
    }

    public static void invokeEnterApp(LoginActivity self) {
        self.enterApp();
    }

    public static void invokeClearFiles(LoginActivity self, String accountId) {
        self.clearLocalFiles(accountId);
    }

    public static void invokeDeleteRemote(LoginActivity self, String accountId) {
        self.deleteAccountRemote(accountId);
    }
}
