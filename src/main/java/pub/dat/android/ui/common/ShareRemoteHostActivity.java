/*
 * Lets the user add a remote sharing host or edit or delete a saved one, with host, tag, alias and
 * access code fields, storing the result through HelperShare. The "hostid" extra picks the mode:
 * "0" means a new host, and any other id loads that host into the fields and shows the delete
 * controls. onCreate calls loadHostInfo before initViews because the title text depends on
 * isEditing. Saving first validates the fields, then either updates the host under its id or
 * stores it under a new random UUID. Save and delete both return result code 1 to the caller, and
 * the back icon returns RESULT_CANCELED.
 */
package pub.dat.android.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.Toaster;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilToast;
import pub.dat.android.util.UtilValid;

public class ShareRemoteHostActivity extends AppCompatActivity {
    /**
     * Set once in loadHostInfo. initViews reads it to pick the title, and saveHost reads it to
     * choose between update and insert.
     */
    private boolean isEditing=false;
    /**
     * "0" is the marker for a new host and is compared against in loadHostInfo.
     */
    private String hostId="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_remote_host);
        initState();
        loadHostInfo();
        initViews();
    }

    private  void loadHostInfo(){
        hostId=getIntent().getStringExtra("hostid");
        // Any id other than "0" puts the screen in edit mode, even if no host with that id exists.
        isEditing=!hostId.equals("0");
        TextView tvDelete= findViewById(R.id.text_share_remote_host_delete);
        TextView tvDeleteSplit= findViewById(R.id.text_share_remote_host_delete_split);

        if(isEditing){
            tvDelete.setVisibility(View.VISIBLE);
            tvDeleteSplit.setVisibility(View.VISIBLE);

            // A null result means the id matches no stored host, so the activity shows a toast and
            // closes instead of showing empty fields.
            HelperShare.RemoteHost remoteHost=HelperShare.getRemoteHost(hostId);
            if(remoteHost!=null){
                EditText editText;
                editText= findViewById(R.id.edit_share_remote_url);
                // The url field holds hostName and the access code field holds password, matching
                // the fields saveHost writes back.
                editText.setText(remoteHost.hostName);
                editText= findViewById(R.id.edit_share_remote_tag);
                editText.setText(remoteHost.hostTag);
                editText= findViewById(R.id.edit_share_remote_alias);
                editText.setText(remoteHost.aliasName);
                editText= findViewById(R.id.edit_share_remote_accesscode);
                editText.setText(remoteHost.password);

            }
            else{
                Toaster.show("Invalid host info");
                finish();
            }
        }
        else {
            // INVISIBLE rather than GONE keeps the delete controls' space in the layout, so the
            // rest of the bar stays where it is in both modes.
            tvDelete.setVisibility(View.INVISIBLE);
            tvDeleteSplit.setVisibility(View.INVISIBLE);
        }
    }

    private void initState(){

    }

    private void initViews(){
        //隐藏标题栏
        getSupportActionBar().hide();

        //标题
        TextView textView= findViewById(R.id.text_title_share_remote_host);
        if(isEditing){
            textView.setText(R.string.edt_sharing_host);
        }
        else {
            textView.setText(R.string.add_sharing_host);
        }

        //关闭按钮
        ImageView imageView= findViewById(R.id.link_back_share_remote_host);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //保存
        textView= findViewById(R.id.text_share_remote_host_save);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveHost returns false when any field fails validation; the activity then stays
                // open with the entered text so it can be corrected.
                if(saveHost()){
                    UtilToast.showDataUpdatedToast();
                    // Result 1 tells the caller the host list changed; the delete path uses the
                    // same code.
                    setResult(1);
                    finish();
                }
            }
        });

        //删除
        ShareRemoteHostActivity activity=this;
        textView= findViewById(R.id.text_share_remote_host_delete);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomPopup_Confirm customPopup_confirm=new CustomPopup_Confirm(activity, getString(R.string.delete_current_remote_host));
                // Both confirming and cancelling dismiss the popup, so onDismiss checks the
                // confirmed flag and deletes only when it is set.
                new XPopup.Builder(Env.AppContext)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .autoDismiss(true)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback(){
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                if(customPopup_confirm.confirmed){
                                    HelperShare.deleteRemoteHost(hostId);
                                    setResult(1);
                                    finish();
                                }
                            }
                        })
                        .asCustom(customPopup_confirm)
                        .show();
            }
        });

    }

    /**
     * Reads all four fields and checks each with UtilValid: the host name must be 2 to 30
     * characters, while tag, alias and access code may be empty but at most 30. The first failing
     * check returns false and nothing is stored.
     */
    private boolean saveHost(){
        EditText editText= findViewById(R.id.edit_share_remote_url);
        String hostName=editText.getText().toString();
        editText= findViewById(R.id.edit_share_remote_tag);
        String hostTag=editText.getText().toString();
        editText= findViewById(R.id.edit_share_remote_alias);
        String alias=editText.getText().toString();
        editText= findViewById(R.id.edit_share_remote_accesscode);
        String accessCode=editText.getText().toString();

        if(!UtilValid.validateLengthAndFormat(hostName,"host name",2,30)) return false;
        if(!UtilValid.validateLengthAndFormat(hostTag,"host tag",0,30)) return false;
        if(!UtilValid.validateLengthAndFormat(alias,"alias",0,30)) return false;
        if(!UtilValid.validateLengthAndFormat(accessCode,"access code",0,30)) return false;

        // A fresh object is built from the screen values, so every stored field comes from the
        // form, not from the host that was loaded.
        HelperShare.RemoteHost remoteHost=new HelperShare.RemoteHost();
        remoteHost.hostName=hostName;
        remoteHost.hostTag=hostTag;
        remoteHost.password=accessCode;
        remoteHost.aliasName=alias;

        // Editing keeps the existing id so the update replaces that host; a new host gets a random
        // UUID so it cannot collide with the "0" marker.
        if(isEditing){
            remoteHost.hostId=hostId;
            HelperShare.updateRemoteHost(remoteHost);
        }
        else {
            remoteHost.hostId= UtilString.randomUuid();
            HelperShare.saveRemoteHost(remoteHost);
        }

        return true;
    }

}
