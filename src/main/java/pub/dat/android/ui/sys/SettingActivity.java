/*
 * Settings screen that shows stored preferences and writes changes back through UtilDB. Four
 * toggles mirror keys stored as "1" or "0" and write the new value on each click. Three folder
 * rows and an access-code row are bound to their keys through UtilSys.bindEditableField. The
 * contact code is read from and saved to an HTTP API relayed by RemoteClient's CallHttp message,
 * and its edit button opens an input popup whose result is checked before saving.
 */
package pub.dat.android.ui.sys;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.function.BiConsumer;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.CustomPopup_Input;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilSys;
import pub.dat.android.util.UtilToast;
import pub.dat.android.util.UtilValid;

public class SettingActivity extends AppCompatActivity {

    public ToggleButton login_rememder=null;

    public ToggleButton upload_checkbox=null;
    public ToggleButton download_checkbox=null;
    public ToggleButton delete_checkbox=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);


        prepareSettings();

        initViews();

    }

    public final void prepareSettings(){
    }

    public final void initViews()
    {


        this.getSupportActionBar().hide();

        login_rememder=findViewById(R.id.chk_setting_login_rememberme_toggle);

        upload_checkbox=findViewById(R.id.chk_setting_mysharedcouldbe_title_upload_toggle);
        download_checkbox=findViewById(R.id.chk_setting_mysharedcouldbe_title_download_toggle);
        delete_checkbox=findViewById(R.id.chk_setting_mysharedcouldbe_title_delete_toggle);

        // A toggle starts checked only when the stored value is exactly "1"; any other value,
        // empty included, shows it unchecked.
        login_rememder.setChecked(UtilDB.getIcon(Env.IsRememberUserKey).equals("1"));
        upload_checkbox.setChecked(UtilDB.getIcon(Env.IsAllowRemoteUploadKey).equals("1"));
        download_checkbox.setChecked(UtilDB.getIcon(Env.IsAllowRemoteDownloadKey).equals("1"));
        delete_checkbox.setChecked(UtilDB.getIcon(Env.IsAllowRemoteFMKey).equals("1"));

        //Back to Main
        View linkBackMain=findViewById(R.id.link_back_setting);
        linkBackMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                SettingActivity.this.finish();
            }
        });


        TextView location;


        if(true){
            // Listeners are attached after the initial setChecked calls and react to clicks only,
            // so loading the stored state writes nothing back.
            this.bindToggle(login_rememder, Env.IsRememberUserKey);

            this.bindToggle(upload_checkbox, Env.IsAllowRemoteUploadKey);
            this.bindToggle(download_checkbox, Env.IsAllowRemoteDownloadKey);
            this.bindToggle(delete_checkbox, Env.IsAllowRemoteFMKey);
        }

        location=findViewById(R.id.edt_setting_defautfolder_title_download);
        location.setText(UtilDB.getIcon(Env.SaveAtDirKey));
        // Each row shows the stored value first and then binds its edit button to the same key, so
        // an edit is saved under the key that was read.
        UtilSys.bindEditableField(this,this,R.id.btn_setting_defautfolder_title_download,getString(R.string.default_download_folder),location,Env.SaveAtDirKey,false);


        location=findViewById(R.id.edt_setting_defautfolder_title_receive);
        location.setText(UtilDB.getIcon(Env.ReceiveSaveAtFolderKey));
        UtilSys.bindEditableField(this,this,R.id.btn_setting_defautfolder_title_receive,"Save to-Receive",location,Env.ReceiveSaveAtFolderKey,false);


        location=findViewById(R.id.edt_setting_defautfolder_title_backup);
        location.setText(UtilDB.getIcon(Env.BackupHostSubFolderKey));
        UtilSys.bindEditableField(this,this,R.id.btn_setting_defautfolder_title_backup,getString(R.string.default_backup_folder),location,Env.BackupHostSubFolderKey,false);


        if(true){
            location=findViewById(R.id.edt_etting_mysharedcouldbe_title_password);
            location.setText(UtilDB.getIcon(Env.DefaultAccessCodeKey));
            // The access-code row passes true as the last argument, unlike the three folder rows.
            UtilSys.bindEditableField(this,this,R.id.btn_setting_mysharedcouldbe_title_password,getString(R.string.access_code),location,Env.DefaultAccessCodeKey,true);

            this.fetchAccessCode();
        }
    }

    public final void fetchAccessCode(){
        TextView view;

        view=findViewById(R.id.edt_setting_sendfile_ccode);

        RemoteClient.CallHttpInfo callMsg=new RemoteClient.CallHttpInfo();
        // The token is appended to the query string, and the request goes out as a relayed
        // CallHttp message with a 3 s timeout.
        callMsg.URL=Env.getApiBaseUrl()+"account/acode/get/index.php?Token="+ SysConfig.currentUser.token;
        callMsg.Timeout=3;

        RemoteClient.sendP2PMsg("CallHttp",callMsg,true,new BiConsumer() {
            @Override
            public void accept(Object o, Object oJson) {
                RemoteClient.RemoteMsgBack cb=(RemoteClient.RemoteMsgBack)o;
                // A failed relay leaves the contact-code field unchanged and shows no message.
                if(cb.ResultTag!=1){
                    return;
                }

                ReadContext rjons= (ReadContext) cb.ResultData;

                // The relayed HTTP body arrives as a string under $.Msg and is parsed a second
                // time to read the API's Result and Info fields.
                String resp= UtilJson.getString(rjons,"$.Msg");
                DocumentContext resjson= JsonPath.parse(resp);

                String result = UtilJson.getString(resjson, "$.Result");
                String info = UtilJson.getString(resjson, "$.Info");

                // Only Result "1" shows Info; the text change is posted to the UI thread because
                // it is made from the reply callback.
                if(result.equals("1")){
                    SettingActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            view.setText(info);
                        }
                    });
                }

            }
        });

        // The edit button is bound at once, without waiting for the reply, so it opens with
        // whatever text the field shows when it is tapped.
        this.setupAccessCodeEdit();
    }

    public final void saveAccessCode(String value){
        TextView view;

        view=findViewById(R.id.edt_setting_sendfile_ccode);

        RemoteClient.CallHttpInfo callMsg=new RemoteClient.CallHttpInfo();
        // Uri.encode escapes the new code for the query string; an empty value is sent as an empty
        // acode parameter.
        callMsg.URL=Env.getApiBaseUrl()+"account/acode/update/index.php?Token="+ SysConfig.currentUser.token+"&acode="+Uri.encode(value);
        callMsg.Timeout=3;

        RemoteClient.sendP2PMsg("CallHttp",callMsg,true,new BiConsumer() {
            @Override
            public void accept(Object o, Object oJson) {
                RemoteClient.RemoteMsgBack cb=(RemoteClient.RemoteMsgBack)o;
                if(cb.ResultTag!=1){
                    return;
                }

                ReadContext rjons= (ReadContext) cb.ResultData;

                String resp= UtilJson.getString(rjons,"$.Msg");
                DocumentContext resjson= JsonPath.parse(resp);

                String result = UtilJson.getString(resjson, "$.Result");

                if(result.equals("1")){
                    SettingActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // The field shows the new value only after the API confirms with
                            // Result "1".
                            view.setText(value);

                            UtilToast.showDataUpdatedToast();
                        }
                    });
                }

            }
        });

        // Binding again replaces the earlier click listener, since setOnClickListener keeps one
        // listener per view.
        this.setupAccessCodeEdit();
    }

    public final void setupAccessCodeEdit(){
        TextView acodeTitle=findViewById(R.id.edt_setting_sendfile_ccode);

        ImageView btnEdit=findViewById(R.id.btn_setting_sendfile_title_ccode);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field's text is captured when the popup opens and serves as the baseline for
                // detecting a change.
                String initValue=acodeTitle.getText().toString();
                CustomPopup_Input popup =new CustomPopup_Input(SettingActivity.this,"My Contact Code",initValue);

                new XPopup.Builder(SettingActivity.this)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            public void onDismiss(BasePopupView popupView) {
                                // A return value of zero or less from the input popup means
                                // nothing is saved.
                                if(popup.getRetValue()<=0){
                                    return;
                                }

                                String newValue=popup.getInputValue();
                                // Only the new value is trimmed: with "abc" stored, the input "
                                // abc " counts as unchanged and is dropped, while any changed
                                // input is saved untrimmed.
                                if(newValue.trim().equals(initValue)){
                                    return;
                                }
                                // An empty code skips validation and is saved, clearing it; a
                                // non-empty code must pass UtilValid.isValidPassword.
                                if(newValue.length()!=0){
                                    if(UtilValid.isValidPassword(newValue)== false){
                                        UtilToast.showInvalidPasswordToast();
                                        return;
                                    }
                                }

                                SettingActivity.this.saveAccessCode(newValue);
                            }

                            public void beforeShow(BasePopupView popupView) {
                            }
                        })
                        .asCustom(popup)
                        .show();
            }
        });
    }

    /**
     * Stores "1" when the toggle is checked after the click and "0" otherwise, so the stored value
     * follows the state the click leaves behind.
     */
    public final void bindToggle (ToggleButton toggle,String key)
    {
        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (toggle.isChecked())
                {
                    UtilDB.putIcon(key,"1");
                }
                else
                {
                    UtilDB.putIcon(key,"0");
                }
            }
        });
    }

}
