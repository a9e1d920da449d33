/*
 * Shows a centered popup that asks the remote peer to start a file transfer, then polls its
 * progress every second until the task finishes or is cancelled. onCreate sets up the views and
 * calls startUpload, which sends Trans2_FS_00_CallStart. A positive reply with ValidInfo 1 reveals
 * the control buttons and starts a Timer that calls queryTaskInfo. Each poll copies the task
 * fields from the JSON reply into instance fields and posts a message to the main-thread handler,
 * which either updates the info text or shows a toast and closes. The Timer is cancelled when the
 * task finishes, when a cancel is reported, and in onDismiss.
 */
package pub.dat.android.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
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
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilToast;

public class CustomPopup_RemoteFileUpload  extends CenterPopupView {
    private AppCompatActivity activity;
    ProgressBar progressBar;
    TextView infoText;
    private String logTag = "CustomPopup_RemoteFileUpload";
    private  String targets;
    private int retryCount = 3;
    private int mode = 1;
    private  String remotePathRoot;
    private  String localPath;
    private Timer timer;
    /**
     * Moves from NONE to DONE only when a poll reports TaskStatus 1.
     */
    private Env.TaskStatus status = Env.TaskStatus.NONE;
    private int fileCount=0;
    private int pendingCount=0;
    private int doneCount=0;
    private String targetName="";
    /**
     * These fields mirror the remote task report and are overwritten on every successful poll;
     * taskStatus 1 also stops further polls.
     */
    private int forceCancel = 0;
    private int taskStatus = 0;
    private int totalTaskCount = 1;
    private int totalTaskDoneCount=0;
    private String currentFile = "";
    private String currentSpeed = "";
    private String workingSpeed = "";
    private float percent = 0;
    private int existFileCount = 0;
    private int workingIndex = 0;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread delivers
     * the poll reply.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // what 1 is a progress update: the info text is replaced with the formatted status
                // string.
                case 1:
                    infoText.setText(msg.obj.toString());
                    break;
                // what 2 is the finished state: the final summary is shown as a long toast and the
                // popup closes.
                case 2:
                    Toaster.showLong(msg.obj.toString());
                    dismissOnUiThread();
                    break;
            }
        }
    };
    /**
     * The context must be an AppCompatActivity, or the cast throws; mode 1 titles the popup as an
     * upload and mode 2 as a send.
     */
    public CustomPopup_RemoteFileUpload(Context context,String targets ,String localPath ,  String remotePathRoot,  int retryCount,int mode) {
        super(context);
        this.activity=(AppCompatActivity) context;

        this.targets = targets;
        this.remotePathRoot = remotePathRoot;
        this.localPath = localPath;
        this.retryCount = retryCount;
        this.mode = mode;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_remote_file_upload;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        infoText = findViewById(R.id.text_remote_file_upload_info);
        progressBar=findViewById(R.id.loading_share_remote_file_run_upload);
        infoText.setText("loading...");
        showLoading(true);
        // The start request goes out as soon as the popup is created, before the cancel button is
        // wired.
        startUpload();
        findViewById(R.id.btn_dialog_btn_remote_file_upload_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the cancel request; the popup closes later, when a poll reports
                // ForceCancel 1.
                sendCancel();
            }
        });
        TextView textView = findViewById(R.id.text_remote_send_title);
        // Any mode other than 1 or 2 leaves the title from the layout.
        if(mode==1){
            textView.setText(R.string.upload_file);
        }else if(mode == 2 ){
            textView.setText(R.string.send_file);
        }
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Polling ends with the popup, however it closes.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }
    private void showLoading(boolean visible){

        // Switched onto the UI thread because this is also called from reply callbacks; INVISIBLE
        // keeps the bar's layout space.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(visible){
                    progressBar.setVisibility(View.VISIBLE);
                }else{
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    //Cancel
    private void sendCancel() {
        // The cancel request carries only the session and asks for no reply.
        RemoteClient.RemoteUploadStatus msg = new RemoteClient.RemoteUploadStatus();
        msg.Session = RemoteClient.session;

        RemoteClient.sendP2PMsg("Trans2_FS_00_Cancel", msg, false, null);
    }

    private void showCanceledToast() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.show("Upload canceled!");
                dismissOnUiThread();
            }
        });

    }

    //Refresh task status
    private void queryTaskInfo() {
        // Once a finish has been seen, later timer ticks send nothing.
        if(taskStatus ==1) return;

        RemoteClient.RemoteUploadStatus msg = new RemoteClient.RemoteUploadStatus();
        msg.Session= RemoteClient.session;

        RemoteClient.sendWsdcYes("RemoteUploadTaskInfo", msg, true, (o1, o2) -> {
            RemoteClient.RemoteMsgBack remoteMsgBack = (RemoteClient.RemoteMsgBack) o1;
            if(remoteMsgBack.ResultTag==1) {
                ReadContext jsonCtx = (ReadContext) remoteMsgBack.ResultData;
                String rawJson = jsonCtx.jsonString();
                Log.d(logTag,rawJson );


                // Every field is read on each poll; the display below uses workingIndex, percent,
                // currentFile and workingSpeed.
                taskStatus = UtilJson.getInt(jsonCtx,"$.Msg.TaskStatus" ); //TaskStatus
                forceCancel = UtilJson.getInt(jsonCtx,"$.Msg.ForceCancel" ); //ForceCancel
                totalTaskCount = UtilJson.getInt(jsonCtx,"$.Msg.TotalTaskCount" ); //TotalTaskCount
                totalTaskDoneCount = UtilJson.getInt(jsonCtx,"$.Msg.TotalTaskDoneCount" ); //TotalTaskDoneCount
                currentFile = UtilJson.getString(jsonCtx,"$.Msg.CurrentTaskFile" ); //CurrentTaskFile
                currentSpeed = UtilJson.getString(jsonCtx,"$.Msg.CurrentTaskSpeed" ); //CurrentTaskSpeed
                workingSpeed = UtilJson.getString(jsonCtx,"$.Msg.WorkingSpeed" ); //WorkingSpeed
                percent = UtilJson.getFloat(jsonCtx,"$.Msg.CurrentTaskPercent" ); //CurrentTaskPercent
                existFileCount = UtilJson.getInt(jsonCtx,"$.Msg.ExistFileCount" ); //ExistFileCount
                workingIndex = UtilJson.getInt(jsonCtx,"$.Msg.WorkingIndex" ); //WorkingIndex

                Message msgActivity = Message.obtain();

                // A remote cancel stops the timer and closes the popup through a toast, skipping
                // the progress update.
                if((forceCancel==1)){
                    timer.cancel();
                    showCanceledToast();
                    return;
                }else{

                    // Only the file's name is shown, not its path.
                    currentFile =UtilString.getFileName(currentFile);
                }
                 // For example, index 3, percent 45.5, file a.txt and speed 1MB/s give "(3)
                 // 45.50%", then a.txt and 1MB/s on their own lines.
                 String info= String.format("(%d)  %.2f%%\n\r %s \n\r %s",workingIndex, percent,currentFile ,workingSpeed);


                // On finish the progress text is replaced by the task_finished_upload summary, the
                // spinner is hidden and the message becomes a close request.
                if(taskStatus ==1) {//Finished
                          String format = getResources().getString(R.string.task_finished_upload);
                          info = String.format(format, totalTaskDoneCount,targetName,workingSpeed);
                    timer.cancel();
                    status = Env.TaskStatus.DONE;
                    showLoading(false);
                    msgActivity.what=2;

                }else{
                    msgActivity.what=1;
                }

                msgActivity.obj = info;
                handler.sendMessage(msgActivity);

            }else{
                // A failed poll closes the popup at once; the timer is then cancelled by
                // onDismiss.
                UtilToast.showGenericErrorToast();
                dismissOnUiThread();
                return;
            }


        });              //End send


    }
    private void dismissOnUiThread(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
    //Start refresh task status
    private void scheduleRefresh() {
        // Runs on the UI thread because this method is reached from the start-request reply
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout linearLayout  = findViewById(R.id.btngroup_remote_share_file_upload_control);
                linearLayout.setVisibility(View.VISIBLE);
            }
        });

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                queryTaskInfo();
            }
        };
        // The first poll runs immediately, then every 1000 ms on the Timer's own thread, which is
        // why queryTaskInfo posts its results through the handler.
        timer.schedule(task, 0, 1000);//Repeat every 1 second


    } //End refresh task status

    //Start upload
    private void startUpload() {
        showLoading(true);
        HelperShare.Trans2_FS_00_CallStart_Mg msg = new HelperShare.Trans2_FS_00_CallStart_Mg();
        msg.Targets = targets;
        msg.Session = RemoteClient.session;
        msg.RemotePathRoot = remotePathRoot;


        // The reply's ResultTag must be 1 and its Msg.ValidInfo must be 1 before polling starts;
        // any other outcome shows an error toast and closes.
        RemoteClient.sendP2PMsg("Trans2_FS_00_CallStart", msg, true, (o1, o2) -> {
            RemoteClient.RemoteMsgBack remoteMsgBack = (RemoteClient.RemoteMsgBack) o1;

            if(remoteMsgBack.ResultTag==1) {
                ReadContext jsonCtx = (ReadContext) remoteMsgBack.ResultData;

                String rawJson = jsonCtx.jsonString();
                Log.e(logTag,rawJson);
                int validInfo = UtilJson.getInt(jsonCtx,"$.Msg.ValidInfo" );
                if(validInfo==1) {
                    scheduleRefresh();//Start refresh status

                }else{
                    UtilToast.showGenericErrorToast();
                    dismissOnUiThread();
                    return;
                }
            }else{
                UtilToast.showGenericErrorToast();
                dismissOnUiThread();
                return;
            }



        }); //End send


    }

}
