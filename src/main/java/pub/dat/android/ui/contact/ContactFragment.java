/*
 * Shows the saved contacts and runs a chain of steps that sends photos, videos or files to a
 * chosen contact. Tapping a name first checks the contact's email and access code with an HTTP
 * call relayed by RemoteClient. It then opens a client connection to that contact, confirms the
 * connection with ClientTouch and asks ValidInfo whether the contact can receive. If so,
 * ChooseDataTypeActivity picks a media kind, a chooser picks the items, a popup waits for the
 * contact to accept, and an upload popup sends them. The request codes are 1 for contact info or
 * photos, 2 for videos, 3 for files and 10 for the type chooser. They meet in onActivityResult,
 * which also reloads the list every time.
 */
package pub.dat.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.Toaster;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import pub.dat.android.R;
import pub.dat.android.databinding.FragmentContactBinding;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.ChooseDataTypeActivity;
import pub.dat.android.ui.common.ChooseFileActivity;
import pub.dat.android.ui.common.ChooseMediaActivity;
import pub.dat.android.ui.common.CustomPopup_RemoteFileUpload;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilToast;

public class ContactFragment extends Fragment {

    private FragmentContactBinding binding;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private MyAdapter adapter;
    /**
     * Replaced as a whole by refreshContacts. The adapter reads items by position, so the list is
     * swapped first and notify is called after.
     */
    private List contacts = new ArrayList<HelperContact.ContactPerson>();
    /**
     * Holds the contact whose connection passed ClientTouch; it is set just before
     * checkRemoteValid runs.
     */
    private HelperContact.ContactPerson pendingPerson;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentContactBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        initViews(root);

        Env.DefaultFlagValue="3";
        return root;

    }

    private void initViews(View root){
        View btnAddContact = root.findViewById(R.id.btn_add_contact);
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty uuid_cp opens ContactInfoActivity for a new contact. Its result comes
                // back through onActivityResult, which reloads the list.
                intent.putExtra("uuid_cp", "");
                intent.setClass(binding.getRoot().getContext(), ContactInfoActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        recyclerView = root.findViewById(R.id.recyclerview_contact);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // A span count of 1 lays the grid out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(root.getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        progressBar= root.findViewById(R.id.loading_contact);

        // The adapter is already attached, so the first load is drawn as soon as notify runs.
        refreshContacts();
    }

    private void verifyContact(HelperContact.ContactPerson contactPerson){
        RemoteClient.CallHttpInfo httpInfo = new RemoteClient.CallHttpInfo();
        String email = contactPerson.cpmail;
        String acode = contactPerson.accesscode;
        // Only the email is URL-encoded; the token and access code are appended as they are.
        httpInfo.URL = Env.getApiBaseUrl() + "account/acode/check/index.php?Token=" + SysConfig.currentUser.token + "&email=" + URLEncoder.encode(email) + "&acode=" + acode;
        httpInfo.Timeout = 5;
        // The HTTP check is relayed as a "CallHttp" peer message. A reply whose ResultTag is not 1
        // is dropped without any toast.
        RemoteClient.sendP2PMsg("CallHttp", httpInfo,true, new BiConsumer() {
            @Override
            public void accept(Object o, Object o2) {
                RemoteClient.RemoteMsgBack msgBack= (RemoteClient.RemoteMsgBack) o;
                if(msgBack.ResultTag==1){
                    ReadContext readContext = (ReadContext) msgBack.ResultData;
                    // $.Msg holds JSON text, which is parsed a second time to read Result and
                    // Info. The contact is accepted only when Result is "1" and Info is "true".
                    DocumentContext msg= JsonPath.parse(UtilJson.getString(readContext, "$.Msg"));
                    String result = UtilJson.getString(msg, "$.Result");
                    String info = UtilJson.getString(msg, "$.Info");
                    if (result.equals("1") && info.equals("true")) {
                        //send file
                        sendFile(contactPerson);
                    } else {
                        //error message
                        Toaster.show("Invalid Datpub contact, please check the Email and Access Code.");
                    }
                }
            }
        });
    }

    private void sendFile(HelperContact.ContactPerson contactPerson){
        FragmentActivity activity=getActivity();
        // The spinner covers the list until initClientAsync answers; setLoading(false) runs on
        // both the success and failure paths.
        setLoading(true);
        RemoteClient.initClientAsync(contactPerson.cpmail,"DATPUBSENDFILE","",new BiConsumer<String, Throwable>(){
            @Override
            public void accept(String result, Throwable throwable) {
                // The rest of the step runs through runOnUiThread because it changes views and
                // starts the next remote call.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        // "1" means the client connected. ClientTouch then checks that the remote
                        // side answers before the busy check runs.
                        if(result.equals("1")){
                            RemoteClient.sendWsdcNo("ClientTouch", new RemoteClient.BlankMsg(), true, new BiConsumer() {
                                @Override
                                public void accept(Object o, Object o2) {
                                    RemoteClient.RemoteMsgBack msg = (RemoteClient.RemoteMsgBack) o;
                                    if (msg.ResultTag == 1) {

                                        pendingPerson=contactPerson;
                                        checkRemoteValid();

                                    } else {
                                        UtilToast.showInvalidRemoteHostToast();
                                    }
                                }
                            });
                        }
                        else {
                            UtilToast.showInvalidRemoteHostToast();
                        }
                    }
                });
            }
        });
    }
    private void checkRemoteValid(){
        RemoteClient.sendWsdcNo("ValidInfo",new RemoteClient.BlankMsg(),true, new BiConsumer() {
            @Override
            public void accept(Object o, Object o2) {
                RemoteClient.RemoteMsgBack msg= (RemoteClient.RemoteMsgBack) o;
                if(msg.ResultTag==1){
                    ReadContext readContext= (ReadContext) msg.ResultData;
                    // IsSingleActivity decides whether the contact can take a file now: false
                    // shows the busy toast, and true moves on to choosing data.
                    boolean isCanReceiveFile= UtilJson.getBoolean(readContext,"$.Msg.data.IsSingleActivity");

                    if(!isCanReceiveFile) {
                        UtilToast.showRemoteUserBusyToast();
                    }
                    else {
                        chooseDataTypeForShare();
                    }
                }
                else {
                    UtilToast.showGenericErrorToast();
                }
            }
        });
    }

    private void chooseDataTypeForShare(){
        Intent intent = new Intent();
        intent.putExtra("hostid", "0");
        intent.setClass(getContext(), ChooseDataTypeActivity.class);
        // Request code 10. The chooser's result code, 11, 12 or 13, selects the photo, video or
        // file chooser in onActivityResult.
        startActivityForResult(intent, 10);
    }
    private void showUploadPopupFor(String targets,String localPath,String remotePathRoot,int localShareFlag){
        // localShareFlag is the chooser's request code (1 photo, 2 video, 3 file), and the last
        // argument is always 2 here.
        CustomPopup_RemoteFileUpload customPopupRemoteFileUpload=new CustomPopup_RemoteFileUpload(getContext(),targets,localPath,remotePathRoot,localShareFlag,2);
        new XPopup.Builder(getContext())
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback(){
                    @Override
                    public void beforeShow(BasePopupView popupView) {
                    }
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                    }
                })
                .asCustom(customPopupRemoteFileUpload)
                .show();
    }
    private void showWaitAcceptPopup(String targets,String localPath,int localShareFlag){
        // The popup is built with the selected targets and reports accepted and response once it
        // is dismissed.
        CustomPopup_WaitAccept popup_waitAccept=new CustomPopup_WaitAccept(getContext(),targets);
        new XPopup.Builder(binding.getRoot().getContext())
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback(){
                    @Override
                    public void beforeShow(BasePopupView popupView) {
                    }
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        // The upload popup opens only if the contact accepted. The reply is passed
                        // on as the remote path root.
                        if(popup_waitAccept.accepted){
                            showUploadPopupFor(targets,localPath,popup_waitAccept.response,localShareFlag);
                        }
                    }
                })
                .asCustom(popup_waitAccept)
                .show();
    }

    private void openContactInfo(HelperContact.ContactPerson contactPerson){
        Intent intent=new Intent();
        intent.putExtra("uuid_cp",contactPerson.uuid_cp);
        intent.setClass(binding.getRoot().getContext(), ContactInfoActivity.class);
        startActivityForResult(intent,1);
    }

    private void refreshContacts(){
        // The empty string is passed as the filter to HelperContact.queryContacts, and its result
        // replaces the list.
        contacts = HelperContact.queryContacts("");
        if(adapter!=null) adapter.notifyDataSetChanged();
    }

    public class MyViewHoder extends RecyclerView.ViewHolder{
        public ImageView editButton;
        public TextView nameView;
        public MyViewHoder(View itemView){
            super(itemView);
            editButton = itemView.findViewById(R.id.btn_edit);
            nameView = itemView.findViewById(R.id.text_name);
        }
    }
    public class MyAdapter extends RecyclerView.Adapter<MyViewHoder>{
        @Override
        public void onBindViewHolder(@NonNull MyViewHoder hoder, int position) {
            // Both listeners are set again on each bind, so a recycled holder always acts on the
            // person at its current position.
            HelperContact.ContactPerson person = (HelperContact.ContactPerson) contacts.get(position);
            hoder.nameView.setText(person.getDisplayName());
            hoder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit icon opens the contact's details under request code 1.
                    openContactInfo(person);
                }
            });
            hoder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name starts the send chain at the access code check.
                    verifyContact(person);
                }
            });

        }
        @NonNull
        @Override
        public MyViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(binding.getRoot().getContext(), R.layout.item_contact, null);
            return new MyViewHoder(view);
        }
        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Runs for every returned result, including the choosers, so changes made in
        // ContactInfoActivity appear in the list.
        refreshContacts();

        if(requestCode==10){
            // The result codes of ChooseDataTypeActivity: 11 photo, 12 video, 13 file. Any other
            // code opens nothing.
            switch (resultCode){
                case 11:
                    choosePhotoDelayed();
                    break;
                case 12:
                    chooseVideoDelayed();
                    break;
                case 13:
                    chooseFileDelayed();
                    break;
            }
        }

        // Result code 2 from a chooser carries SelectedList and LocalPathRoot. The request code, 1
        // for photos or 2 for videos, is passed on as localShareFlag.
        if((requestCode==1||requestCode==2)&&resultCode==2) {
            showWaitAcceptPopup(data.getStringExtra("SelectedList"), data.getStringExtra("LocalPathRoot"),requestCode);
        }

        // The same path for the file chooser, which passes localShareFlag 3.
        if(requestCode==3&&resultCode==2) {
            showWaitAcceptPopup(data.getStringExtra("SelectedList"), data.getStringExtra("LocalPathRoot"),requestCode);
        }

    }

    private void chooseFileDelayed(){
        Context context=getContext();
        // The context is captured before the 500 ms delay, and only then is the chooser opened.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChooseFileActivity.allowMultiSelect=false;
                Intent intent = new Intent();
                intent.putExtra("iFetchFileType",3);
                intent.putExtra("isAllowMulitSelect",true);
                intent.setClass(context, ChooseFileActivity.class);
                // Request code 3 sends the picked files to the file branch of onActivityResult.
                startActivityForResult(intent, 3);
            }
        }, 500);
    }

    private void choosePhotoDelayed(){
        Context context=getContext();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("mediaType", "photo");
                intent.setClass(context, ChooseMediaActivity.class);
                // Request code 1 is shared with ContactInfoActivity, so a photo selection is
                // handled by the same result branch.
                startActivityForResult(intent, 1);
            }
        }, 500);
    }
    private void chooseVideoDelayed(){
        Context context=getContext();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("mediaType", "video");
                intent.setClass(context, ChooseMediaActivity.class);
                startActivityForResult(intent, 2);
            }
        }, 500);
    }

    /**
     * Can be called from callback code; the swap between list and spinner is posted to the UI
     * thread.
     */
    private void setLoading(boolean isLoading){
        FragmentActivity activity=getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isLoading) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                else {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding lives only while the view exists, between onCreateView and this point.
        binding = null;
    }

}
