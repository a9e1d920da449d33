/*
 * Lists the files of a folder shared by a remote host, page by page, and lets the user open,
 * download and upload them when the share's flags allow it. onCreate resolves the host from the
 * "hostid" extra, then loadShareInfo fetches the share root and permissions, starts a
 * once-a-second host check and calls openDirectory, which probes the entry count and then hands
 * off to loadFileListPage for page 1. Responses arrive in callbacks and reach the views through
 * runOnUiThread; MyAdapter renders fileItems and queues thumbnail tasks that a 100 ms timer sends
 * one at a time. Tapping a media file fetches an HTTP access prefix and fills the static playlist
 * of a player or slider activity, and closeActivity cancels both timers before finishing.
 */
package pub.dat.android.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.hjq.toast.Toaster;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.NotProguard;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.ui.common.AudioPlayerActivity;
import pub.dat.android.ui.common.ChooseDataTypeActivity;
import pub.dat.android.ui.common.ChooseFileActivity;
import pub.dat.android.ui.common.ChooseMediaActivity;
import pub.dat.android.ui.common.CustomPopup_Confirm;
import pub.dat.android.ui.common.CustomPopup_RemoteFileDownload;
import pub.dat.android.ui.common.CustomPopup_RemoteFileUpload;
import pub.dat.android.ui.common.FileItem;
import pub.dat.android.ui.common.ImageSliderActivity;
import pub.dat.android.ui.common.VideoPlayerActivity;
import pub.dat.android.util.SDKService;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilMedia;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilToast;

/**
 * Both the back key and the back link go through showExitConfirm, and in this class finish is only
 * called from closeActivity.
 */
public class ShareRemoteFileListActivity extends AppCompatActivity {
    public String tag = "ShareRemoteFileListActivity";
    /**
     * Root folder of the share, read from getShareInfo; loadFileListPage adds no ".." row when
     * currentDir equals it, so the list offers no parent row at the share root.
     */
    public String sharePath = "";
    /**
     * Folder being shown; openDirectory sets it before its request, and it is the folder that page
     * requests, uploads and downloads work on.
     */
    public String currentDir = "";
    public String rootPath = "/";// 根目录
    /**
     * Permission flags from getShareInfo, each set only when its field equals 1; until that answer
     * arrives all three stay false and the buttons stay inactive.
     */
    public boolean fileDelAllowed = false;
    public boolean uploadAllowed = false;
    public boolean downloadAllowed = false;
    public HelperShare.RemoteHost remoteHost;

    // 文件列表变量
    public RecyclerView fileListView;
    public MyAdapter adapter;
    /**
     * Rows of the current page in display order; replaced as a whole on the UI thread after each
     * successful page load, while the checkbox listener only flips an item's isChecked.
     */
    public ArrayList<FileItem> fileItems = new ArrayList<>();
    /**
     * Checked rows, rebuilt by updateSelectedState and handed to the download popup.
     */
    public ArrayList<FileItem> selectedItems = new ArrayList<>();
    public ProgressBar loadingBar;
    /**
     * totalCount comes from the count probe in openDirectory; pageCount is totalCount divided by
     * pageSize rounded up, and currentPage changes only when a page's response succeeds.
     */
    public int totalCount = 0;
    public String pageInfo = "";
    public int pageCount = 1;
    public int currentPage = 1;
    /**
     * Used both to compute pageCount and as iPageSize of each page request, replacing the request
     * default of 50.
     */
    public int pageSize = 100;
    /**
     * Labels for the page bar built by buildPageLinks: page numbers as strings plus "..." for
     * gaps.
     */
    public ArrayList<String> pageLinks = new ArrayList<>();
    public boolean isPaged = false;

    // 操作变量
    public TextView uploadButton;
    public TextView downloadButton;
    public TextView refreshButton;
    public TextView titleView;

    /**
     * Pending thumbnail requests in bind order; the head stays in the list while its request is in
     * flight and onThumbLoaded removes it.
     */
    public ArrayList<ThumbTask> thumbTasks = new ArrayList<>();
    /**
     * True while one buildIcon2 request is outstanding, so the 100 ms timer sends only one at a
     * time.
     */
    public boolean isThumbLoading = false;
    public Timer thumbTimer;
    /**
     * lastHostData keeps the first CheckHost answer as a baseline; isHostChecking skips a tick
     * while the previous check is still waiting for its answer.
     */
    public Timer hostCheckTimer;
    public String lastHostData = "";
    public boolean isHostChecking = false;

    /**
     * Read from the "hostid" intent extra and used to look up remoteHost.
     */
    public String hostId;
    public ExecutorService executor;

    /**
     * Builds the page bar labels from pageCount and currentPage. Up to 9 pages lists every number;
     * beyond that it keeps the first and last page and up to two neighbours on each side of the
     * current one, and marks a gap with "...", or with the page itself when the gap is exactly one
     * page. With 20 pages: page 10 gives 1 ... 8 9 10 11 12 ... 20, page 5 gives 1 2 3 4 5 6 7 ...
     * 20, page 1 gives 1 2 3 ... 20.
     */
    public final void buildPageLinks() {
        // isPaged drives updatePageLinkBar: with one page or none the bar stays empty and the list
        // moves up.
        isPaged = pageCount > 1;
        ArrayList<String> links = new ArrayList<>();
        if (pageCount <=1) {
            pageLinks =links;
            return;
        }

        if (pageCount<=9) {
            for (int i=1;i<=pageCount;i++) {
                links.add(String.valueOf(i));
            }
            pageLinks=links;
            return;
        }

        // The first page is always present; every check below tests against 1 and pageCount so
        // neither end is added twice.
        links.add("1");
        int x = currentPage-3;
        // x equal to 2 means exactly one hidden page, which is cheaper to show as "2" than as
        // "...".
        if (x==2) {
            links.add("2");
        } else if (x>1) {
            links.add("...");
        }
        x = currentPage-2;
        if (x>1) {
            links.add(String.valueOf(x));
        }
        x = currentPage-1;
        if (x>1) {
            links.add(String.valueOf(x));
        }
        // The current page is added here only when it is neither end, since both ends are added
        // separately.
        if (currentPage>1 && currentPage<pageCount) {
            links.add(String.valueOf(currentPage));
        }
        x = currentPage+1;
        if ((x)<pageCount) {
            links.add(String.valueOf(x));
        }
        x = currentPage+2;
        if ((x)<pageCount) {
            links.add(String.valueOf(x));
        }
        x = currentPage+3;
        // x equal to pageCount-1 means one hidden page before the last, shown as its number
        // instead of "...".
        if (x==pageCount-1) {
            links.add(String.valueOf(x));
        } else if (x<pageCount) {
            links.add("...");
        }
        links.add(String.valueOf(pageCount));


        {
            pageLinks=links;
        }
    }

    /**
     * Holds the four views of one row of item_share_remote_file_list; queued ThumbTasks keep a
     * reference to it so the icon can be set later.
     */
    public class MyViewHoder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView extInfoView;
        public ImageView iconView;
        public CheckBox checkBox;

        public MyViewHoder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon_file_item);
            nameView = view.findViewById(R.id.text_file_item);
            extInfoView = view.findViewById(R.id.text_file_item_extinfo);
            checkBox = view.findViewById(R.id.chk_file_item);
        }

    }

    /**
     * Renders fileItems. getItemViewType returns the position, so each row has its own view type
     * and RecyclerView only rebinds a holder to the same position.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHoder> {

        @Override
        public int getItemViewType(int pos) {
            return pos;
        }

        @NonNull
        @Override
        public MyViewHoder onCreateViewHolder(@NonNull ViewGroup viewGroup, int pos) {
            View cell = View.inflate(ShareRemoteFileListActivity.this, R.layout.item_share_remote_file_list, null);
            return new MyViewHoder(cell);

        }

        @Override
        public void onBindViewHolder(MyViewHoder holder, int pos) {
            // Listeners are created on each bind and close over this fileItem, so a click acts on
            // the item bound at that moment.
            FileItem fileItem = fileItems.get(pos);
            holder.nameView.setText(fileItem.name);
            holder.extInfoView.setText(fileItem.extendInfo);
            holder.checkBox.setChecked(fileItem.isChecked);
            // The click toggles the model flag and then sets the view from it, so the checkbox and
            // isChecked agree after any rebind.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileItem.isChecked = !fileItem.isChecked;
                    holder.checkBox.setChecked(fileItem.isChecked);
                    updateSelectedState();
                }
            });
            if (fileItem.isDir) {
                holder.iconView.setImageResource(R.drawable.folder);
            } else {
                holder.iconView.setImageResource(R.drawable.file);
            }
            // Opens by type: a folder navigates in place, an image up to 20971520 bytes
            // (1024*1024*20, the limit showImageSlider also applies) opens the slider, a video or
            // MP3 opens its player; other files are ignored.
            View.OnClickListener openItemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileItem.isDir) {
                        openDirectory(fileItem.fullPath);
                    } else if (UtilFile.isImage(fileItem.fullPath) && fileItem.size <= 20971520) {
                        openFileWithHttp(1, fileItem.fullPath);
                    } else if (UtilFile.isVideo(fileItem.fullPath)) {
                        openFileWithHttp(2, fileItem.fullPath);
                    } else if (UtilFile.isMp3(fileItem.fullPath)) {
                        openFileWithHttp(3, fileItem.fullPath);
                    }
                }
            };

            holder.nameView.setOnClickListener(openItemClick);
            holder.iconView.setOnClickListener(openItemClick);
            holder.extInfoView.setOnClickListener(openItemClick);

            // 加载缩略图
            if (UtilFile.isImage(fileItem.fullPath) || UtilFile.isVideo(fileItem.fullPath)) {
                // The cache path is derived from the host's display URL, the file path and its
                // size; a readable bitmap there is shown at once, otherwise a remote request is
                // queued and onThumbLoaded writes the file for next time.
                String pathCache = HelperShare.getThumbnailPath(remoteHost.getDisplayUrl(), fileItem.fullPath, fileItem.size);
                // 尝试加载缓存的缩略图
                Bitmap bmp = null;
                if (UtilFile.isRegularFile(pathCache)) {
                    bmp = UtilMedia.loadBitmap(pathCache);
                }
                if (bmp != null) {
                    holder.iconView.setImageBitmap(bmp);
                } else {
                    queueThumbTask(holder, fileItem, pos, pathCache); // 排队加载远程缩略图
                }
            }
        }

        @Override
        public int getItemCount() {
            return fileItems.size();
        }
    }

    // 更新传输按钮状态
    public final void updateSelectedState() {
        // Rebuilt from the isChecked flags on every toggle, so selectedItems always matches the
        // visible checkboxes. The download button turns gray when nothing is checked or the share
        // allows no download.
        selectedItems = new ArrayList<>();
        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).isChecked) {
                selectedItems.add(fileItems.get(i));
            }
        }
        if (selectedItems.size() == 0 || !downloadAllowed) {
            downloadButton.setTextColor(getResources().getColor(R.color.gray));
        } else {
            downloadButton.setTextColor(getResources().getColor(R.color.accentColor));
        }
    }

    public final void openDownloadPopup() {
        // Hands the popup the checked files' paths joined with "|" and currentDir;
        // updateActionButtons only opens it when at least one row is checked.
        CustomPopup_RemoteFileDownload downloadPopup = new CustomPopup_RemoteFileDownload(ShareRemoteFileListActivity.this, UtilFile.joinPaths(selectedItems, "|"), currentDir, false);
        new XPopup.Builder(Env.AppContext)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void beforeShow(BasePopupView popupView) {

                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (downloadPopup.finished) {

                        }
                    }
                })
                .asCustom(downloadPopup)
                .show();
    }

    public final void reloadCurrentDir() {
        // Goes back through the count probe, so paging restarts at page 1 and pending thumbnails
        // are dropped.
        openDirectory(currentDir);
    }

    public final void openUploadChooser() {
        // Request code 10 brings back a data type choice; onActivityResult maps results 11, 12 and
        // 13 to the photo, video and file pickers.
        Intent intent = new Intent();
        intent.putExtra("hostid", "0");
        intent.setClass(ShareRemoteFileListActivity.this, ChooseDataTypeActivity.class);
        startActivityForResult(intent, 10);
    }

    public final void showExitConfirm() {
        // The popup's confirmed flag is read on dismiss; only then does closeActivity stop both
        // timers and finish.
        CustomPopup_Confirm confirmPopup = new CustomPopup_Confirm(ShareRemoteFileListActivity.this, getString(R.string.exit_remote_sharing));
        new XPopup.Builder(Env.AppContext)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (confirmPopup.confirmed) {
                            closeActivity();
                        }
                    }
                })
                .asCustom(confirmPopup)
                .show();
    }

    public final void showUploadPopup(String jsonItems, String localPathRoot, int resultCode) {
        // resultCode here receives the picker's request code (1 photo, 2 video, 3 file), and
        // currentDir is the upload target.
        CustomPopup_RemoteFileUpload uploadPopup = new CustomPopup_RemoteFileUpload(ShareRemoteFileListActivity.this, jsonItems, localPathRoot, currentDir, resultCode, 1);
        new XPopup.Builder(ShareRemoteFileListActivity.this)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void beforeShow(BasePopupView popupView) {

                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        // Reloads after every dismissal, completed or not, so newly uploaded files
                        // appear in the list.
                        reloadCurrentDir();
                    }
                })
                .asCustom(uploadPopup)
                .show();
    }


    public final void loadRemoteHost() {
        // Must run before initViews, because loadShareInfo reads remoteHost's tag and password.
        hostId = getIntent().getStringExtra("hostid"); // 远程hostid
        remoteHost = HelperShare.getRemoteHost(hostId);
    }


    public final void openFilePicker() {
        // The chooser is started 500 ms after the call through a Handler; its result comes back
        // under request code 3.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("iFetchFileType", 3);
                intent.putExtra("isAllowMulitSelect", true);
                // isShareMode is a static flag, so it is set on each launch rather than passed in
                // the intent.
                ChooseFileActivity.isShareMode = false;
                intent.setClass(ShareRemoteFileListActivity.this, ChooseFileActivity.class);
                ShareRemoteFileListActivity.this.startActivityForResult(intent, 3);
            }
        }, 500);
    }

    public final void updateActionButtons() {
        // Called from the getShareInfo response handler, so the view changes are posted to the UI
        // thread. A denied action only grays its button and gets no listener, so taps on it do
        // nothing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 下载按钮控制
                if (!downloadAllowed) {
                    downloadButton.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    View.OnClickListener downloadButtonClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Download needs at least one checked row; the color set by
                            // updateSelectedState is only a hint.
                            if (selectedItems.size() > 0) {
                                openDownloadPopup();
                            }
                        }
                    };
                    downloadButton.setOnClickListener(downloadButtonClick);
                }
                // 上传按钮控制
                if (!uploadAllowed) {
                    uploadButton.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    View.OnClickListener uploadButtonClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUploadChooser();
                        }
                    };
                    uploadButton.setOnClickListener(uploadButtonClick);
                }
                // 刷新按钮控制
                View.OnClickListener refreshButtonClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadCurrentDir();
                    }
                };
                refreshButton.setOnClickListener(refreshButtonClick);
            }
        });

    }

    /**
     * Same delayed launch as openFilePicker; request code 1 marks photos and openVideoPicker uses
     * 2 for videos.
     */
    public final void openPhotoPicker() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("mediaType", "photo");
                intent.setClass(ShareRemoteFileListActivity.this, ChooseMediaActivity.class);
                ShareRemoteFileListActivity.this.startActivityForResult(intent, 1);
            }
        }, 500);
    }

    /**
     * Created in onCreate with a single worker thread.
     */
    public final void createThreadPool() {
        //创建单个线程池
        executor = Executors.newFixedThreadPool(1);
    }


    public final void openVideoPicker() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("mediaType", "video");
                intent.setClass(ShareRemoteFileListActivity.this, ChooseMediaActivity.class);
                ShareRemoteFileListActivity.this.startActivityForResult(intent, 2);
            }
        }, 500);
    }



    public final void initViews() {
        getSupportActionBar().hide();
        loadingBar = findViewById(R.id.loading_share_remote_file_list);
        fileListView = findViewById(R.id.recyclerview_host_remote_file_list);
        adapter = new MyAdapter();
        fileListView.setAdapter(adapter);
        // A grid with one column lays the rows out as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        fileListView.setLayoutManager(gridLayoutManager);
        // Starts the share info request, whose success handler opens the share root.
        loadShareInfo();
        uploadButton = findViewById(R.id.text_share_remote_host_file_list_upload);
        downloadButton = findViewById(R.id.text_share_remote_host_file_list_download);
        refreshButton = findViewById(R.id.text_share_remote_host_file_list_refresh);
        titleView = findViewById(R.id.text_title_share_remote_host);
        // 关闭Activity按钮监听
        View viewClose = findViewById(R.id.link_back_share_remote_host_filelist);
        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirm();
            }
        });
    }

    /**
     * The back key asks for confirmation instead of finishing, so leaving goes through
     * closeActivity.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
        showExitConfirm();
    }


    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public final void closeActivity() {
        // Posted to the UI thread so response handlers and timer tasks can call it directly; the
        // timers are cancelled before finish so their tasks stop sending CheckHost and buildIcon2
        // requests.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (thumbTimer != null) {
                    thumbTimer.cancel();
                }
                if (hostCheckTimer != null) {
                    hostCheckTimer.cancel();
                }
                ShareRemoteFileListActivity.this.finish();
            }
        });

    }

    public final void loadShareInfo() {
        // The share is identified by the host's tag and password; the response's first data entry
        // gives the root path and the three permission flags.
        HelperShare.GetShareInfoJson json = new HelperShare.GetShareInfoJson();
        json.tag = remoteHost.hostTag;
        json.pass = remoteHost.password;
        showLoading(true);
        RemoteClient.sendWsdcNo("getShareInfo", json, true, new BiConsumer() {
            @Override
            public void accept(Object o, Object o2) {
                RemoteClient.RemoteMsgBack msgBack = (RemoteClient.RemoteMsgBack) o;
                if (msgBack.ResultTag == 1) {
                    ReadContext ctx = (ReadContext) (msgBack.ResultData);
                    sharePath = UtilJson.getString(ctx, "$.Msg.data[0].path");
                    fileDelAllowed = UtilJson.getInt(ctx, "$.Msg.data[0].isfiledel") == 1;
                    downloadAllowed = UtilJson.getInt(ctx, "$.Msg.data[0].isdownload") == 1;
                    uploadAllowed = UtilJson.getInt(ctx, "$.Msg.data[0].isupload") == 1;
                    // With no path there is nothing to open, so the screen closes just as on a
                    // failed request.
                    if (sharePath.equals("")) {
                        UtilToast.showInvalidRemoteHostToast();
                        showLoading(false);
                        closeActivity();
                    } else {
                        // Buttons get their listeners first, host monitoring starts, then the root
                        // folder loads.
                        updateActionButtons();
                        startHostCheckTimer();
                        openDirectory(sharePath);
                    }
                } else {
                    UtilToast.showInvalidRemoteHostToast();
                    showLoading(false);
                    closeActivity();
                }
            }
        });
    }

    /**
     * Loads one page of currentDir: iProbeCount 0 with iPageIndex and iPageSize asks for entries,
     * unlike the count probe in openDirectory.
     */
    public final void loadFileListPage(final int page) {
        showLoading(true);
        GetShareFileListJson json = new GetShareFileListJson();
        json.dir = currentDir;
        json.iProbeCount = 0;
        json.iPageIndex = page;
        json.iPageSize = pageSize;
        RemoteClient.sendWsdcNo("getFileList", json, true, new BiConsumer() {
            @Override
            public void accept(Object o, Object o2) {
                RemoteClient.RemoteMsgBack msgBack = (RemoteClient.RemoteMsgBack) o;
                if (msgBack.ResultTag == 1) {
                    // The list is replaced only after a successful response, on the UI thread that
                    // draws it. A failed response closes the activity instead.
                    ArrayList<FileItem> items = new ArrayList<>();
                    // currentPage changes before the bar is rebuilt so the loaded page shows as
                    // current and is not clickable.
                    currentPage = page;
                    buildPageLinks();
                    updatePageLinkBar();
                    // The ".." row points to the parent path and is marked as a folder, so tapping
                    // it goes through openDirectory; it gets size -2 and iPreview 0 instead of
                    // server values.
                    if (!currentDir.equals(sharePath) && !currentDir.equals("")) {
                        FileItem parentItem = new FileItem();
                        parentItem.name = "..";
                        parentItem.extendInfo = getString(R.string.go_to_parent_folder);
                        parentItem.fullPath = UtilString.getParentPath(currentDir);
                        parentItem.isDir = true;
                        parentItem.iPreview = 0;
                        parentItem.size = -2;
                        items.add(parentItem);
                    }

                    ReadContext ctx = (ReadContext) (msgBack.ResultData);
                    String str = ctx.jsonString();
                    Log.i(tag, str);
                    // The deep scan collects these four fields from each object under $.Msg.data,
                    // one map per entry.
                    List<Map<String, Object>> data = ctx.read("$.Msg.data..['name','size','fullPath','isDir']");
                    for (Map<String, Object> m : data) {
                        System.out.println(m.get("name"));
                        System.out.println(m.get("fullPath"));
                        FileItem item = new FileItem();
                        item.name = m.get("name").toString();
                        item.size = Long.parseLong(m.get("size").toString());
                        item.fullPath = m.get("fullPath").toString();
                        // Compared as text, so both a JSON boolean true and the string "true"
                        // count as a folder.
                        item.isDir = m.get("isDir").toString().equals("true");
                        item.iPreview = 1;
                        // The extension is kept lower-case for matching and shown upper-case,
                        // followed by " | " and the formatted size.
                        item.ext = UtilString.getFileExtension(item.name).toLowerCase();
                        // Folders show a label instead of an extension and file size.
                        if (item.isDir) {
                            item.extendInfo = getString(R.string.folder);
                        } else {
                            item.extendInfo = item.ext.toUpperCase() + " | " + UtilString.formatFileSize(item.size);
                        }
                        items.add(item);
                    }
                    // Posted before showLoading(false), whose UI-thread runnable calls
                    // notifyDataSetChanged, so the adapter redraws with the new list.
                    runOnUiThread(() -> fileItems = items);
                    showLoading(false);
                } else {
                    UtilToast.showInvalidRemoteHostToast();
                    showLoading(false);
                    closeActivity();
                }
            }
        });
    }

    /**
     * Opening a folder takes two requests: this probe (iProbeCount 1) returns the entry count at
     * $.Msg.index, and its handler then loads page 1. The thumbnail queue is reset first so tasks
     * for the old folder's rows are dropped.
     */
    public final void openDirectory(String dir) {
        showLoading(true);
        pageInfo = "";
        // Set before the request, so updateTitle and loadFileListPage read the new folder.
        currentDir = dir;
        isPaged = false;
        startThumbTimer();
        GetShareFileListJson json = new GetShareFileListJson();
        json.dir = dir;
        json.iProbeCount = 1;
        RemoteClient.sendWsdcNo("getFileList", json, true, new BiConsumer() {
            @Override
            public void accept(Object o, Object o2) {
                RemoteClient.RemoteMsgBack msgBack = (RemoteClient.RemoteMsgBack) o;
                if (msgBack.ResultTag == 1) {
                    updateTitle();
                    ReadContext ctx = (ReadContext) (msgBack.ResultData);
                    totalCount = UtilJson.getInt(ctx, "$.Msg.index");
                    pageInfo = "(" + String.valueOf(totalCount) + ")";
                    // Integer division already truncates, so the check below rounds up: 250
                    // entries give 250/100 = 2, then 2*100 < 250 makes 3 pages; 0 entries give 0
                    // pages and no page bar.
                    pageCount = (int) Math.ceil(totalCount / pageSize);
                    if (pageCount * pageSize < totalCount) {
                        pageCount++;
                    }
                    loadFileListPage(1);
                } else {
                    UtilToast.showInvalidRemoteHostToast();
                    showLoading(false);
                    closeActivity();
                }
            }
        });
    }

    /**
     * Every second after a one-second delay, sends CheckHost with the host's tag. The first answer
     * becomes the baseline; any later answer that differs cancels the timer, shows a toast and
     * closes the screen. A failed request changes nothing and the next tick tries again.
     */
    public final void startHostCheckTimer() {
        hostCheckTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Skips the tick while the previous check has no answer yet, so a slow answer does
                // not pile up requests.
                if (isHostChecking) {
                    return;
                }
                isHostChecking = true;
                RemoteClient.CheckHostMsg checkHostMsg = new RemoteClient.CheckHostMsg();
                checkHostMsg.tag = remoteHost.hostTag;
                RemoteClient.sendWsdcNo("CheckHost", checkHostMsg, true, new BiConsumer() {
                    @Override
                    public void accept(Object o, Object o2) {
                        RemoteClient.RemoteMsgBack remoteMsgBack = (RemoteClient.RemoteMsgBack) o;
                        if (remoteMsgBack.ResultTag == 1) {
                            ReadContext ctx = (ReadContext) remoteMsgBack.ResultData;
                            String data = UtilJson.getString(ctx, "$.Msg.data");
                            Log.e(tag, data);
                            if (lastHostData.equals("")) {
                                lastHostData = data;
                            } else {
                                if (!lastHostData.equals(data)) {
                                    hostCheckTimer.cancel();
                                    Toaster.show("Remote host is not available. ");
                                    closeActivity();
                                }
                            }
                            isHostChecking = false;
                        } else {
                            isHostChecking = false;
                        }
                    }
                });
            }
        };
        hostCheckTimer.schedule(task, 1000, 1000);
    }


    /**
     * Two stages: request 10 returns the chosen data type as resultCode 11, 12 or 13 and opens the
     * matching picker; requests 1, 2 and 3 come from those pickers, and resultCode 2 carries the
     * SelectedList and LocalPathRoot extras for the upload popup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            switch (resultCode) {
                case 11:// 图片
                    openPhotoPicker();
                    break;
                case 12:// 视频
                    openVideoPicker();
                    break;
                case 13:// 文件
                    openFilePicker();
                    break;
            }
        }
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == 2) {
                String paths = data.getStringExtra("SelectedList");
                String pathRoot = data.getStringExtra("LocalPathRoot");
                showUploadPopup(paths, pathRoot, requestCode);
            }
        }
        if (requestCode == 3) {
            if (resultCode == 2) {
                String paths = data.getStringExtra("SelectedList");
                String pathRoot = data.getStringExtra("LocalPathRoot");
                showUploadPopup(paths, pathRoot, requestCode);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_remote_file_list);
        createThreadPool();
        // initViews starts loadShareInfo, which reads remoteHost, so the host is loaded first.
        loadRemoteHost();
        initViews();
        Env.DefaultFlagValue = "12";
    }

    // 显示或隐藏进度条
    public final void showLoading(boolean show) {
        // Hides the list with INVISIBLE rather than GONE, so its space stays during loading; every
        // call also refreshes the adapter, which is how a new fileItems list gets drawn.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    loadingBar.setVisibility(View.VISIBLE);
                    fileListView.setVisibility(View.INVISIBLE);
                } else {
                    loadingBar.setVisibility(View.INVISIBLE);
                    fileListView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    // 播放 MP3 列表
    public final void playAudioList(String port, String startPath) {
        // Builds a playlist from every MP3 on the current page, each URL being prefix + "r." +
        // lower-case extension + "?q=" + encrypted path. The list is rotated to start at the
        // tapped file: MP3s a, b, c, d with c tapped give c, d, a, b, and currentIndex 0 plays c
        // first. If the path is not found, playback starts at the first MP3.
        ArrayList<UtilMedia.VideoItem> audioItemList = new ArrayList<>();
        int currentAudioIndex = 0;
        for (int i = 0; i < fileItems.size(); i++) {
            String fullPath = fileItems.get(i).fullPath;
            if (UtilFile.isMp3(fullPath)) {
                String enc = SDKService.encrypt(fullPath);
                String audioUrl = String.format("%sr.%s?q=%s", port, UtilString.getFileExtension(fullPath).toLowerCase(), enc);
                UtilMedia.VideoItem v = new UtilMedia.VideoItem();
                v.url = audioUrl;
                v.localPath = null;
                audioItemList.add(v);
                if (fullPath.equals(startPath)) {
                    currentAudioIndex = audioItemList.size() - 1;
                }
            }
        }
        // 播放列表
        {
            // The player's playlist is static and shared, so it is cleared before filling.
            AudioPlayerActivity.playlist.clear();
            for (int i = currentAudioIndex; i < audioItemList.size(); i++) {
                AudioPlayerActivity.playlist.add(audioItemList.get(i));
            }
            for (int i = 0; i < currentAudioIndex; i++) {
                AudioPlayerActivity.playlist.add(audioItemList.get(i));
            }
            AudioPlayerActivity.currentIndex = 0;
        }
        // startActivity is posted to the UI thread because this runs from the GetHttpAccessRoot
        // response handler.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClass(ShareRemoteFileListActivity.this, AudioPlayerActivity.class);
                startActivity(i);
            }
        });
    }

    // 显示照片列表
    public final void showImageSlider(String port, String startPath) {
        // Same rotation as playAudioList, limited to images of at most 20 MiB so the slider holds
        // the same files a tap can open; no start index is set, so the tapped image is simply
        // first.
        ArrayList<SlideModel> imageList = new ArrayList<>();
        int currentImageIndex = 0;
        for (int i = 0; i < fileItems.size(); i++) {
            String fullPath = fileItems.get(i).fullPath;
            // 看图模式下的图像大小限制
            if (UtilFile.isImage(fullPath) && fileItems.get(i).size <= 1024 * 1024 * 20) {
                String enc = SDKService.encrypt(fullPath);
                String imgUrl = String.format("%sr.%s?q=%s", port, UtilString.getFileExtension(fullPath).toLowerCase(), enc);
                imageList.add(new SlideModel(imgUrl, UtilString.getFileName(fullPath), ScaleTypes.CENTER_INSIDE));
                if (fullPath.equals(startPath)) {
                    currentImageIndex = imageList.size() - 1;
                }
            }
        }
        // 播放列表
        {
            ImageSliderActivity.imageList.clear();
            for (int i = currentImageIndex; i < imageList.size(); i++) {
                ImageSliderActivity.imageList.add(imageList.get(i));
            }
            for (int i = 0; i < currentImageIndex; i++) {
                ImageSliderActivity.imageList.add(imageList.get(i));
            }
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClass(ShareRemoteFileListActivity.this, ImageSliderActivity.class);
                startActivity(i);
            }
        });
    }

    // 打开文件
    public final void openFileWithHttp(final int fileType, final String path) {
        // Fetches the HTTP access root over P2P with IsLan 1 and IsPorter 0, and uses $.Msg as the
        // URL prefix for the whole page's playlist; fileType 1 is images, 2 video, 3 MP3. A failed
        // request or empty prefix only hides the spinner.
        Log.e(tag, path);
        RemoteClient.GetHttpAccessRootInfo info = new RemoteClient.GetHttpAccessRootInfo();
        info.IsLan = 1;
        info.IsPorter = 0;
        showLoading(true);
        RemoteClient.sendP2PMsg("GetHttpAccessRoot", info, true, new BiConsumer() {
            @Override
            public void accept(Object o, Object o2) {
                RemoteClient.RemoteMsgBack msgBack = (RemoteClient.RemoteMsgBack) o;
                showLoading(false);
                if (msgBack.ResultTag == 1) {
                    ReadContext ctx = (ReadContext) (msgBack.ResultData);
                    String port = UtilJson.getString(ctx, "$.Msg");
                    if (port.length() > 0) {
                        if (fileType == 1) {
                            showImageSlider(port, path);
                        } else if (fileType == 2) {
                            playVideoList(port, path);
                        } else if (fileType == 3) {
                            playAudioList(port, path);
                        }
                    }
                }
            }
        });
    }

    // 播放视频列表
    public final void playVideoList(String port, String startPath) {
        // Same as playAudioList but for videos, with no size limit.
        ArrayList<UtilMedia.VideoItem> videoItemList = new ArrayList<>();
        int currentVideoIndex = 0;
        for (int i = 0; i < fileItems.size(); i++) {
            String fullPath = fileItems.get(i).fullPath;
            if (UtilFile.isVideo(fullPath)) {
                String enc = SDKService.encrypt(fullPath);
                String videoUrl = String.format("%sr.%s?q=%s", port, UtilString.getFileExtension(fullPath).toLowerCase(), enc);
                UtilMedia.VideoItem v = new UtilMedia.VideoItem();
                v.url = videoUrl;
                v.localPath = null;
                videoItemList.add(v);
                if (fullPath.equals(startPath)) {
                    currentVideoIndex = videoItemList.size() - 1;
                }
            }
        }
        // 播放列表
        {
            VideoPlayerActivity.playlist.clear();
            for (int i = currentVideoIndex; i < videoItemList.size(); i++) {
                VideoPlayerActivity.playlist.add(videoItemList.get(i));
            }
            for (int i = 0; i < currentVideoIndex; i++) {
                VideoPlayerActivity.playlist.add(videoItemList.get(i));
            }
            VideoPlayerActivity.currentIndex = 0;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClass(ShareRemoteFileListActivity.this, VideoPlayerActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Rebuilds the page bar from pageLinks on the UI thread. With paging the list's top margin
     * becomes 80 dp to leave room for the bar, without it 40 dp; the pixel sizes are computed
     * before posting.
     */
    public final void updatePageLinkBar() {
        final int topMargin = dpToPx(this, 80.0f);
        final int topMarginNoPage = dpToPx(this, 40.0f);
        final int padding = dpToPx(this, 10);
        LinearLayout linkBar = findViewById(R.id.page_link_remote_host_file_list_top);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                linkBar.removeAllViews();
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fileListView.getLayoutParams();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(padding, padding, padding, 0);
                if (isPaged) {
                    layoutParams.topMargin = topMargin;
                    for (int i = 0; i < pageLinks.size(); i++) {
                        String pageNo = pageLinks.get(i);
                        TextView t = new TextView(ShareRemoteFileListActivity.this);
                        t.setText(pageNo);
                        t.setLayoutParams(params);
                        // Only real page numbers other than the current one get bold accent text
                        // and a click listener; "..." and the current page stay plain and inert.
                        if (!pageNo.equals("...") && !pageNo.equals(String.valueOf(currentPage))) {
                            t.setTextColor(getColor(R.color.accentColor));
                            t.setTypeface(null, Typeface.BOLD); // 设置为粗体
                            t.invalidate();

                            t.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // the previous page's thumbnail tasks belong to rows that now show other files
                                    startThumbTimer();
                                    // The label is parsed as the page number; "..." labels have no
                                    // listener, so they never reach this.
                                    loadFileListPage(Integer.parseInt(pageNo));
                                }
                            });
                        }
                        linkBar.addView(t);
                    }
                } else {
                    layoutParams.topMargin = topMarginNoPage;
                }
                fileListView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * One queued thumbnail: the row's holder to update, the remote path to request, the bound
     * position and the local cache file to write.
     */
    @NotProguard
    public class ThumbTask {
        public MyViewHoder holder;
        public String path;
        public int position;
        public String pathCache;
    }

    /**
     * Only appends; loadNextThumb takes tasks from the head on the timer's thread.
     */
    public final void queueThumbTask(MyViewHoder holder, FileItem fileItem, int position, String pathCache) {
        ThumbTask t = new ThumbTask();
        t.holder = holder;
        t.path = fileItem.fullPath;
        t.position = position;
        t.pathCache = pathCache;
        thumbTasks.add(t);
    }

    /**
     * Drops the task loadNextThumb sent (a folder change may have cleared the queue meanwhile)
     * and clears isThumbLoading so the timer can send the next one. It runs on the UI thread
     * because it touches the holder's view. A decoded bitmap is also written to pathCache, so
     * onBindViewHolder finds it next time without a remote request.
     */
    public final void onThumbLoaded(ThumbTask t, Bitmap bmp) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thumbTasks.remove(t); //移除队列
                isThumbLoading = false;
                if (bmp != null) {
                    t.holder.iconView.setImageBitmap(bmp);
                    UtilMedia.saveBitmapAsPng(bmp, t.pathCache);
                }
            }
        });

    }

    // 开始缩略图任务
    public final void startThumbTimer() {
        // Clearing first drops tasks for rows of the previous folder or page, and the old timer is
        // cancelled so only one loop runs. An in-flight request still ends in onThumbLoaded, which
        // clears isThumbLoading, so the new loop is not blocked.
        thumbTasks.clear();
        if (thumbTimer != null) {
            thumbTimer.cancel();
        }
        thumbTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                loadNextThumb();
            }
        };
        // First run at once, then every 100 ms on the timer's own thread.
        thumbTimer.schedule(task, 0, 100); //100毫秒执行一次任务
    }

    /**
     * Sends one request for the head task and leaves it queued; the flag blocks further sends
     * until onThumbLoaded clears it, and each branch of the response handler ends in a call to
     * onThumbLoaded.
     */
    public final void loadNextThumb() {
        if (thumbTasks.size() == 0) {
            return;
        }

        if (isThumbLoading) {
            return;
        }
        isThumbLoading = true;
        ThumbTask t = thumbTasks.get(0);
        HelperShare.BuildIcon2 request = new HelperShare.BuildIcon2();
        // One file per request, with fixed option fields appended after "|".
        request.fileList = new String[]{t.path + "|0|1|-1"};
        RemoteClient.sendWsdcNo("buildIcon2", request, true, new BiConsumer() {
            @Override
            public void accept(Object o, Object o2) {
                RemoteClient.RemoteMsgBack msgBack = (RemoteClient.RemoteMsgBack) o;
                if (msgBack.ResultTag == 1) {
                    ReadContext ctx = (ReadContext) (msgBack.ResultData);
                    // Re-parses $.Msg.data and collects each iconBase64 field found under it; each
                    // decoded bitmap goes to onThumbLoaded.
                    List<Object> data = JsonPath.parse(ctx.read("$.Msg.data").toString()).read("$..['iconBase64']");
                    for (Object icon : data) {
                        Bitmap bmp = UtilMedia.decodeBase64Bitmap(icon.toString());
                        onThumbLoaded(t, bmp);
                    }
                    if (data.isEmpty()) {
                        // no icon for the file: the task is done all the same
                        onThumbLoaded(t, null);
                    }
                } else {
                    onThumbLoaded(t, null);
                }
            }
        });
    }

    /**
     * Shows the last segment of currentDir; called from the probe's success handler, so the title
     * changes only once the folder answers.
     */
    public final void updateTitle() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(UtilString.getLeafName(currentDir));
            }
        });
    }

    /**
     * Request body of getFileList. openDirectory sends it with iProbeCount 1 to get the count;
     * loadFileListPage sends iProbeCount 0 with iPageIndex and an iPageSize of 100 that replaces
     * the default 50.
     */
    @NotProguard
    public class GetShareFileListJson {
        public String dir = "";
        public String search = "";
        public String filters = "";
        public String orderBy = "";
        public String iIconLoadSize = "";
        public int iPageIndex = 1;
        public int iPageSize = 50;
        public int iProbeCount = 1;
        public int iPreFetchIcon = 0;
    }

}
