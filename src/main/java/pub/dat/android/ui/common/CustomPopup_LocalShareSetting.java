/*
 * Shows a centered popup whose three toggles control the remote upload, remote download and remote
 * file-management flags kept in UtilDB under Env keys. onCreate loads each flag into its toggle,
 * then bindToggle makes every later click write the new state straight back, so a change is stored
 * the moment it is tapped. The OK and Cancel buttons only set confirmed and close the popup;
 * neither one saves nor undoes the toggle changes.
 */
package pub.dat.android.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.util.UtilDB;

public class CustomPopup_LocalShareSetting extends CenterPopupView {
    public AppCompatActivity activity;
    public String tag = "CustomPopup_LocalShareSetting";


    /**
     * Set to true only by the OK button; the Cancel button sets it back to false.
     */
    public boolean confirmed = false;
    public String title = "";

    public ToggleButton uploadToggle;
    public ToggleButton downloadToggle;
    public ToggleButton deleteToggle;


    /**
     * The context is cast to AppCompatActivity, so any other kind of Context throws
     * ClassCastException here.
     */
    public CustomPopup_LocalShareSetting(@NonNull Context context) {
        super(context);
        this.activity = (AppCompatActivity) context;

        title = "确认权限";
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_local_sharing_setup;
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


        TextView titleView = findViewById(R.id.text_title_setting);
        // title is read only here, so a new value set after construction takes effect only if it
        // is set before onCreate runs.
        titleView.setText(title);


        //OK 按钮
        findViewById(R.id.btn_confirm_ok)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Set before dismiss() so code that reads confirmed once the popup is
                                // gone sees the user's choice.
                                confirmed = true;

                                dismiss();
                            }
                        }
                );

        //Cancel 按钮
        findViewById(R.id.btn_confirm_cancel)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only clears the flag; toggle changes that bindToggle has
                                // already stored stay stored.
                                confirmed = false;
                                dismiss();
                            }
                        }
                );


        //切换按钮事件
        uploadToggle = findViewById(R.id.chk_setting_mysharedcouldbe_title_upload_toggle);
        downloadToggle = findViewById(R.id.chk_setting_mysharedcouldbe_title_download_toggle);
        deleteToggle = findViewById(R.id.chk_setting_mysharedcouldbe_title_delete_toggle);


        // Only the exact stored string "1" checks a toggle; any other stored value leaves it
        // unchecked.
        uploadToggle.setChecked(UtilDB.getIcon(Env.IsAllowRemoteUploadKey).equals("1"));
        downloadToggle.setChecked(UtilDB.getIcon(Env.IsAllowRemoteDownloadKey).equals("1"));
        deleteToggle.setChecked(UtilDB.getIcon(Env.IsAllowRemoteFMKey).equals("1"));


        // Listeners are attached after the initial setChecked calls, and setChecked does not fire
        // an OnClickListener, so loading the saved state never writes it back.
        bindToggle(uploadToggle, Env.IsAllowRemoteUploadKey);
        bindToggle(downloadToggle, Env.IsAllowRemoteDownloadKey);
        bindToggle(deleteToggle, Env.IsAllowRemoteFMKey);
    }





    /**
     * ToggleButton flips its state before calling the click listener, so isChecked() is the new
     * state. It is stored as "1" or "0", the same values onCreate() reads.
     */
    public final void bindToggle(ToggleButton toggle, final String key) {
        toggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toggle.isChecked()) {
                            UtilDB.putIcon(key, "1");
                        } else {
                            UtilDB.putIcon(key, "0");
                        }
                    }
                }
        );
    }


}
