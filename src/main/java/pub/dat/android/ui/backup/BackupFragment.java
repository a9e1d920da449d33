/*
 * Lets the user pick what to back up (photos or videos), a remote host and a target folder, then
 * opens a backup popup with those choices. When the view is created, initViews reads the stored
 * host id and folder, fills the views and wires the listeners. The host is picked in
 * ChooseHostActivity. Its result comes back through onActivityResult, is loaded into remoteHost
 * and is stored under Env.BackupHostIDKey. startBackup reads the toggles, the folder text and
 * remoteHost, so it relies on initViews having run first.
 */
package pub.dat.android.ui.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.hjq.toast.Toaster;
import com.lxj.xpopup.XPopup;

import pub.dat.android.R;
import pub.dat.android.databinding.FragmentBackupBinding;
import pub.dat.android.sys.Env;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilSys;

public class BackupFragment extends Fragment {

    public FragmentBackupBinding binding;
    public TextView folderView;
    public ToggleButton photoToggle, videoToggle;
    public TextView hostAddressView;
    /**
     * Empty until read from storage under Env.BackupHostIDKey; loadHost skips the lookup while it
     * is empty.
     */
    public String hostId = "";
    /**
     * Stays null until loadHost finds a host for a non-empty id; startBackup refuses to go on
     * while it is null.
     */
    public HelperShare.RemoteHost remoteHost = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmentBackupBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Must run before any click can reach startBackup, since it assigns the view fields and
        // remoteHost used there.
        initViews(root);
        Env.DefaultFlagValue = "2";

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public final void initViews(View rootView) {
        hostAddressView = rootView.findViewById(R.id.edt_backup_host_address);
        folderView = rootView.findViewById(R.id.edt_backup_folder);
        photoToggle = rootView.findViewById(R.id.chk_backup_target_photo);
        videoToggle = rootView.findViewById(R.id.chk_backup_target_video);
        // Restores the host chosen in an earlier session, as saved by onActivityResult.
        hostId = UtilDB.getIcon(Env.BackupHostIDKey);
        loadHost(hostId);
        initFolderAndHost(rootView);

        //初始化
        View btnStart = rootView.findViewById(R.id.btn_backup_ctl);
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startBackup(rootView);
            }
        });

        photoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already flipped when this runs, so the two choices stay exclusive
                // with at least one on: tapping an off photo toggle turns video off, and tapping
                // an on photo toggle leaves both off, so video is turned back on.
                if (photoToggle.isChecked())
                    videoToggle.setChecked(false);
                if (!photoToggle.isChecked() && !videoToggle.isChecked())
                    videoToggle.setChecked(true);
            }
        });

        videoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the photo listener: after any tap exactly one of the two toggles is
                // checked.
                if (videoToggle.isChecked())
                    photoToggle.setChecked(false);
                if (!photoToggle.isChecked() && !videoToggle.isChecked())
                    photoToggle.setChecked(true);
            }
        });
    }

    public final void startBackup(final View rootView) {
        boolean isBackupPhoto = photoToggle.isChecked();
        boolean isBackupVideo = videoToggle.isChecked();
        String folder = folderView.getText().toString();

        // 作为判断条件来确认是否触发存储过程，就是选择图片还是视频的标记
        if (!isBackupPhoto && !isBackupVideo) {
            Toaster.show(getString(R.string.please_choose_backup_target));
            return;
        }
        // The checks run in the order target, host, folder, and each failure shows one message and
        // returns before the popup is built.
        if (remoteHost == null) {
            Toaster.show(getString(R.string.please_choose_remote_host));
            return;
        }

        if (UtilString.isNullOrEmpty(folder) || remoteHost.equals("N/A")) {
            Toaster.show(getString(R.string.please_set_backup_folder));
            return;
        }

        // The popup cannot be closed by back press or outside touch and is destroyed once
        // dismissed, so each start builds a fresh CustomPopup_Backup holding the current
        // selections.
        new XPopup.Builder(rootView.getContext()).
                dismissOnBackPressed(Boolean.FALSE).
                dismissOnTouchOutside(Boolean.FALSE).
                autoDismiss(true).
                isDestroyOnDismiss(true).
                asCustom(new CustomPopup_Backup(getActivity(), isBackupPhoto,
                        isBackupVideo, remoteHost, folder)).show();
    }

    public final void initFolderAndHost(View rootView) {
        // Prefills the folder from the value stored under the same key that is handed to
        // bindValidatedField below.
        String backupHostFolder = UtilDB.getIcon(Env.BackupHostSubFolderKey);
        folderView.setText(backupHostFolder);
        UtilSys.bindValidatedField(rootView,
                rootView.getContext(),
                R.id.btn_backup_folder_value,
                getString(R.string.save_at_folder),
                folderView,
                Env.BackupHostSubFolderKey);

        // One listener serves both the host text and its button; request code 0 is not checked
        // when the result comes back.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(rootView.getContext(), ChooseHostActivity.class);
                startActivityForResult(intent, 0);
            }
        };
        hostAddressView.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.btn_backup_host_address).setOnClickListener(onClickListener);

    }

    public final void loadHost(String hostId) {
        // An empty id means no host has been stored yet, so remoteHost keeps its current value.
        if (hostId.length() > 0) {
            // If no host matches the id, remoteHost becomes null and the displayed address is left
            // unchanged.
            remoteHost = HelperShare.getRemoteHost(hostId);
            if (remoteHost != null) {
                hostAddressView.setText(remoteHost.getDisplayUrl());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only ChooseHostActivity's result code 1 carries a chosen id; its back button returns
        // RESULT_CANCELED, which leaves the current host and the stored id untouched.
        if (resultCode == 1) {
            String hostId = data.getStringExtra("hostid");
            loadHost(hostId);
            UtilDB.putIcon(Env.BackupHostIDKey, hostId);
        }
    }
}
