/*
 * Runs a remote file download from a popup and reports its progress. beginDownload, started by OK
 * or at once when autoStart is set, calls startRemoteDownload, which sends Trans3_FC_00_CallStart
 * with the targets and the local download folder. Only a success reply starts a Timer that calls
 * pollTaskInfo every second. Each poll reply is stored in the status fields, then turned into text
 * that messageHandler puts on screen on the main thread. Completion, a remote force-cancel or an
 * error reply closes the popup, and onDismiss then cancels the timer.
 */
package pub.dat.android.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.Toaster;
import com.jayway.jsonpath.ReadContext;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.List;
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
import pub.dat.android.util.UtilSys;
import pub.dat.android.util.UtilToast;

public class CustomPopup_RemoteFileDownload extends CenterPopupView {
    public AppCompatActivity activity;
    public String tag = "CustomPopup_RemoteFileDownload";
    public Button okButton;
    public TextView infoText;
    public Button cancelButton;
    public Timer timer;
    /**
     * Targets separated by "|"; onCreate splits them only to count files, while
     * startRemoteDownload sends the whole string unchanged as Download3Info.Targets.
     */
    public String targets = "";
    public String remotePath;
    public boolean autoStart = false;
    /**
     * Set to true by messageHandler when the completion message arrives, just before the popup
     * closes.
     */
    public boolean finished = false;




    //请求参数
    @NotProguard
    public class Download2Info {
        public String RemotePathRoot;
        public String RemoteTargets;
        public String SaveAtLocalFolder;
        public boolean IsOverwrite;

        public Download2Info() {
            this.RemotePathRoot = "";
            this.RemoteTargets = "";
            this.SaveAtLocalFolder = "";
            this.IsOverwrite = true;
        }
    }



    //请求参数: 会话, 文件列表
    @NotProguard
    public class Download3Info {
        public String Session;
        public String Targets;
        public String SaveAtLocalFolder;
        public boolean IsOverwrite;

        public Download3Info() {
            this.Session = "";
            this.Targets = "";
            this.SaveAtLocalFolder = "";
            this.IsOverwrite = true;
        }
    }


    public Env.TaskStatus taskStatus = Env.TaskStatus.NONE;
    public int taskCounter = 0;
    public int retryCount = 0;

    public int fileTotal = 0;
    public String taskName = "";


    //=============远程任务状态属性
    public int statusCode = 0;                 //任务状态( 1.已完成 )
    public int totalTaskCount = 1;             //队列下载总数
    public int totalDoneCount = 0;             //队列下载已完成数
    public String currentFile = "";        //当前任务远程文件名
    public String currentSpeed = "";        //当前任务下载速度
    public float currentPercent = 0;       //当前任务进度(已完成百分比)
    public int existFileCount = 0;         //当前保存目录下文件数
    public String workingSpeed = "";       //工作区下载速度
    public int workingIndex = 0;           //工作区索引

    /**
     * Copied from each poll reply; 1 means the remote side cancelled, which stops polling and
     * closes the popup.
     */
    public int forceCancel = 0;           //强制取消

    //=============

    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the poll callback can update views through it on whatever
        // thread that callback runs. what 1 carries progress text; what 2 carries the final text,
        // marks finished and closes the popup; any other what is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //设置提示内容(进度)
                    infoText.setText(msg.obj.toString());
                    break;

                case 2:
                    //toast 提示结束内容
                    Toaster.showLong(msg.obj.toString());
                    finished = true;
                    dismissOnUiThread();
                    break;
            }
        }

    };

    /**
     * The context must be an AppCompatActivity, or the cast throws. With autoStart the download
     * begins as soon as onCreate() runs, without the OK click.
     */
    public CustomPopup_RemoteFileDownload(Context context, String targets,String remotePath, boolean autoStart) {
        super(context);
        this.activity = (AppCompatActivity) context;
        this.targets = targets;
        this.remotePath = remotePath;
        this.autoStart = autoStart;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_remote_file_download;
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Polling ends with the popup, however it closes.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // okButton, infoText, progressBar and cancelButton are looked up only here, so
        // beginDownload and the progress helpers must not run before onCreate.
        okButton = findViewById(R.id.btb_dialog_btn_remote_file_download_ok);
        infoText = findViewById(R.id.text_remote_file_download_info);
        progressBar = findViewById(R.id.loading_share_remote_file_run_download);

        //OK 按钮
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beginDownload();
                    }
                }
        );

        //cancelButton 取消按钮
        cancelButton = findViewById(R.id.btn_dialog_btn_remote_file_download_cancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCancelRequest();
                    }
                }
        );


        //如果是自动下载, 直接启动
        if (autoStart) {
            // In autoStart mode the file-count prompt is skipped and the download starts from
            // onCreate itself.
            infoText.setText("loading...");

            beginDownload();
        } else {
            // The split list is used only for its size in the prompt.
            List<String> taskList = UtilString.splitToList(targets, "|");

            String line = "";
            // For "ch" the format gets only the count. Other languages use the same string
            // resource but also pass UtilString.pluralSuffixOfList(taskList) as a second argument.
            if (Env.getLanguage().equals("ch")) {
                line = String.format(
                        this.getContext().getString(R.string.download_the_d_selected_file_s),
                        taskList.size()
                );
            } else {
                line = String.format(
                        this.getContext().getString(R.string.download_the_d_selected_file_s),
                        taskList.size(),
                        UtilString.pluralSuffixOfList(taskList)
                );
            }


            infoText.setText(line);
        }
    }



    /**
     * Sends the cancel request with a fresh session and no reply handler. The popup stays open,
     * and it closes only when a later poll reply reports ForceCancel 1.
     */
    public final void sendCancelRequest() {
        RemoteClient.sendP2PMsg(
                "Trans3_FC_00_Cancel",
                RemoteClient.newSession(),
                false,
                null
        );
    }

    /**
     * Each call creates a new Timer and overwrites the timer field, which onDismiss and
     * pollTaskInfo cancel. The first run is immediate, then one run every 1000 ms on the Timer's
     * own thread.
     */
    public final void startPollingTimer() {
        this.timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                pollTaskInfo();
            }
        };

        //间隔1s自刷新
        timer.schedule(task, 0, 1000);
    }

    /**
     * Asks the remote side for the transfer state. It returns at once when statusCode is already
     * 1, so ticks after completion send no request.
     */
    public final void pollTaskInfo() {
        // 如果远程已标记完成, 不再请求
        if (statusCode == 1) return;

        RemoteClient.sendP2PMsg(
                "Trans3_FC_TransTaskInfo",
                RemoteClient.newSession(),
                true,
                new BiConsumer() {
                    @Override
                    public void accept(Object o, Object o2) {
                        // ResultTag 1 is the success case; any other tag shows a generic error and
                        // closes the popup.
                        RemoteClient.RemoteMsgBack msgBack = (RemoteClient.RemoteMsgBack) o;
                        if (msgBack.ResultTag == 1) {
                            ReadContext msg = (ReadContext) msgBack.ResultData;
                            statusCode = UtilJson.getInt(msg, "$.Msg.TaskStatus");
                            totalTaskCount = UtilJson.getInt(msg, "$.Msg.TotalTaskCount");
                            totalDoneCount = UtilJson.getInt(msg, "$.Msg.TotalTaskDoneCount");
                            currentFile = UtilJson.getString(msg, "$.Msg.CurrentTaskFile");
                            currentSpeed = UtilJson.getString(msg, "$.Msg.CurrentTaskSpeed");
                            currentPercent = UtilJson.getFloat(msg, "$.Msg.CurrentTaskPercent");
                            existFileCount = UtilJson.getInt(msg, "$.Msg.ExistFileCount");

                            workingIndex = UtilJson.getInt(msg, "$.Msg.WorkingIndex");
                            workingSpeed = UtilJson.getString(msg, "$.Msg.WorkingSpeed");

                            forceCancel = UtilJson.getInt(msg, "$.Msg.ForceCancel");

                            // A remote cancel stops the timer and closes the popup before any
                            // progress text is built, so this reply sends nothing to
                            // messageHandler.
                            if (forceCancel == 1) {
                                //被动取消
                                timer.cancel();

                                Toaster.show(
                                        getContext().getString(R.string.download_canceled)
                                );

                                //自动退出
                                dismissOnUiThread();
                                return;
                            }

                            // The name shown is whatever UtilString.getFileName returns. With
                            // workingIndex 2 the text starts "(2)", followed by the file name and
                            // then workingSpeed, each after a "\n\r" line break.
                            currentFile = UtilString.getFileName(currentFile);
                            String info = String.format("(%d)\n\r %s \n\r %s",
                                    workingIndex,
                                    currentFile,
                                    workingSpeed
                            );

                            // Message.obtain takes a pooled Message; handing it to messageHandler
                            // moves the view changes onto the main thread.
                            Message message = Message.obtain();
                            // On completion the text is replaced by the task_finished resource,
                            // filled with totalDoneCount, taskName, workingSpeed and the stored
                            // save folder. The timer is cancelled here, and what 2 makes the
                            // handler show the text as a toast and close the popup.
                            if (statusCode == 1) {
                                //远程任务已完成, 退出询问, 并提示结果
                                info = String.format(
                                        getResources().getString(R.string.task_finished),
                                        totalDoneCount,
                                        taskName,
                                        workingSpeed,
                                        UtilDB.getIcon(Env.SaveAtDirKey)
                                );
                                timer.cancel();

                                //发送完成指令
                                message.what = 2;
                            } else {
                                message.what = 1;
                            }
                            message.obj = info;
                            messageHandler.sendMessage(message);

                        } else {
                            UtilToast.showGenericErrorToast();
                            dismissOnUiThread();
                        }
                    }
                }
        );
    }


    /**
     * Shows the progress bar, then requests the start. Polling begins only inside the success
     * reply, so a failed start never polls.
     */
    public final void startRemoteDownload() {
        setProgressVisible(true);

        Download3Info info = new Download3Info();
        // Uses RemoteClient's current session, while the cancel and poll requests each create a
        // new one.
        info.Session = RemoteClient.session;
        info.Targets = targets;
        info.SaveAtLocalFolder = Env.getDownloadDir();


        RemoteClient.sendP2PMsg(
                "Trans3_FC_00_CallStart",
                info,
                true,
                new BiConsumer() {
                    @Override
                    public void accept(Object o, Object o2) {
                        RemoteClient.RemoteMsgBack msgBack = (RemoteClient.RemoteMsgBack) o;

                        if (msgBack.ResultTag == 1) {
                            // The cancel button becomes visible only here, after the remote side
                            // has accepted the start.
                            UtilSys.setViewVisibilityOnUiThread(activity, cancelButton, View.VISIBLE);

                            //更新进度

                            updateProgress("download running...", 0);

                            //设置计时器, 定时刷新进度
                            startPollingTimer();

                        } else {
                            UtilToast.showGenericErrorToast();
                            dismissOnUiThread();
                        }
                    }
                }
        );
    }


    /**
     * Posts dismiss() to the activity's UI thread, so reply callbacks can call it as well as the
     * handler.
     */
    public final void dismissOnUiThread() {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }
        );
    }

    /**
     * Hides OK so the button cannot start the download again, shows loading text and sends the
     * start request. cancelButton is hidden here and shown again only by the success branch of
     * startRemoteDownload.
     */
    public final void beginDownload() {
        String saveAtLocalFolder = UtilDB.getIcon(Env.SaveAtDirKey);

        UtilDB.putIcon(Env.SaveAtDirKey, saveAtLocalFolder);

        taskStatus = Env.TaskStatus.STARTING;

        //显示loading
        okButton.setVisibility(View.GONE);
        infoText.setText("loading...");

        startRemoteDownload();

        cancelButton.setVisibility(View.INVISIBLE);
    }

    //loading条, 下载进度条
    public ProgressBar progressBar;

    /**
     * The change is always applied on the UI thread. Hiding uses INVISIBLE, which keeps the bar's
     * layout space, unlike GONE.
     */
    public final void setProgressVisible(boolean visible) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
        );
    }

    /**
     * Runs on the UI thread. The percent is truncated to an int before it sets the bar, so 42.9
     * becomes 42.
     */
    public final void updateProgress(String text, float percent) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        //更新提示
                        infoText.setText(text);

                        //去掉小数位
                        int pos = (int) percent;

                        //更新进度条
                        progressBar.setProgress(pos);

                    }
                }
        );
    }

}
