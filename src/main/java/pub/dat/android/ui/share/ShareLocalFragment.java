/*
 * Shows the local-share screen: account name and member type, a privacy link, settings and restart
 * entries, and three cards that start sharing photos, videos or files. Each card opens a chooser
 * with request code 1, 2 or 3; when the chooser returns result code 2, onActivityResult launches
 * ShareLocalRunActivity with the same number as its type under request code 4, and the return from
 * that run clears Env.fileAccessEnabled. While its view exists the fragment registers itself in
 * Env.ShareLocalFragment so code elsewhere can reach this instance.
 */
package pub.dat.android.ui.share;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.ArrayList;

import pub.dat.android.R;
import pub.dat.android.databinding.FragmentShareLocalBinding;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.ChooseFileActivity;
import pub.dat.android.ui.common.ChooseMediaActivity;
import pub.dat.android.ui.sys.SettingActivity;
import pub.dat.android.util.UtilSys;

public class ShareLocalFragment extends Fragment {

    public FragmentShareLocalBinding binding;

    public ArrayList itemList = new ArrayList();

    public ImageView photoButton;
    public ImageView videoButton;
    public ImageView fileButton;

    public TextView accountNameView;

    /**
     * Wires every control of the inflated layout; it must run before setAccountName, which uses
     * the accountNameView set here.
     */
    public final void bindViews(View root) {
        final ImageView accountBackground = root.findViewById(R.id.img_account_bg);
        Drawable d = accountBackground.getBackground();
        // Alpha runs from 0 to 255, so 120 leaves the account background about 47% opaque
        // (120/255).
        d.setAlpha(120);
        photoButton = root.findViewById(R.id.card_share_local_border_photo);
        videoButton = root.findViewById(R.id.card_share_local_border_video);
        fileButton = root.findViewById(R.id.card_share_local_border_file);

        TextView textMemberType = root.findViewById(R.id.text_memberType);
        textMemberType.setText(SysConfig.getMemberTypeLabel());

        View privacyText = root.findViewById(R.id.text_privacy);
        privacyText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPrivacyDialog(root);
                    }
                });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("mediaType", "photo");
                intent.setClass(v.getContext(), ChooseMediaActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("mediaType", "video");
                intent.setClass(v.getContext(), ChooseMediaActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A static flag, set just before launch so the chooser opens with it on.
                ChooseFileActivity.allowMultiSelect = true;
                Intent intent = new Intent();
                intent.setClass(v.getContext(), ChooseFileActivity.class);
                startActivityForResult(intent, 3);
            }
        });


        View.OnClickListener openWeChatSettings = new View.OnClickListener() {
            public void onClick(View v) {
                UtilSys.openWeChatSettings(getContext());
            }
        };
        // The account background and the avatar share one listener, so both open the same settings
        // page through UtilSys.
        root.findViewById(R.id.img_account_bg).setOnClickListener(openWeChatSettings);
        root.findViewById(R.id.img_account).setOnClickListener(openWeChatSettings);

        root.findViewById(R.id.icon_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), SettingActivity.class));
            }
        });

        root.findViewById(R.id.text_exitapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the whole app process through ProcessPhoenix instead of only closing
                // this screen.
                ProcessPhoenix.triggerRebirth(root.getContext().getApplicationContext());
            }
        });

        accountNameView = ((TextView) root.findViewById(R.id.text_accountName));
        accountNameView.setText(SysConfig.currentUser.accountName);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    /**
     * Shows the bundled privacy page in a read-only dialog: both consent boxes are hidden and only
     * the exit text closes it, since setCancelable(false) stops back presses and outside taps from
     * dismissing it.
     */
    public void showPrivacyDialog(View root) {

        View dialogView = LayoutInflater.from(root.getContext()).inflate(R.layout.pop_privacy, null);
        WebView webview = dialogView.findViewById(R.id.privacyContent);
        getResources().getString(R.string.privacy);
        webview.loadUrl("file:///android_asset/privacy.html");

        AlertDialog alertDialog =
                new AlertDialog.Builder(root.getContext())
                        .setView(dialogView).show();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The size is set after show(), once the dialog's window exists; each side is 90% of the
        // display, so 1080×2340 pixels gives 972×2106.
        params.width = dm.widthPixels * 9 / 10;
        params.height = dm.heightPixels * 9 / 10;
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setAttributes(params);
        // Only the inflated layout is drawn, without the default dialog background behind it.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textExit = dialogView.findViewById(R.id.text_exit);
        CheckBox chkAgreePrivacy = dialogView.findViewById(R.id.chkAgreePrivacy);
        CheckBox chkRejectPrivacy = dialogView.findViewById(R.id.chkRejectPrivacy);
        chkAgreePrivacy.setVisibility(View.INVISIBLE);
        chkRejectPrivacy.setVisibility(View.INVISIBLE);
        textExit.setVisibility(View.VISIBLE);
        textExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Launches the share run with its type and path under request code 4; the static
     * finishRequested is cleared first so a value left by an earlier run does not carry into this
     * one.
     */
    public final void startRunActivity(String path, int type) {

        ShareLocalRunActivity.finishRequested = false;
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("path", path);
        intent.setClass(getContext(), ShareLocalRunActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * Needs onCreateView to have run; after onDestroyView it still writes to the old view.
     */
    public void setAccountName(String name) {
        accountNameView.setText(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 2 from a chooser starts a run, and any other result is ignored; data is
        // read only then and must not be null. Photos and videos pass an empty path and drop the
        // SelectedList extra, while files pass the SelectedList text as the path.
        switch (requestCode) {
            case 1:
                if (resultCode == 2) {
                    data.getStringExtra("SelectedList");
                    startRunActivity("", 1);
                }
                break;

            case 2:
                if (resultCode == 2) {
                    data.getStringExtra("SelectedList");
                    startRunActivity("", 2);
                }
                break;

            case 3:
                if (resultCode == 2) {
                    String path = data.getStringExtra("SelectedList");
                    startRunActivity(path, 3);
                }
                break;

            case 4:
                // Runs on every return from the run activity, whatever its result code.
                Env.fileAccessEnabled = false;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentShareLocalBinding.inflate(inflater, container, false);
        ConstraintLayout root = binding.getRoot();
        bindViews(root);

        Env.DefaultFlagValue = "1";
        // Cleared again in onDestroyView.
        Env.ShareLocalFragment = this;
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // Cleared only when it still points here, so a newer instance that has registered since
        // stays registered.
        if (Env.ShareLocalFragment == this) {
            Env.ShareLocalFragment = null;
        }
    }
}
