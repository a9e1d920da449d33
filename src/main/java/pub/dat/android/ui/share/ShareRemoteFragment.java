/*
 * Lists saved remote hosts and connects to a chosen one. onCreateView loads the hosts from
 * HelperShare into hostList, then builds a one-column RecyclerView whose adapter reads hostList
 * directly. Tapping a row's text runs connectToHost, and on success opens the file list activity
 * for that host. The row's edit icon and the add button open the host editor, the add button
 * passing host id "0". When an activity started from here returns result code 1, the list is
 * reloaded.
 */
package pub.dat.android.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import pub.dat.android.R;
import pub.dat.android.databinding.FragmentShareRemoteBinding;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.ui.common.ShareRemoteHostActivity;
import pub.dat.android.util.UtilToast;

public class ShareRemoteFragment extends Fragment {

    private FragmentShareRemoteBinding binding;
    String hostFilter = "";
    /**
     * Raw list of HelperShare.RemoteHost. reloadHosts replaces it as a whole, and the adapter
     * reads it on every bind and item count.
     */
    List hostList = new ArrayList();
    boolean isRefreshing = false;
    RecyclerView recyclerView;
    MyAdapter adapter;
    ProgressBar progressBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentShareRemoteBinding.inflate(inflater, container, false);

        View remoteView = binding.getRoot();
        Log.d(ShareRemoteFragment.this.getClass().getName(), "ShareRemoteFragment");
        prepareView(remoteView);
        // refreshOnView runs before initViews, so on first creation adapter is still null and
        // reloadHosts skips the notify. The new adapter then reads the hostList that was already
        // loaded.
        refreshOnView(remoteView);
        initViews(remoteView);
        return remoteView;
    }

    private void prepareView(View remoteView) {
        return;
    }

    private void refreshOnView(View remoteView) {
        reloadHosts();
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.loading_share_remote_connect);
        TextView addBtn = view.findViewById(R.id.text_share_remote_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The add button passes "0" as the host id, while the row edit icon passes the
                // selected host's own id.
                intent.putExtra("hostid", "0");
                intent.setClass(v.getContext(), ShareRemoteHostActivity.class);
                startActivityForResult(intent,1);
            }
        });

        recyclerView = view.findViewById(R.id.recyclerview_host_remote);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(view.getContext(), 1);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Replacing the reference and then notifying is enough, because the adapter reads the hostList
     * field itself on each call.
     */
    private void reloadHosts() {
        hostList = HelperShare.listRemoteHosts("");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the list and shows progress while connecting, and every outcome restores both. The
     * connect and ClientTouch callbacks are moved to the UI thread before any view is touched.
     */
    private void connectToHost(HelperShare.RemoteHost host) {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        RemoteClient.initClientAsync(host.hostName, host.hostTag, host.password, new BiConsumer<String, Throwable>() {
            @Override
            public void accept(String s, Throwable throwable) {
                ShareRemoteFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // initClientAsync reporting "1" leads to the ClientTouch request. Any
                        // other value restores the list, hides progress and shows an error toast.
                        if (s.equals("1")) {
                            RemoteClient.sendWsdcNo("ClientTouch", new RemoteClient.BlankMsg(), true, new BiConsumer() {
                                @Override
                                public void accept(Object t, Object u) {
                                    ShareRemoteFragment.this.getActivity().runOnUiThread(() -> {
                                    RemoteClient.RemoteMsgBack msgBack = (RemoteClient.RemoteMsgBack) t;
                                    // Only ResultTag 1 opens the file list. Either way, progress
                                    // is hidden and the list is shown again afterwards.
                                    if (msgBack.ResultTag == 1) {
                                        Intent intent = new Intent();
                                        intent.putExtra("hostid", host.hostId);
                                        intent.setClass(binding.getRoot().getContext(), ShareRemoteFileListActivity.class);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        UtilToast.showGenericErrorToast();
                                    }
                                    progressBar.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    });
                                }
                            });
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            UtilToast.showGenericErrorToast();
                        }
                    }
                });
            }
        });
    }

    private void openHostEditor(String hostId) {
        Intent intent = new Intent();
        intent.putExtra("hostid", hostId);
        intent.setClass(binding.getRoot().getContext(), ShareRemoteHostActivity.class);
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Every request here uses request code 1, so the branch looks only at resultCode: a result
       // of 1 reloads the hosts, and any other result changes nothing.
       switch (resultCode){
           case 1:
               reloadHosts();
               break;
           default:
               break;
       }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter and the connect callbacks read binding.getRoot(), so they rely on this
        // binding still being set when they run.
        binding = null;
    }

    class MyViewHoder extends RecyclerView.ViewHolder {

        public ImageView editButton;
        public TextView hostInfo;

        public MyViewHoder(@NonNull View itemView) {
            super(itemView);
            editButton = itemView.findViewById(R.id.image_edit_host);
            hostInfo = itemView.findViewById(R.id.text_hostinfo);
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyViewHoder> {

        @NonNull
        @Override
        public MyViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the layout params set on the item layout's root are not
            // applied by a parent here.
            View itemView = View.inflate(binding.getRoot().getContext(), R.layout.item_share_remote_host, null);
            return new MyViewHoder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHoder holder, int position) {
            HelperShare.RemoteHost host = (HelperShare.RemoteHost) hostList.get(position);
            // The alias is wrapped in parentheses only when it is non-empty. For example, alias
            // "home" yields "(home)" followed by a space and the address built from hostName and
            // hostTag, while an empty alias leaves just the leading space.
            String name = (host.aliasName.length() > 0 ? "(" + host.aliasName + ")" : "");
            String format = "%s https://%s.sharehost.example/%s";
            String address = String.format(format, name, host.hostName, host.hostTag);
            holder.hostInfo.setText(address);
            // Listeners are set again on every bind and capture this position's host, so a
            // recycled holder always acts on the host it currently shows.
            holder.editButton.setOnClickListener(v->{
                openHostEditor(host.hostId);
            });
            holder.hostInfo.setOnClickListener(v -> {
                connectToHost(host);
            });
        }

        @Override
        public int getItemCount() {
            return hostList.size();
        }
    }
}
