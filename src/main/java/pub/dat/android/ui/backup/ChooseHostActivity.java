/*
 * Shows the saved remote hosts in a single-column list and returns the one the user taps to the
 * caller. Tapping a host name finishes with result code 1 and the host's id under "hostid".
 * Tapping a row's right button, or the add button, opens ShareRemoteHostActivity to edit or create
 * a host, and a result code 1 from there reloads the list. The adapter reads the activity's hosts
 * field directly, so reloadHosts must replace that list and then notify the adapter.
 */
package pub.dat.android.ui.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pub.dat.android.R;
import pub.dat.android.ui.common.ShareRemoteHostActivity;
import pub.dat.android.ui.share.HelperShare;

public class ChooseHostActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public MyAdapter adapter;
    /**
     * Raw list of RemoteHost objects; onBindViewHolder casts each element back.
     */
    public List hosts = new ArrayList<HelperShare.RemoteHost>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_host);
        initViews();
    }

    public final void initViews() {
        getSupportActionBar().hide(); //隐藏标题栏
        recyclerView = findViewById(R.id.recyclerview_host_list);
        adapter = new ChooseHostActivity.MyAdapter();
        recyclerView.setAdapter(adapter);
        // A span count of 1 gives a plain vertical list, one host per row.
        GridLayoutManager glm = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(glm);

        //btn back
        findViewById(R.id.link_back_backup_host_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller only acts on result code 1, so this leaves its chosen host unchanged.
                setResult(RESULT_CANCELED); //back to Backup
                finish();
            }
        });

        //添加host
        findViewById(R.id.btn_add_backup_host_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Adding and editing open the same editor with request code 1; adding passes the
                // id "0" instead of an existing host's id.
                intent.putExtra("hostid", "0");
                intent.setClass(v.getContext(), ShareRemoteHostActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // Called after the adapter is attached, so the notify call in reloadHosts reaches it.
        reloadHosts();
    }

    /*修改*/
    public final void startEditHost(HelperShare.RemoteHost host){
        Intent intent = new Intent();
        intent.putExtra("hostid", host.hostId);
        intent.setClass(this, ShareRemoteHostActivity.class);
        startActivityForResult(intent, 1);
    }

    public final void reloadHosts() {
        // Replaces the whole list rather than editing it; the adapter sees the new list because it
        // reads the field on every call.
        hosts = HelperShare.listRemoteHosts("");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void returnHost(HelperShare.RemoteHost host) {
        //back to Backup page
        Intent intent = new Intent();
        intent.putExtra("hostid", host.hostId);
        // Result code 1 and the "hostid" extra are exactly what BackupFragment.onActivityResult
        // checks for.
        setResult(1, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code 1 from the editor triggers a full reload; the request code is ignored.
        if(resultCode == 1){
            reloadHosts();
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyViewHoder> {
        @Override
        public void onBindViewHolder(@NonNull MyViewHoder hoder, int position) {
            //绑定数据
            HelperShare.RemoteHost host = (HelperShare.RemoteHost)hosts.get(position);
            // Each bind sets fresh listeners that capture this row's host, so a recycled holder
            // never acts on a previously bound host.
            hoder.hostnameView.setText(host.getDisplayUrl());
            hoder.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditHost(host);
                }
            });
            hoder.hostnameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnHost(host);
                }
            });
        }

        @NonNull
        @Override
        public MyViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //创建 view 对象 xml
            View view = android.view.View.inflate(ChooseHostActivity.this, R.layout.item_choose_host, null);
            return new ChooseHostActivity.MyViewHoder(view);
        }

        @Override
        public int getItemCount() {
            // The count comes from the current hosts list, which reloadHosts may have replaced.
            return hosts.size();
        }
    }

    /**
     * Holds the two views of one row, looked up once at creation so binding does not repeat
     * findViewById.
     */
    public class MyViewHoder extends RecyclerView.ViewHolder {
        public ImageView rightButton;
        public TextView hostnameView;

        public MyViewHoder(@NonNull View itemView) {
            //xml 里面的控件
            super(itemView);
            rightButton = itemView.findViewById(R.id.btn_right);
            hostnameView = itemView.findViewById(R.id.text_hostname);
        }
    }
}
