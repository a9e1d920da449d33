/*
 * Main screen: it wires a bottom navigation bar to four top-level destinations, registers itself
 * in Env.AppContext and SysConfig.mainActivity, and clears local shares. It then polls the server
 * every 5 seconds on a Timer thread. Each round runs fetchHostname, then checkToken. Both send a
 * CallHttp request through RemoteClient.sendP2PMsg and parse a JSON string nested under $.Msg of
 * the reply. A changed root URL or account name is written into SysConfig.currentUser and asks
 * ShareLocalRunActivity to finish. Any token reply other than Result "1" with Info "OK" restarts
 * the whole process. In offline mode only the local tab and an exit item remain.
 */
package pub.dat.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hjq.toast.Toaster;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;

import pub.dat.android.databinding.ActivityMainBinding;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.CustomPopup_Confirm;
import pub.dat.android.ui.login.HelperLogin;
import pub.dat.android.ui.login.LoginAccount;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.ui.share.ShareLocalFragment;
import pub.dat.android.ui.share.ShareLocalRunActivity;
import pub.dat.android.util.UtilJson;

public class MainActivity extends AppCompatActivity {
    public ActivityMainBinding binding;
    public BottomNavigationView navView;

    public Handler handler = new Handler();
    /**
     * Null until startPolling runs. Each startPolling call replaces it with a new Timer, and
     * onDestroy cancels only the one held here.
     */
    public Timer timer;

    /**
     * Runs on the main looper. Senders must put a String in msg.obj, since any other type fails
     * the cast with ClassCastException. Login info is saved only when HelperLogin accepts the
     * string as a successful login.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            String msgStr=(String)msg.obj;
            if(HelperLogin.isLoginSuccess(msgStr)){
                HelperLogin.saveLoginInfo(msgStr);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * These static forwarders let the timer task and network callbacks reach the activity's
     * instance methods.
     */
    public static void callFetchHostname(MainActivity ma){
        ma.fetchHostname();
    }

    public static void callCheckToken(MainActivity ma){
        ma.checkToken();
    }

    public static void callRestartApp(MainActivity ma){
        ma.restartApp();
    }

    public final void restartApp(){
        ProcessPhoenix.triggerRebirth(getApplicationContext());
    }

    public final void startPolling() {
        // Timer runs its task on its own background thread, not the UI thread. That is why UI
        // updates in the callbacks go through runOnUiThread.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Order matters within a round: if fetchHostname throws, checkToken is skipped
                    // until the next tick 5 seconds later.
                    callFetchHostname(MainActivity.this);
                    callCheckToken(MainActivity.this);
                } catch (Exception e) {
                    // a failed round is skipped; the next one runs as scheduled
                }
            }
        };
        // 0L表示延迟0毫秒后开始执行，5000L表示每隔5秒执行一次
        timer.schedule(task, 0, 5000L);
    }

    public final void fetchHostname(){
        RemoteClient.CallHttpInfo hostnameInfo = new RemoteClient.CallHttpInfo();
        // The path is appended with no separator, so the value from Env.getApiBaseUrl must already
        // end with a slash.
        hostnameInfo.URL = Env.getApiBaseUrl() + "account/hostname/get/index.php?Token=" + SysConfig.currentUser.token;
        hostnameInfo.Timeout = 3;
        RemoteClient.sendP2PMsg("CallHttp", hostnameInfo, true, new BiConsumer() {
            @Override
            public void accept(Object o, Object o2) {
                // Only the first callback argument is used. It must be a RemoteMsgBack.
                RemoteClient.RemoteMsgBack msg = (RemoteClient.RemoteMsgBack) o;

                // Any ResultTag other than 1 is ignored, leaving currentUser untouched until the
                // next round.
                if (msg.ResultTag == 1) {
                    // The reply is JSON whose $.Msg field is itself a JSON string, so it is parsed
                    // a second time here.
                    DocumentContext CMsgJSON = JsonPath.parse(UtilJson.getString((ReadContext) msg.ResultData, "$.Msg"));
                    int jsonResultId = UtilJson.getInt(CMsgJSON, "$.Result");

                    // Only Result 1 applies updates. Any other value leaves the stored host data
                    // unchanged.
                    if (jsonResultId == 1) {
                        String RootURL = UtilJson.getString(CMsgJSON, "$.Info.rooturl");
                        String HostName = UtilJson.getString(CMsgJSON, "$.Info.name_acc");

                        // Example: stored root URL "a", server returns "b": rootUrl becomes "b", a
                        // toast shows if enabled, and sharing is asked to finish. On the next
                        // round the values match and nothing repeats.
                        if (SysConfig.currentUser.rootUrl.equals(RootURL) == false) { //以前的旧域名，如果跟新域名不一样的话
                            SysConfig.currentUser.rootUrl = RootURL; //先更新到最新的！
                            if (Env.showToasts) {
                                Toaster.show(getString(R.string.host_name_changed_please_restart_sharing));
                            }
                            ShareLocalRunActivity.finishRequested = true;
                        }
                        // An account name change also ends the running share. The visible fragment
                        // is updated only when Env.DefaultFlagValue is "1" and a fragment is
                        // registered; "1".equals tolerates a null flag.
                        if (SysConfig.currentUser.accountName.equals(HostName) == false) {
                            SysConfig.currentUser.accountName = HostName;
                            ShareLocalRunActivity.finishRequested = true;
                            if("1".equals(Env.DefaultFlagValue)) {
                                ShareLocalFragment fragment = Env.ShareLocalFragment;
                                if (fragment != null) {
                                    runOnUiThread(() -> fragment.setAccountName(HostName));
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    public final void checkToken(){
        // No request is sent until a token exists and LoginAccount.isStartCheckToken is set.
        if( SysConfig.currentUser.token.length()>0 && LoginAccount.isStartCheckToken) {

            RemoteClient.CallHttpInfo tokenCheckInfo = new RemoteClient.CallHttpInfo();
            tokenCheckInfo.URL = Env.getApiBaseUrl() +"account/token/check/?T=" + SysConfig.currentUser.token + "&C=" + SysConfig.currentUser.clientId;
            tokenCheckInfo.Timeout = 3;
            RemoteClient.sendP2PMsg("CallHttp", tokenCheckInfo, true, new BiConsumer() {
                @Override
                public void accept(Object o, Object o2) {

                    RemoteClient.RemoteMsgBack msg = (RemoteClient.RemoteMsgBack) o;

                    if (msg.ResultTag == 1) {

                        String CMsg = UtilJson.getString((ReadContext) msg.ResultData, "$.Msg"); //token等状态

                        // An empty status string is treated like a failed check and restarts the
                        // app.
                        if (CMsg.equals("") ) {
                            callRestartApp(MainActivity.this);
                            return ;
                        }

                        DocumentContext CMsgJSON = JsonPath.parse(CMsg);
                        String Result = UtilJson.getString(CMsgJSON, "$.Result");
                        String Info = UtilJson.getString(CMsgJSON, "$.Info");

                        // Only this exact pair keeps the session. For example, Result "1" with
                        // Info "FAIL", or Result "0" with Info "OK", both fall through to the
                        // restart.
                        if (Result.equals("1") && Info.equals("OK")) {
                            return;
                        }

                        callRestartApp(MainActivity.this);

                    }

                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getSupportActionBar().hide();

        // This activity becomes Env.AppContext, which the exit popup later uses as its context.
        Env.AppContext = this;

        // A local variable with the same name, declared further down, looks up the same view
        // again.
        navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_share, R.id.navigation_remote, R.id.navigation_backup, R.id.navigation_local).build();

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(binding.navView, navController);

        // The static reference lets other classes reach this activity.
        SysConfig.mainActivity = this;

        // Local shares are cleared before polling starts.
        HelperShare.clearLocalShares();


        // The first round runs at once on the Timer thread, while onCreate continues.
        startPolling();



        // 获取BottomNavigationView
        BottomNavigationView navView = findViewById(R.id.nav_view);

        // Offline mode opens the local tab and drops the three network tabs. Only local and the
        // exit item remain.
        if(Env.IsOffline) {
            navController.navigate(R.id.navigation_local);

            navView.getMenu().removeItem(R.id.navigation_remote);
            navView.getMenu().removeItem(R.id.navigation_share);
            navView.getMenu().removeItem(R.id.navigation_backup);

            View exitItem = navView.findViewById(R.id.navigation_exitoffline);
            exitItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomPopup_Confirm popup = new CustomPopup_Confirm(MainActivity.this, "您确定要退出离线模式吗？");
                    // autoDismiss and isDestroyOnDismiss close and free the popup after each use,
                    // so every tap builds a new one.
                    new XPopup.Builder(Env.AppContext).dismissOnBackPressed(true).dismissOnTouchOutside(true).autoDismiss(true).isDestroyOnDismiss(true).setPopupCallback(new SimpleCallback() {
                        public void onDismiss(BasePopupView basePopupView) {
                            // Back press, outside touch and buttons all end here. The process
                            // restarts only if the popup recorded a confirmation.
                            if(popup.confirmed){
                                ProcessPhoenix.triggerRebirth(MainActivity.this);
                            }
                        }
                    }).asCustom(popup).show();
                }
            });

        }else{
            // Online, the exit-offline item is removed so only the four main tabs show.
            navView.getMenu().removeItem(R.id.navigation_exitoffline);
        }
    }

    @Override
    public void onDestroy() {
        // Timer.cancel stops future rounds. A round already running on the timer thread still
        // completes.
        super.onDestroy();
        // A recreated activity starts its own polling in onCreate.
        timer.cancel();
    }
}
