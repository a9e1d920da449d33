/*
 * Center popup that asks a remote user to accept files and waits about 30 seconds for an answer.
 * On creation it sends "WaitRemoteReceiveFiles" with a file summary and a random request uuid,
 * then starts a one-second Timer. Each tick lowers the counter and polls
 * "WaitRemoteReceiveFilesPressButton" with the same uuid. The cancel button, a timeout, a
 * rejection or a failed reply each cancel the timer and dismiss. Timer work runs off the UI
 * thread, so view changes are posted through the activity's runOnUiThread.
 */
package pub.dat.android.ui.contact;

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

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.dat.android.R;
import pub.dat.android.sys.NotProguard;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilToast;

public class CustomPopup_WaitAccept extends CenterPopupView {
    /**
     * The constructor casts the context, so the popup must be created with an AppCompatActivity.
     * The activity is used to post work to the UI thread.
     */
    private AppCompatActivity activity;
    /**
     * Holds paths joined by "|" and is split again in sendReceiveRequest.
     */
    public String filePaths;
    /**
     * Generated once per popup. It links the announcement and every poll to this one request.
     */
    public String requestUuid = UtilString.randomUuid();
    /**
     * Holds the remote answer text after an acceptance and stays empty otherwise.
     */
    public String response = "";
    /**
     * The first tick fires at once and lowers this to 29. Ticks then show 29 down to 0, and the
     * 31st tick reaches -1 and closes the popup, about 30 seconds after it started.
     */
    public int remainingSeconds = 30;
    public ProgressBar progressBar;
    public TextView counterText;
    /**
     * Created in startCountdown. stopAndDismiss and handleAccepted call cancel on it, so it must
     * exist before either of them runs.
     */
    public Timer timer;
    /**
     * Becomes true only when a poll returns a value other than "0" or "2".
     */
    public boolean accepted = false;
    public String logTag = "CustomPopup_WaitAccept";

    public CustomPopup_WaitAccept(Context context, String filePaths) {
        super(context);
        this.activity = (AppCompatActivity) context;
        this.filePaths = filePaths;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_wait_remote_user_accept;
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
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        progressBar = findViewById(R.id.loading_wait);
        counterText = findViewById(R.id.text_counter);
        findViewById(R.id.btn_dialog_wait_remote_user_cancel).setOnClickListener(v -> {
            sendCancel();
        });

        // The request goes out as soon as the popup is created.
        sendReceiveRequest();
    }

    private void sendCancel() {
        RemoteClient.WaitRemoteReceiveFilesCancelJson sendData = new RemoteClient.WaitRemoteReceiveFilesCancelJson();
        sendData.Session = RemoteClient.session;
        // The cancel notice is sent without waiting, and its reply is ignored.
        RemoteClient.sendWsdcNo("WaitRemoteReceiveFilesCancel", sendData, false, (reply, ignored) -> {
            // nothing to do
        });

        // The toast and the closing happen locally, without waiting for the remote side to
        // confirm.
        Toaster.showShort(this.getContext().getString(R.string.file_transfer_has_been_canceled));
        stopAndDismiss();
    }

    void stopAndDismiss() {
        // Posted to the UI thread because it is also called from the timer thread and from reply
        // callbacks. Cancelling the timer stops any later polls.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timer.cancel();
                dismiss();
            }
        });
    }

    private void handleAccepted() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before dismiss, so anything reacting to the dismissal already sees true.
                accepted = true;
                timer.cancel();
                dismiss();
            }
        });
    }

    private void sendReceiveRequest() {

        List<String> filePathList = UtilString.splitToList(filePaths, "|");

        String userName = SysConfig.currentUser.accountName;
        // The summary is the first file's name, "...", the path count, and "file" followed by the
        // suffix from pluralSuffixOfList. get(0) needs at least one path.
        String summary = String.format("%s...%d file%s", UtilString.getFileName(filePathList.get(0)), filePathList.size(), UtilString.pluralSuffixOfList(filePathList));

        WaitRemoteReceiveFilesJSON postData = new WaitRemoteReceiveFilesJSON();
        postData.Session = RemoteClient.session;
        postData.Summary = summary;
        postData.FromUser = userName;
        postData.UUID = requestUuid;
        RemoteClient.sendWsdcNo("WaitRemoteReceiveFiles", postData, false, (reply, ignored) -> {
            // nothing to do
        });

        // The countdown starts right after sending, without waiting for that reply.
        startCountdown();
    }

    // Called once per second: counts down and asks the remote side whether the user has answered.
    private void pollRemote() {
        remainingSeconds--;
        // Even on the tick that times out, the poll below is still sent.
        if (remainingSeconds < 0) {
            stopAndDismiss();
        } else {
            activity.runOnUiThread(() -> counterText.setText(String.valueOf(remainingSeconds)));
        }

        WaitRemoteReceiveFilesPressButton postData = new WaitRemoteReceiveFilesPressButton();
        postData.uuid = this.requestUuid;
        RemoteClient.sendWsdcNo("WaitRemoteReceiveFilesPressButton", postData, true, (reply, ignored) -> {
            RemoteClient.RemoteMsgBack remoteMsgBack = (RemoteClient.RemoteMsgBack) reply;
            // ResultTag 1 means the answer can be read at $.Msg.data: "2" is a rejection, "0"
            // means no answer yet, and any other value is an acceptance.
            if (remoteMsgBack.ResultTag == 1) {
                String msg = UtilJson.getString((ReadContext) remoteMsgBack.ResultData, "$.Msg.data");
                switch (msg) {
                    case "2":
                        Toaster.showShort(this.getContext().getString(R.string.user_reject_to_receive_files));
                        stopAndDismiss();
                        break;
                    case "0":
                        break;
                    default:
                        // The acceptance value is kept for whoever reads response after the popup
                        // closes.
                        this.response = msg;
                        handleAccepted();
                }
            } else {
                // Any ResultTag other than 1 ends the wait with the invalid-remote-host toast.
                UtilToast.showInvalidRemoteHostToast();
                stopAndDismiss();
            }
        });
    }

    private void startCountdown() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The control buttons are shown only once the countdown begins.
                LinearLayout buttonLayout = findViewById(R.id.btngroup_remote_share_file_upload_control);
                buttonLayout.setVisibility(View.VISIBLE);
            }
        });

        this.timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                pollRemote();
            }
        };
        // The first run has a 0 ms delay, and later runs come every 1000 ms on the Timer's own
        // thread.
        this.timer.schedule(
                timerTask,
                0L,
                1000
        );
    }

    /**
     * Payload of the "WaitRemoteReceiveFiles" message, filled in sendReceiveRequest.
     */
    @NotProguard
    public static class WaitRemoteReceiveFilesJSON {
        public String Session = "";
        public String Summary = "";
        public String FromUser = "";
        public String UUID = "";
    }

    /**
     * Payload of each poll. The "-" default is replaced by requestUuid before each send.
     */
    public static class WaitRemoteReceiveFilesPressButton{
        public String uuid="-";
    }
}
