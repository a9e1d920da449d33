/*
 * Shows a centered popup that backs up device photos and videos to a remote host and reports
 * progress until the backup ends. Work runs as a chain of asynchronous callbacks, each starting
 * the next step only on success, with a toast and dismissal on any failure. The chain runs:
 * connect to the host, probe it, read the share's permissions, send the local media paths, ask
 * which files are new, start the transfer, then poll status once a second. The steps share state
 * through the instance fields, so the share root and the file count must be set before later steps
 * read them. Callbacks may arrive off the main thread, so every view change goes through
 * runOnUiThread or the main-looper handler.
 */
package pub.dat.android.ui.backup;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.ui.common.ChooseMediaActivity;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilMedia;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilToast;

/**
 * Must be created with an AppCompatActivity as its context, because the constructor casts it and
 * UI updates rely on runOnUiThread.
 */
public class CustomPopup_Backup extends CenterPopupView {

    public HelperShare.RemoteHost remoteHost;
    public boolean backupPhotos, backupVideos;
    public AppCompatActivity activity;
    public String subPath;
    public String logTag = "CustomPopup_Backup";

    /**
     * Filled from the share info reply; stays empty until fetchShareInfo succeeds, and every
     * remote save path is built under it.
     */
    public String remotePathRoot = "";

    public TextView infoText;
    public ProgressBar uploadProgress, midProgress;
    /**
     * Share permissions read in fetchShareInfo; only uploadEnabled decides whether the backup goes
     * on.
     */
    public boolean fileDelete = false, uploadEnabled = false, downloadEnabled = false;
    public Env.TaskStatus taskStatus = Env.TaskStatus.NONE;
    public int pendingCount = 0, failedCount = 0, skippedCount = 0;
    public String lastTaskName = "";
    /**
     * taskStatusCode becomes 1 when the host reports the task finished, which stops further
     * polling.
     */
    public int taskStatusCode = 0, totalTaskCount = 1, totalTaskDoneCount = 0;
    public String currentTaskFile = "", currentTaskSpeed = "";
    public float currentTaskPercent = 0;
    public int existFileCount = 0;
    public String workingSpeed = "";
    /**
     * fileCount holds the number of new files the host reported in checkNewData and is the
     * denominator shown in progress text.
     */
    public int workingIndex = 0, forceCancel = 0, fileCount = 0;
    /**
     * Null until showControlsAndStartPolling runs.
     */
    public Timer timer;

    /**
     * Which media kinds are backed up comes from the two flags, and subPath is appended under the
     * share root for every remote path.
     */
    public CustomPopup_Backup(Context context, boolean backupPhotos, boolean backupVideos, HelperShare.RemoteHost remoteHost, String subPath) {
        super(context);
        this.activity = (AppCompatActivity) context;
        this.backupPhotos = backupPhotos;
        this.backupVideos = backupVideos;
        this.remoteHost = remoteHost;
        this.subPath = subPath;
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.pop_backup;
    }

    /**
     * Views are looked up before connectRemoteHost starts, because its callbacks write to infoText
     * and the progress bars.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.infoText = findViewById(R.id.text_remote_file_upload_info);
        this.uploadProgress = findViewById(R.id.loading_share_remote_file_run_upload);
        this.midProgress = findViewById(R.id.loading_share_remote_file_mid);
        infoText.setText("Connecting Remote Host...");
        setMidProgressVisible(true);
        connectRemoteHost();
        findViewById(R.id.btn_dialog_btn_remote_file_upload_cancel).setOnClickListener(v -> cancelUpload());
        TextView textBackupTips = findViewById(R.id.text_backup_tips);
        textBackupTips.setText(R.string.do_not_turn_off_the_screen);
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space, so the layout does not jump when it is
     * toggled.
     */
    public final void setMidProgressVisible(boolean visible) {
        activity.runOnUiThread(() -> {
            if (visible) {
                midProgress.setVisibility(View.VISIBLE);
            } else {
                midProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    public final void setUploadProgressVisible(boolean visible) {
        activity.runOnUiThread(() -> {
            if (visible) {
                uploadProgress.setVisibility(View.VISIBLE);
            } else {
                uploadProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    public final void postInfo(String text) {
        activity.runOnUiThread(() -> {
            infoText.setText(text);
        });
    }

    /**
     * Connects with the host's name, tag and password; a result of "1" counts as connected, and a
     * ClientTouch message then checks the host answers before the share info is fetched.
     */
    public final void connectRemoteHost() {
        RemoteClient.initClientAsync(remoteHost.hostName, remoteHost.hostTag, remoteHost.password, (result, error) -> {
            activity.runOnUiThread(() -> {
                if (result.equals("1")) {
                    postInfo(getContext().getString(R.string.check_host_settings));
                    RemoteClient.sendWsdcNo("ClientTouch", new RemoteClient.BlankMsg(), true, (msg, ex) -> {
                        RemoteClient.RemoteMsgBack back = (RemoteClient.RemoteMsgBack) msg;
                        if (back.ResultTag == 1) {
                            fetchShareInfo();
                        } else {
                            UtilToast.showInvalidRemoteHostToast();
                            dismissPopup();
                        }
                    });
                } else {
                    UtilToast.showInvalidRemoteHostToast();
                    dismissPopup();
                }
            });
        });
    }

    /**
     * Reads the first entry of the share data with JSONPath and stores its root path and its
     * delete, download and upload flags as 1/0 tests; a share without upload permission closes the
     * popup.
     */
    public final void fetchShareInfo() {
        HelperShare.GetShareInfoJson getShareInfoJson = new HelperShare.GetShareInfoJson();
        getShareInfoJson.tag = remoteHost.hostTag;
        getShareInfoJson.pass = remoteHost.password;
        RemoteClient.sendWsdcNo("getShareInfo", getShareInfoJson, true, (msg, ex) -> {
            RemoteClient.RemoteMsgBack back = (RemoteClient.RemoteMsgBack) msg;
            if (back.ResultTag == 1) {
                ReadContext rc = (ReadContext) back.ResultData;
                remotePathRoot = UtilJson.getString(rc, "$.Msg.data[0].path");
                fileDelete = UtilJson.getInt(rc, "$.Msg.data[0].isfiledel") == 1;
                downloadEnabled = UtilJson.getInt(rc, "$.Msg.data[0].isdownload") == 1;
                uploadEnabled = UtilJson.getInt(rc, "$.Msg.data[0].isupload") == 1;
                if (!uploadEnabled) {
                    UtilToast.showUploadNotAllowedToast();
                    dismissPopup();
                } else {
                    prepareLocalData();
                }
            } else {
                UtilToast.showInvalidRemoteHostToast();
                dismissPopup();
            }
        });
    }

    /**
     * Builds the list of local media to send: photos if backupPhotos, then videos appended if
     * backupVideos, otherwise an empty list is appended.
     */
    public final void prepareLocalData() {
        postInfo(getContext().getString(R.string.preparing_local_data));
        List<ChooseMediaActivity.DatpubMedia> allPhotoList = new ArrayList<>();
        List<ChooseMediaActivity.DatpubMedia> allVideoList = new ArrayList<>();
        if (backupPhotos) {
            allPhotoList = UtilMedia.queryMediaList(Env.AppContext, true, false);
        }
        allPhotoList.addAll(backupVideos ? UtilMedia.queryMediaList(Env.AppContext, false, false) : allVideoList);
        // An empty list, for example both flags false, ends the flow here before anything is sent
        // to the host.
        if (allPhotoList.size() == 0) {
            Toaster.show(getContext().getString(R.string.no_data_to_backup));
            dismissPopup();
            return;
        }
        String targetsStr = "";
        // Joins paths with "|" and no trailing separator, so three files a, b, c give "a|b|c".
        for (int i = 0; i < allPhotoList.size(); i++) {
            targetsStr += allPhotoList.get(i).filePath;
            if (i < allPhotoList.size() - 1) targetsStr = targetsStr + "|";
        }
        String remotePathParent = UtilString.getParentPath(allPhotoList.get(0).filePath);
        String remoteSaveRootPath = UtilString.appendPath(remotePathRoot, subPath);

        HelperShare.PreparingUploadInfo preparingUploadInfo = new HelperShare.PreparingUploadInfo();
        preparingUploadInfo.Targets = targetsStr;
        preparingUploadInfo.LocalRootPath = "";
        preparingUploadInfo.RemoteSaveRootPath = remoteSaveRootPath;
        // The reply lists each target with Path and Size, which become BackupAsset entries; the
        // remote save path is the save root plus a Photos or Videos folder, chosen by
        // UtilFile.isMovie.
        RemoteClient.sendP2PMsg("PreparingUpload", preparingUploadInfo, true, (msg, ex) -> {
            RemoteClient.RemoteMsgBack back = (RemoteClient.RemoteMsgBack) msg;
            if (back.ResultTag == 1) {
                ReadContext rc = (ReadContext) back.ResultData;
                List<Map> temp = rc.read("$.Msg..['Path','IsDir','Size']");
                ArrayList<HelperShare.BackupAsset> allFileList = new ArrayList<>();
                for (Map m : temp) {
                    HelperShare.BackupAsset item = new HelperShare.BackupAsset();
                    item.filePath = m.get("Path").toString();
                    // Long.parseLong throws if the host sends a non-numeric Size.
                    item.fileSize = Long.parseLong(m.get("Size").toString());
                    String localPathParent = UtilString.getParentPath(item.filePath);
                    boolean isVideo = UtilFile.isMovie(item.filePath);
                    String assetTypeFolder = isVideo ? "Videos" : "Photos";
                    String remotePathSave = UtilString.appendPath(remoteSaveRootPath, assetTypeFolder);
                    // assetType 1 marks a video and 0 a photo.
                    item.assetType = isVideo ? 1 : 0;
                    item.filePathSave = UtilString.replacePathPart(remotePathSave, localPathParent, item.filePath);
                    allFileList.add(item);
                }
                checkNewData(allFileList);
            } else {
                Toaster.showShort("Something is wrong, please try again later.");
                dismissPopup();
            }
        });
    }

    /**
     * Asks the host which of the listed files still need backing up; the host must report
     * IsCheckDone as "1" or the popup closes.
     */
    public final void checkNewData(ArrayList<HelperShare.BackupAsset> allFileList) {
        postInfo(String.format(getContext().getString(R.string.checking_new_data_for_backup_in_d_file_s), allFileList.size()));

        HelperShare.CheckBackupDataFromRemoteHostInfo checkBackupDataFromRemoteHostInfo = new HelperShare.CheckBackupDataFromRemoteHostInfo();
        checkBackupDataFromRemoteHostInfo.PathRoot = remotePathRoot;
        checkBackupDataFromRemoteHostInfo.PathSub = subPath;
        checkBackupDataFromRemoteHostInfo.ListData = allFileList;

        RemoteClient.sendWsdcYes("CheckBackupDataFromRemoteHost", checkBackupDataFromRemoteHostInfo, true, (msg, ex) -> {
            RemoteClient.RemoteMsgBack back = (RemoteClient.RemoteMsgBack) msg;
            if (back.ResultTag == 1) {
                var rc = (ReadContext) back.ResultData;
                if (!UtilJson.getString(rc, "$.Msg.IsCheckDone").equals("1")) {
                    Toaster.show(getContext().getString(R.string.check_uploading_data_failed));
                    dismissPopup();
                    return;
                }
                List<String> selected = rc.read("$.Msg.ListFilePath");
                // An empty ListFilePath means everything already exists remotely, so nothing is
                // transferred.
                if (selected.size() == 0) {
                    Toaster.show(getContext().getString(R.string.no_data_to_backup));
                    dismissPopup();
                } else {
                    fileCount = selected.size();
                    String sources = "";
                    // each entry is "|"-separated; the first part is the path to transfer
                    for (String s : selected) {
                        List<String> l = UtilString.splitToList(s, "|");
                        Log.d(logTag, s);
                        sources += l.get(0) + "|";
                    }
                    // Removes the trailing "|" the loop added; for entries "x|1" and "y|2" the
                    // string goes from "x|y|" to "x|y". The list is non-empty here, so the string
                    // is never empty.
                    sources = sources.substring(0, sources.length() - 1);
                    startTransfer(sources);
                }
            } else {
                UtilToast.showGenericErrorToast();
                dismissPopup();
            }
        });

    }

    /**
     * The target root is the share root plus subPath, then Photos is appended if backupPhotos and
     * Videos after it if backupVideos, so with both flags set both names are added in that order.
     */
    public final void startTransfer(String allEntries) {
        HelperShare.Trans2_FS_00_CallStart_Mg trans2_FS_00_CallStart_Mg = new HelperShare.Trans2_FS_00_CallStart_Mg();
        trans2_FS_00_CallStart_Mg.Targets = allEntries;
        trans2_FS_00_CallStart_Mg.Session = RemoteClient.session;
        trans2_FS_00_CallStart_Mg.RemotePathRoot = UtilString.appendPath(remotePathRoot, subPath);
        if (backupPhotos) {
            trans2_FS_00_CallStart_Mg.RemotePathRoot = UtilString.appendPath(trans2_FS_00_CallStart_Mg.RemotePathRoot, "Photos");
        }
        if (backupVideos) {
            trans2_FS_00_CallStart_Mg.RemotePathRoot = UtilString.appendPath(trans2_FS_00_CallStart_Mg.RemotePathRoot, "Videos");
        }
        // Polling starts only when the host answers ValidInfo 1. A busy host closes the popup.
        RemoteClient.sendP2PMsg("Trans2_FS_00_CallStart", trans2_FS_00_CallStart_Mg, true, (msg, ex) -> {
            RemoteClient.RemoteMsgBack back = (RemoteClient.RemoteMsgBack) msg;
            if (back.ResultTag == 1) {
                var rc = (ReadContext) back.ResultData;
                // IsBusy is checked before ValidInfo, so a busy host closes the popup even if
                // ValidInfo is 1.
                var IsBusy = UtilJson.getBoolean(rc,"$.Msg.IsBusy");
                int validInfo = UtilJson.getInt(rc, "$.Msg.ValidInfo");
                if (IsBusy) {
                    Toaster.show(getContext().getString(R.string.remote_host_is_busy));
                    dismissPopup();
                } else if (validInfo == 1) {
                    showControlsAndStartPolling();
                } else {
                    UtilToast.showGenericErrorToast();
                    dismissPopup();
                }
            } else {
                Toaster.showShort("Something is wrong, please try again later.");
                dismissPopup();
            }
        });
    }

    /**
     * Stops local polling first so no status request races the cancel request.
     */
    public final void cancelUpload() {
        timer.cancel();
        RemoteClient.RemoteUploadStatus remoteUploadStatus = new RemoteClient.RemoteUploadStatus();
        remoteUploadStatus.Session = RemoteClient.session;
        RemoteClient.sendWsdcYes("CancelUploading", remoteUploadStatus, true, (msg, ex) -> {
            RemoteClient.RemoteMsgBack back = (RemoteClient.RemoteMsgBack) msg;
            // The popup closes with the canceled toast when the host acknowledges the cancel, and
            // with an error otherwise.
            if (back.ResultTag == 1) {
                Log.e(logTag, back.ResultData.toString());
                showCanceledAndClose();
            } else {
                UtilToast.showGenericErrorToast();
                dismissPopup();
            }
        });
    }

    /**
     * Shared by a user cancel and a cancel reported by the host through ForceCancel.
     */
    public final void showCanceledAndClose() {
        activity.runOnUiThread(() -> {
            Toaster.show(getContext().getString(R.string.backup_canceled));
            dismissPopup();
        });
    }

    /**
     * dismiss runs on the UI thread because callers include network callbacks.
     */
    public final void dismissPopup() {
        activity.runOnUiThread(this::dismiss);
    }

    // what 1: progress text update; what 2: show the final result and close
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages come from pollUploadStatus, which runs on the timer thread; this handler is
            // bound to the main looper, so the text view is touched only there.
            switch (msg.what) {
                case 1:
                    infoText.setText(msg.obj.toString());
                    break;
                case 2:
                    Toaster.showLong(msg.obj.toString());
                    dismissPopup();
                    break;
            }
        }

        ;
    };

    /**
     * The early return stops ticks that fire after the finish from sending more requests.
     */
    public final void pollUploadStatus() {
        if (taskStatusCode == 1) return;
        RemoteClient.RemoteUploadStatus remoteUploadStatus = new RemoteClient.RemoteUploadStatus();
        remoteUploadStatus.Session = RemoteClient.session;
        // Each reply overwrites the status fields; the text shown uses workingIndex, fileCount,
        // currentTaskPercent, the file name and workingSpeed.
        RemoteClient.sendWsdcYes("RemoteUploadTaskInfo", remoteUploadStatus, true, (msg, ex) -> {
            RemoteClient.RemoteMsgBack back = (RemoteClient.RemoteMsgBack) msg;
            if (back.ResultTag == 1) {
                ReadContext rc = (ReadContext) back.ResultData;
                taskStatusCode = UtilJson.getInt(rc, "$.Msg.TaskStatus");
                totalTaskCount = UtilJson.getInt(rc, "$.Msg.TotalTaskCount");
                totalTaskDoneCount = UtilJson.getInt(rc, "$.Msg.TotalTaskDoneCount");
                currentTaskFile = UtilJson.getString(rc, "$.Msg.CurrentTaskFile");
                currentTaskSpeed = UtilJson.getString(rc, "$.Msg.CurrentTaskSpeed");
                currentTaskPercent = UtilJson.getFloat(rc, "$.Msg.CurrentTaskPercent");
                existFileCount = UtilJson.getInt(rc, "$.Msg.ExistFileCount");
                workingIndex = UtilJson.getInt(rc, "$.Msg.WorkingIndex");
                forceCancel = UtilJson.getInt(rc, "$.Msg.ForceCancel");
                workingSpeed = UtilJson.getString(rc, "$.Msg.WorkingSpeed");

                // A host-side cancel stops the timer and closes the popup without posting a
                // handler message.
                if (forceCancel == 1) {
                    timer.cancel();
                    showCanceledAndClose();
                    return;
                }

                Message message = Message.obtain();

                // Keeps only the file name, so long paths do not fill the dialog.
                currentTaskFile = UtilString.getFileName(currentTaskFile);
                // This local infoText shadows the TextView field; for index 3 of 10 at 45.5
                // percent it starts "(3/10)  45.50%".
                String infoText = String.format("(%d/%d)  %.2f%%\n\r %s \n\r %s", workingIndex, fileCount, currentTaskPercent, currentTaskFile, workingSpeed);
                // On finish the text comes from the backup_finished string, filled with
                // totalTaskDoneCount, lastTaskName and workingSpeed; message 2 shows it as a long
                // toast and closes.
                if (taskStatusCode == 1) {
                    infoText = String.format(getContext().getString(R.string.backup_finished), totalTaskDoneCount, lastTaskName, workingSpeed);
                    timer.cancel();
                    taskStatus = Env.TaskStatus.DONE;
                    setUploadProgressVisible(false);
                    message.what = 2;
                } else {
                    message.what = 1;
                }

                message.obj = infoText;
                this.handler.sendMessage(message);

            } else {
                Toaster.showShort("Something is wrong, please try again later.");
                dismissPopup();
            }
        });
    }

    /**
     * Reveals the control button group, then starts polling with no initial delay.
     */
    public final void showControlsAndStartPolling() {
        activity.runOnUiThread(() -> {
            LinearLayout linearui = findViewById(R.id.btngroup_remote_share_file_upload_control);
            linearui.setVisibility(VISIBLE);
        });

        this.timer = new Timer();

        // poll the remote upload status once a second
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                pollUploadStatus();
            }
        };
        // Timer runs tasks on its own background thread, so pollUploadStatus never runs on the UI
        // thread.
        timer.schedule(tt, 0, 1000);
    }

    /**
     * The null check covers dismissals before polling began, since timer is only assigned once the
     * host accepts the transfer.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        // Polling ends with the popup, however it closes.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * These size and animator overrides pass through to the base popup, apart from width and
     * height, which return 0.
     */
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
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }


}
