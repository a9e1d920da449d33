/*
 * Runs a local share screen. onCreate enables file access, reads the share path and type from the
 * launching intent, starts a default share through HelperShare, and fills in the address, password
 * and preview. It then starts a timer that checks once per second whether it should stop. Sharing
 * ends in one of two ways: the user confirms the exit dialog (from the back key, the back link or
 * the stop button), or something sets the static finishRequested flag. Both paths clear local
 * shares and then finish the activity. onDestroy cancels the timer.
 */
package pub.dat.android.ui.share;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.Timer;
import java.util.TimerTask;

import pub.dat.android.R;
import pub.dat.android.helper.HelperFile;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.ChooseMediaActivity;
import pub.dat.android.ui.common.CustomPopup_Confirm;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilMedia;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilSys;
import pub.dat.android.util.UtilThumb;

public class ShareLocalRunActivity extends AppCompatActivity {

    /**
     * Polls finishRequested; created in startExitWatcher and cancelled either by its own task or
     * in onDestroy.
     */
    Timer checkTimer;
    String sharePath;
    int shareType;//1 照片 2 视频 3 目录

    public static boolean finishRequested = false;//为真时由checkTimer停止分享并关闭页面
    /**
     * Reassigned in initShareData each time the activity is created, so it holds the resolver of
     * the most recently created instance.
     */
    public static ContentResolver contentResolver;

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The popup only records the user's choice. Stopping and finishing happen in onDismiss, and
     * only when confirmed is true, so closing the dialog with the back key or a tap outside leaves
     * the share running.
     */
    private void showExitDialog() {
        CustomPopup_Confirm confirmPopup = new CustomPopup_Confirm(this, getString(R.string.stop_sharing_exit));
        new XPopup.Builder(Env.AppContext)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (confirmPopup.confirmed) {
                            stopSharing();
                            ShareLocalRunActivity.this.finish();
                        }
                    }
                })
                .asCustom(confirmPopup)
                .show();
    }

    private void setSharingActive(){
        Env.fileAccessEnabled = true;
        return;
    }

    private void initShareData() {
        Intent intent = getIntent();
        sharePath = intent.getStringExtra("path");
        // A missing type extra defaults to 3, a directory share, which keeps the path taken from
        // the intent.
        shareType = intent.getIntExtra("type", 3);
        String address = "https://" + SysConfig.currentUser.rootUrl + ".sharehost.example/";
        ((TextView) findViewById(R.id.text_share_local_run_lable_sharing_address_value)).setText(address);

        // Photo and video shares replace the intent path with a fixed folder: type 1 always shares
        // "/Photos" and type 2 "/Videos", whatever path was passed.
        if (shareType == 1) {
            sharePath = "/Photos";
        }
        if (shareType == 2) {
            sharePath = "/Videos";
        }

        // The share starts before setupPreview, which reads HelperShare.shareList for photo and
        // video shares.
        HelperShare.createDefaultShare(sharePath, shareType);

        setupPreview();
        contentResolver = getContentResolver();
    }

    private void setupClickListeners() {
        getSupportActionBar().hide();
        findViewById(R.id.link_back_share_local_run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        findViewById(R.id.btn_share_local_run_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        findViewById(R.id.text_changeurl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilSys.openWeChatSettings(ShareLocalRunActivity.this);
            }
        });
        ((TextView) findViewById(R.id.text_share_local_run_lable_sharing_password)).setText(HelperShare.currentShare.password);
    }

    /**
     * Called from both exit paths, the confirmed dialog and the timer task, each time before the
     * activity finishes.
     */
    private void stopSharing() {
        HelperShare.clearLocalShares();
    }

    /**
     * Photo and video shares show an item count and the first usable thumbnail. A directory shows
     * a folder icon and its folder name. A front folder image is then layered on top.
     */
    private void setupPreview() {

        ImageView qrCode = findViewById(R.id.qrcode_share_local_run);
        ImageView folderPrv = findViewById(R.id.qrcode_share_local_doc_icon);
        qrCode.setImageResource(R.drawable.docfolder0);
        ConstraintLayout mainLayout = findViewById(R.id.constraint_main);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) qrCode.getLayoutParams();
        TextView docpathinfo = ((TextView) findViewById(R.id.text_share_local_doc_info));
        if (shareType == 2 || shareType == 1) {
            docpathinfo.setText(String.valueOf(HelperShare.shareList.size()) + (shareType == 1 ? "张图片" : "个视频"));
            // 取前10个媒体中第一个能生成缩略图的作为预览
            for (int i = 0; i < HelperShare.shareList.size() && i <= 9; i += 1) {
                // Entries are cast to DatpubMedia, so for photo and video shares shareList must
                // hold only that type.
                String p = ((ChooseMediaActivity.DatpubMedia) HelperShare.shareList.get(i)).filePath;
                String filetype = ((ChooseMediaActivity.DatpubMedia) HelperShare.shareList.get(i)).title;
                if (!UtilFile.exists(p)) {
                    continue;
                }
                // A cached thumbnail at this path is reused if it loads. Otherwise one is
                // generated and saved here, so the next preview can skip generation.
                String thumbPath = UtilFile.getCacheBmpPath(p);
                Bitmap bm = null;
                if (UtilFile.exists(thumbPath)) {
                    bm = UtilMedia.loadBitmap(thumbPath);
                }

                if (bm == null) {
                    // Only a title exactly equal to "mp4" takes the video thumbnail path; any
                    // other title is treated as an image.
                    if (filetype.equals("mp4")) {
                        bm = UtilThumb.createVideoThumbnail(p, Env.ThumbnailSize, Env.ThumbnailSize);
                    } else {
                        bm = UtilThumb.createImageThumbnail(p, Env.ThumbnailSize, Env.ThumbnailSize);
                    }
                    if (bm != null) {
                        UtilMedia.saveBitmapAsPng(bm, thumbPath);
                    }
                }
                // The first usable thumbnail ends the loop. If none of the first ten items yields
                // one, this method leaves folderPrv without an image.
                if (bm != null) {
                    folderPrv.setImageBitmap(bm);
                    break;
                }
            }
        } else {
            folderPrv.setImageResource(R.drawable.folder);
            docpathinfo.setText(UtilString.getLeafName(sharePath));
        }
        // The front image copies qrCode's layout params so it sits exactly over the back folder
        // image. Because it is added last, it draws above the preview, and bringToFront then lifts
        // the info text above it.
        ImageView folderFront = new ImageView(this);
        folderFront.setLayoutParams(layoutParams);
        folderFront.setImageResource(R.drawable.docfolder1);
        mainLayout.addView(folderFront);
        docpathinfo.bringToFront();
    }

    private void startExitWatcher() {
        checkTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's background thread, so finish is posted to the UI
                // thread. The timer is cancelled first so the task does not fire again a second
                // later while the activity is closing.
                if (finishRequested) {
                    checkTimer.cancel();
                    stopSharing();
                    runOnUiThread(ShareLocalRunActivity.this::finish);
                }
            }
        };
        // No initial delay, then a 1000 ms period: the flag is checked right away and once per
        // second after that.
        checkTimer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_local_run);
        // Env.fileAccessEnabled is set before the share is started in initShareData.
        setSharingActive();
        initShareData();
        setupClickListeners();
        Env.DefaultFlagValue = "11";
        startExitWatcher();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so polling does not continue after the activity is gone.
        checkTimer.cancel();
    }
}
