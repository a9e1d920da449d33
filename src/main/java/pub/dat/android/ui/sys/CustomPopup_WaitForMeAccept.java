/*
 * Shows a centered prompt that lets the local user accept or reject an incoming file transfer
 * before a countdown runs out, then tracks the transfer's progress. onCreate wires the Cancel and
 * OK buttons and starts a one-second countdown timer. OK switches to a one-second status timer
 * that queries the remote side and rewrites the info text. Cancel, expiry, a failed query or a
 * finish or cancel report stops both timers and dismisses the prompt. Both timers run on
 * background threads, so view changes are posted to the activity's UI thread, and state is shared
 * with HelperReceiveFile through its static transferStatus and cancelled fields.
 */
package pub.dat.android.ui.sys;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.Toaster;
import com.jayway.jsonpath.ReadContext;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.NotProguard;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilToast;

public class CustomPopup_WaitForMeAccept extends CenterPopupView {
    public String logTag = "CustomPopup_WaitForMeAccept";

    public String sessionId=UtilString.randomUuid();
    /**
     * True once OK has started status polling; it blocks a second polling timer and is cleared
     * again by cancelTransfer.
     */
    public boolean isTransferring=false;
    public String summaryText = "";
    public String fromUserName = "";
    /**
     * Seconds left to accept; each tick decrements it before showing it, so the first tick already
     * shows 29.
     */
    public int countdownSeconds =30;
    public TextView counterText=null;
    public ProgressBar waitProgress = null;
    public ProgressBar sendFileProgress = null;
    public TextView remoteInfoText=null;

    /**
     * countdownTimer is created in startCountdown, while statusTimer stays null until OK is
     * tapped, hence the null checks when stopping.
     */
    public Timer countdownTimer;
    public Timer statusTimer;

    public AppCompatActivity activity;

    public  CustomPopup_WaitForMeAccept(Context context,String summaryText,String fromUserName){
        super(context);
        // The cast requires the context to be an AppCompatActivity, otherwise a ClassCastException
        // is thrown here; the activity is kept for runOnUiThread calls from timer threads.
        activity=(AppCompatActivity)context;
        this.summaryText=summaryText;
        this.fromUserName=fromUserName;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_wait_local_user_accept;
    }

    @Override
    public int getMaxWidth(){

        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight(){
        return super.getMaxHeight();
    }

    @Override
    public PopupAnimator getPopupAnimator(){

        return super.getPopupAnimator();
    }

    @Override
    public int getPopupWidth(){
        return 0;
    }

    @Override
    public int getPopupHeight(){
        return 0;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // The views are cached in fields because timer and reply callbacks update them long after
        // onCreate returns.
        waitProgress=findViewById(R.id.loading_wait);
        sendFileProgress=findViewById(R.id.loading_when_send_file);
        counterText=findViewById(R.id.text_counter);

        //Click Cancel Button
        View btn=findViewById(R.id.btn_wait_local_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                cancelTransfer();
            }
        });


        //Click OK Button
        btn=findViewById(R.id.btn_wait_local_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                startStatusPolling();
            }
        });

        TextView title=findViewById(R.id.text_remote_send_title);


        remoteInfoText=findViewById(R.id.text_remote_send_info);
        title.setText(String.format("[%s] is sending files to you",fromUserName));
        remoteInfoText.setText(summaryText);


        // Starting the countdown last means the button group and timer begin only after every view
        // above is bound.
        initControls();
    }

    //================================ Event Listener Function：UI
    public final void startStatusPolling() {
        // The whole switch runs on the UI thread, so the flag check, timer swap and visibility
        // changes run one after another with the popup's other UI-thread work.
        CustomPopup_WaitForMeAccept.this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // A second tap on OK starts no second status timer.
                if (isTransferring) {
                    return;
                }
                // Stores a value in the shared transferStatus before polling starts;
                // cancelTransfer later overwrites it with "2".
                HelperReceiveFile.transferStatus = Env.getReceivedDir();
                isTransferring=true;
                // The countdown must stop here, or its ticks would keep running and dismiss the
                // prompt once the seconds run out in the middle of the transfer.
                countdownTimer.cancel();

                CustomPopup_WaitForMeAccept.this.waitProgress.setVisibility(ProgressBar.INVISIBLE);
                CustomPopup_WaitForMeAccept.this.counterText.setVisibility(TextView.INVISIBLE);
                CustomPopup_WaitForMeAccept.this.sendFileProgress.setVisibility(TextView.VISIBLE);

                //Start check upload status.
                statusTimer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        queryUploadStatus();
                    }
                };
                // The first query runs at once, then one every 1000 ms until stopTimersAndDismiss
                // cancels the timer.
                statusTimer.schedule(task, 0, 1000);
            }
        });
    }

    /**
     * Can be called from any thread, because cancelling and dismissing are posted to the UI
     * thread; it is reached from Cancel, countdown expiry, remote cancel, a failed query and
     * finish or cancel reports.
     */
    public final void stopTimersAndDismiss() {
        CustomPopup_WaitForMeAccept.this.activity.runOnUiThread(new Runnable() {
            public void run() {
                if(countdownTimer!=null) countdownTimer.cancel();
                if(statusTimer!=null) statusTimer.cancel();

                CustomPopup_WaitForMeAccept.this.dismiss();
            }
        });
    }

    public final void cancelTransfer() {
        // Publishes "2" in the shared status before dismissing, and clears isTransferring so the
        // guard no longer blocks a later polling start.
        HelperReceiveFile.transferStatus="2";
        isTransferring=false;
        stopTimersAndDismiss();
    }

    public final void initControls(){
        startCountdown();
    }


    //====================== Send Status Query Update

    @NotProguard
    public static class RefreshTaskStatusInfo {

        /**
         * Defaults to "-" and is overwritten with RemoteClient.session before every query.
         */
        public String Session = "-";
    }

    public final void queryUploadStatus() {
        RefreshTaskStatusInfo statusInfo=new RefreshTaskStatusInfo();
        // The query names the current RemoteClient.session, not this popup's own sessionId.
        statusInfo.Session= RemoteClient.session;

        RemoteClient.sendP2PMsg("RefreshRemoteUploadStatus_FromLocal",statusInfo,true,new BiConsumer() {
            @Override
            public void accept(Object o, Object oJson) {
                RemoteClient.RemoteMsgBack cb=(RemoteClient.RemoteMsgBack)o;
                // Any ResultTag other than 1 ends the wait: a generic error toast is shown, then
                // both timers stop and the prompt closes.
                if(cb.ResultTag!=1){
                    UtilToast.showGenericErrorToast();
                    stopTimersAndDismiss();
                    return;
                }

                ReadContext rjson=(ReadContext)cb.ResultData;

                String isFinished=UtilJson.getString(rjson,"$.Msg.IsFinished");
                String isCancel=UtilJson.getString(rjson,"$.Msg.IsCancel");
                int totalCount=UtilJson.getInt(rjson,"$.Msg.TotalCount");
                int totalDoneCount=UtilJson.getInt(rjson,"$.Msg.TotalTaskDoneCount");
                String currentFile=UtilJson.getString(rjson,"$.Msg.CurrentTaskFile");
                String currentSpeed=UtilJson.getString(rjson,"$.Msg.CurrentTaskSpeed");

                String currentFileOnly= UtilString.getFileName(currentFile);
                // The shown index is one past the files already done: with 0 of 5 done it reads
                // "(1/5)", with 2 done it reads "(3/5)".
                int currentIndex=totalDoneCount==0?1:(totalDoneCount+1);
                // A zero total leaves the denominator blank, giving "(1/)".
                String totalCounts=totalCount==0?"":(totalCount+"");

                String msg=String.format("(%d/%s) \n\r %s \n\r %s",currentIndex,totalCounts,currentFileOnly,currentSpeed);

                setRemoteInfoText(msg);

                // Both flags are compared with the string "true" and checked independently, and
                // each one shows its own toast before closing.
                if(isFinished.equals("true")){
                    // The toast names the receive folder stored under ReceiveSaveAtFolderKey.
                    Toaster.showLong("File transfer finished.\n\r \n\r Save at local folder: \n\r"+UtilDB.getIcon(Env.ReceiveSaveAtFolderKey));

                    stopTimersAndDismiss();
                }

                if(isCancel.equals("true")){
                    Toaster.showLong("Remote user canceled file transfer.");
                    stopTimersAndDismiss();
                }
            }
        });
    }



    // -------------  CountDown Timer


    // Runs once a second on the countdown timer's thread.
    public final void onCountdownTick() {
        //Remote Cancel
        if(HelperReceiveFile.cancelled){
            // cancelled is checked before the decrement, so a remote cancel closes the prompt on
            // the next tick, within about a second.
            Toaster.showShort("Remote user canceled file transfer.");
            stopTimersAndDismiss();
           return;
        }

        countdownSeconds--;
        // Starting from 30, the ticks show 29 down to 0, and the 31st tick, about 30 s after the
        // first, drops below zero and closes the prompt.
        if(countdownSeconds<0){
            stopTimersAndDismiss();
            return;
        }

        // countdownSeconds is read inside the posted runnable, so the text shows its value at the
        // moment the UI thread runs it.
        activity.runOnUiThread(() -> counterText.setText(String.valueOf(countdownSeconds)));
    }

    // Shows the button group and starts the 1-second countdown.
    public final void startCountdown(){
        // Show button group after popup show.
        activity.runOnUiThread(new Runnable(){
            public void run() {
                LinearLayout group;
                group=findViewById(R.id.btngroup_remote_share_file_upload_control);
                group.setVisibility(View.VISIBLE);
            }
        });

        // Start CountDown
        countdownTimer = new Timer();
        TimerTask task = new TimerTask(){
            public void run() {
                onCountdownTick();
            }
        };
        // The first tick runs at once on the timer's own thread, which is why onCountdownTick
        // posts its view update.
        countdownTimer.schedule(task, 0, 1000);

    }

    public final void setRemoteInfoText(String msg){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                remoteInfoText.setText(msg);
            }
        });
    }

    @NotProguard
    public static class WaitRemoteReceiveFilesJSON {

        public String Session="";
        public String Summary="";
        public String FromUser="";
        public String UUID="";
    }

    @NotProguard
    public static class WaitRemoteReceiveFilesPressButton {
        public String UUID="-";
    }

}
