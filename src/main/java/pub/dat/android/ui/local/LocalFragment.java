/*
 * Browses the files under the app's data directory in a one-column list, where checkboxes pick the
 * targets for delete, move, open and rename, and a new-folder action works on the directory shown.
 * loadDirectory is the central step: it sets currentPath, replaces fileList, puts a ".." entry
 * first below the root, refreshes the adapter and rebuilds selectedList through
 * updateActionButtons. Every action that changes files ends by calling loadDirectory(currentPath)
 * again. MyAdapter reads fileList by position and flips each FileItem's isChecked flag, so
 * selection lives on the items themselves. Media files open by filling static lists on the player
 * activities before starting them, rotated so the clicked file comes first.
 */
package pub.dat.android.ui.local;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.hjq.toast.Toaster;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.ArrayList;

import pub.dat.android.R;
import pub.dat.android.databinding.FragmentLocalBinding;
import pub.dat.android.helper.HelperFile;
import pub.dat.android.sys.Env;
import pub.dat.android.ui.common.AudioPlayerActivity;
import pub.dat.android.ui.common.ChooseFileActivity;
import pub.dat.android.ui.common.CustomPopup_Confirm;
import pub.dat.android.ui.common.CustomPopup_Input;
import pub.dat.android.ui.common.FileItem;
import pub.dat.android.ui.common.ImageSliderActivity;
import pub.dat.android.ui.common.VideoPlayerActivity;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilMedia.VideoItem;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilValid;

public class LocalFragment extends Fragment {
    String TAG = "LocalFragment";
    Context context;
    FragmentLocalBinding binding;
    ProgressBar loadingProgress;
    /**
     * rootPath is set once by initRootPath and is the top of the tree; currentPath is the
     * directory shown. Both stay empty until onCreateView runs.
     */
    String rootPath = "";
    String currentPath = "";
    /**
     * Replaced wholesale by loadDirectory and read by MyAdapter by position; below the root, index
     * 0 is the synthetic ".." entry.
     */
    ArrayList<FileItem> fileList = new ArrayList<>();
    /**
     * Holds the checked items other than "..", rebuilt by updateActionButtons; the delete, move,
     * open and rename handlers read it.
     */
    ArrayList<FileItem> selectedList = new ArrayList<>();
    RecyclerView recyclerView;
    MyAdapter adapter;
    TextView deleteText;
    TextView openText;
    TextView renameText;
    TextView newFolderText;
    TextView moveText;
    TextView titleText;

    /**
     * Must run before bindViews, because bindViews ends by loading rootPath. It also sets a shared
     * flag on Env.
     */
    private void initRootPath() {
        rootPath = Env.getDataDir();
        Env.DefaultFlagValue = "4";
    }

    /**
     * Needs binding already inflated, because the final loadDirectory call looks up views through
     * binding.getRoot().
     */
    private void bindViews(View view) {
        context = getContext();
        loadingProgress = view.findViewById(R.id.loading_local_file);
        recyclerView = view.findViewById(R.id.recyclerview_local_file);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        deleteText = view.findViewById(R.id.text_local_file_delete);
        moveText = view.findViewById(R.id.text_local_file_move);
        openText = view.findViewById(R.id.text_local_file_open);
        newFolderText = view.findViewById(R.id.text_local_file_newfolder);
        renameText = view.findViewById(R.id.text_local_file_rename);
        titleText = view.findViewById(R.id.text_title_local_file);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // With nothing selected, no confirmation popup is shown.
                if (selectedList.size() == 0) return;
                CustomPopup_Confirm confirm = new CustomPopup_Confirm(view.getContext(), getString(R.string.delete_selected_file_s));
                new XPopup.Builder(Env.AppContext)
                        .dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(Boolean.TRUE)
                        .autoDismiss(true).isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                // Files are deleted only when the popup closed with confirmed set;
                                // closing it by back press or an outside touch deletes nothing.
                                // The reload that follows clears the selection.
                                if (confirm.confirmed) {
                                    UtilFile.deleteFileItems(selectedList);
                                    loadDirectory(currentPath);
                                }
                            }
                        }).asCustom(confirm).show();
            }
        });
        moveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the folder chooser; the move itself happens in onActivityResult under
                // request code 3.
                launchChooseFile();
            }
        });
        newFolderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomPopup_Input input = new CustomPopup_Input(binding.getRoot().getContext(), getString(R.string.create_new_folder));
                new XPopup.Builder(binding.getRoot().getContext()).dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(Boolean.TRUE).isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                String name = input.getInputValue();
                                // Cancel or blank input creates nothing; the name is joined to
                                // currentPath, so the folder is made in the directory being shown.
                                if (input.getRetValue() <= 0 || name.trim().length() == 0) return;
                                // A name that fails validatePathField creates no folder.
                                if (!UtilValid.validatePathField(name, "folder name")) return;
                                UtilFile.createDir(UtilString.appendPath(currentPath, name));
                                Toaster.show(getString(R.string.new_folder_created) + name);
                                loadDirectory(currentPath);
                            }

                            @Override
                            public void beforeShow(BasePopupView popupView) {
                            }
                        }).asCustom(input).show();
            }
        });
        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same condition that turns the open button to the accent colour in
                // updateActionButtons: exactly one checked item, and not a directory.
                if (selectedList.size() == 1 && !selectedList.get(0).isDir) {
                    openFile(selectedList.get(0).fullPath);
                }
            }
        });
        renameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike open, rename accepts a single directory as well as a file.
                if (selectedList.size() == 1) {
                    showRenameDialog(selectedList.get(0).fullPath);
                }
            }
        });
        loadDirectory(rootPath);
    }

    /**
     * Runs on the calling thread. It lists the directory, sets the title, adds "..", toggles the
     * empty message, refreshes the adapter and rebuilds the selection, with the loading indicator
     * shown around these steps.
     */
    private void loadDirectory(String path) {
        showLoading(true);
        currentPath = path;
        fileList = UtilFile.listFiles(path, 3);
        selectedList.clear();
        // this.rootPath is the top of the browsable tree, and it is compared by exact string
        // equality.
        if (!path.equals(this.rootPath)) {
            String cname = UtilString.getFileName(path);
            setTitleText(cname);
        } else
            setTitleText(getResources().getString(R.string.local_files));
        //添加上级目录".."
        if (!path.equals(this.rootPath)) {
            FileItem item = new FileItem();
            item.name = "..";
            item.isDir = true;
            // The ".." entry is a directory item whose fullPath is the parent, so clicking it goes
            // through the normal directory branch in MyAdapter.
            item.fullPath = UtilString.getParentPath(path);
            fileList.add(0, item);
        }
        TextView noDataText = binding.getRoot().findViewById(R.id.text_nodata_file);
        // && binds tighter than ||. At the root any entry hides the message; elsewhere ".." is
        // always present, so more than one entry is needed. For example, an empty subfolder gives
        // fileList size 1, so the message stays visible.
        if (fileList.size() > 0 && path.equals(this.rootPath) || fileList.size() > 1 && !path.equals(this.rootPath))
            noDataText.setVisibility(View.INVISIBLE);
        else
            noDataText.setVisibility(View.VISIBLE);
        // A full refresh is needed because fileList now refers to a new list.
        adapter.notifyDataSetChanged();
        updateActionButtons();
        showLoading(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 matches launchChooseFile, and result code 2 is the chooser's selection
        // result; any other result is ignored.
        if (requestCode == 3 && resultCode == 2) {
            String target = data.getStringExtra("SelectedList");
            // Moving into the directory being shown is refused; the check compares exact strings.
            if (target.equals(currentPath)) {
                Toaster.show("Target should not be the same as current directory");
            } else {
                Log.d("SelectedList Files", target);
                String fullPath = "";
                // Each selected item is moved on its own call, with currentPath passed as the
                // source directory.
                for (int i = 0; i < selectedList.size(); ++i) {
                    fullPath = selectedList.get(i).fullPath;
                    UtilFile.moveFiles(currentPath, fullPath, target, false);
                }
                Toaster.show(getString(R.string.target_has_been_moved_succeeded));
                loadDirectory(currentPath);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // binding is created before initRootPath and bindViews because the first loadDirectory
        // reads views through it.
        binding = FragmentLocalBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        initRootPath();
        bindViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, code that goes through binding needs a new view from onCreateView.
        binding = null;
    }

    /**
     * On the UI thread, runOnUiThread runs the Runnable at once, so the show/hide pair in
     * loadDirectory takes effect in order.
     */
    private void showLoading(boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    loadingProgress.setVisibility(View.VISIBLE);
                } else {
                    loadingProgress.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void launchChooseFile() {
        Intent intent = new Intent();
        // This static flag is set before launch so the chooser returns a single target directory.
        ChooseFileActivity.allowMultiSelect = false;
        intent.setClass(binding.getRoot().getContext(), ChooseFileActivity.class);
        startActivityForResult(intent, 3);
    }

    private void startAudioPlayer(String fullPath) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Collects the mp3 files in list order and notes the position of the clicked one.
                // The list is then rotated: with mp3s a, b, c, d and c clicked, idx is 2 and the
                // playlist becomes c, d, a, b.
                ArrayList items = new ArrayList();
                int idx = 0;
                for (int i = 0; i < fileList.size(); ++i) {
                    String cpath = fileList.get(i).fullPath;
                    if (UtilFile.isMp3(cpath)) {
                        VideoItem item = new VideoItem();
                        item.url = "file://" + cpath;
                        item.localPath = cpath;
                        items.add(item);
                        // If the clicked path is not among the mp3s, idx stays 0 and the order is
                        // left unchanged.
                        if (cpath.equals(fullPath)) idx = items.size() - 1;
                    }
                }
                // AudioPlayerActivity reads this static list, so it is cleared first to drop any
                // earlier playlist. currentIndex 0 then points at the clicked track.
                AudioPlayerActivity.playlist.clear();
                for (int i = idx; i < items.size(); ++i) AudioPlayerActivity.playlist.add((VideoItem) items.get(i));
                for (int i = 0; i < idx; ++i) AudioPlayerActivity.playlist.add((VideoItem) items.get(i));
                AudioPlayerActivity.currentIndex = 0;
                Intent intent = new Intent();
                intent.setClass(binding.getRoot().getContext(), AudioPlayerActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the same rotation as the audio player but sets no index; ImageSliderActivity simply
     * starts from the first slide, which is the clicked image.
     */
    private void startImageSlider(String fullPath) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //循环滚动播放当前目录下所有图像文件，从当前点击的图片开始
                ArrayList imageList = new ArrayList<>();
                int idx = 0;
                for (int i = 0; i < fileList.size(); ++i) {
                    String cpath = fileList.get(i).fullPath;
                    if (UtilFile.isImage(cpath)) {
                        // Each slide gets an empty caption and is shown centre-inside.
                        imageList.add(new SlideModel("file://" + cpath, "", ScaleTypes.CENTER_INSIDE));
                        if (cpath.equals(fullPath)) idx = imageList.size() - 1;
                    }
                }
                ImageSliderActivity.imageList.clear();
                for (int i = idx; i < imageList.size(); ++i) ImageSliderActivity.imageList.add((SlideModel) imageList.get(i));
                for (int i = 0; i < idx; ++i) ImageSliderActivity.imageList.add((SlideModel) imageList.get(i));
                Intent intent = new Intent();
                intent.setClass(binding.getRoot().getContext(), ImageSliderActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The handling of file types is left to UtilFile.openFile, which is given the host activity.
     */
    private void openFile(String fullPath) {
        UtilFile.openFile(getActivity(), fullPath);
    }

    /**
     * Works like startAudioPlayer but filters with isVideo and fills VideoPlayerActivity's static
     * playlist; the clicked video ends up at index 0.
     */
    private void startVideoPlayer(String fullPath) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList items = new ArrayList();
                int idx = 0;
                for (int i = 0; i < fileList.size(); ++i) {
                    String cpath = fileList.get(i).fullPath;
                    if (UtilFile.isVideo(cpath)) {
                        VideoItem item = new VideoItem();
                        item.url = "file://" + cpath;
                        item.localPath = cpath;
                        items.add(item);
                        if (cpath.equals(fullPath)) idx = items.size() - 1;
                    }
                }
                VideoPlayerActivity.playlist.clear();
                for (int i = idx; i < items.size(); ++i) VideoPlayerActivity.playlist.add((VideoItem) items.get(i));
                for (int i = 0; i < idx; ++i) VideoPlayerActivity.playlist.add((VideoItem) items.get(i));
                VideoPlayerActivity.currentIndex = 0;
                Intent intent = new Intent();
                intent.setClass(binding.getRoot().getContext(), VideoPlayerActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The dialog is pre-filled with the current name. Checks run in this order: blank, unchanged,
     * target exists, invalid name. Only a rename that returns true reloads the list; any failed
     * check or cancel leaves everything as it was.
     */
    private void showRenameDialog(String fullPath) {
        String parent = UtilString.getParentPath(fullPath);
        String fn = UtilString.getFileName(fullPath);
        CustomPopup_Input dialog = new CustomPopup_Input(binding.getRoot().getContext(), getString(R.string.rename_to), fn);
        new XPopup.Builder(binding.getRoot().getContext()).dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(Boolean.TRUE).isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (dialog.getRetValue() > 0) {
                            String newName = dialog.getInputValue();
                            if (newName.trim().length() == 0) return;
                            // The comparison is exact, so a change in letter case alone counts as
                            // a new name and goes on to the exists check.
                            if (newName.equals(fn)) {
                                Toaster.show(getString(R.string.please_input_a_different_file_name));
                                return;
                            } else {
                                // The new name is joined to the item's own parent, so renaming
                                // never moves the item to another directory.
                                String fullPath2 = UtilString.appendPath(parent, newName);
                                if (UtilFile.exists(fullPath2)) {
                                    Toaster.show(getString(R.string.file_already_exists_please_choose_another_name));
                                    return;
                                } else if (!UtilValid.validatePathField(newName, "file name")) return;
                                if (UtilFile.rename(fullPath, fullPath2))
                                    loadDirectory(currentPath);
                            }
                        }
                    }

                    @Override
                    public void beforeShow(BasePopupView popupView) {
                    }
                }).asCustom(dialog).show();
    }

    /**
     * Rebuilds selectedList from the items' isChecked flags, then greys out or highlights each
     * action. Delete and move show the count; with two checked items they read as the delete and
     * move labels followed by "(2)".
     */
    private void updateActionButtons() {
        selectedList.clear();
        for (int i = 0; i < fileList.size(); ++i) {
            // The ".." entry stands for the parent folder, which is never acted on.
            if (fileList.get(i).isChecked && !fileList.get(i).name.equals(".."))
                selectedList.add(fileList.get(i));
        }
        if (selectedList.size() == 0) {
            deleteText.setTextColor(getResources().getColor(R.color.gray));
            moveText.setTextColor(getResources().getColor(R.color.gray));
            deleteText.setText(R.string.delete);
            moveText.setText(R.string.move);
        } else {
            deleteText.setTextColor(getResources().getColor(R.color.accentColor));
            moveText.setTextColor(getResources().getColor(R.color.accentColor));
            String str = String.format(getString(R.string.delete) + "(%d)", selectedList.size());
            deleteText.setText(str);
            str = String.format(getString(R.string.move) + "(%d)", selectedList.size());
            moveText.setText(str);
        }
        // Open needs exactly one non-directory; rename needs exactly one item of any kind.
        if (selectedList.size() == 1 && !selectedList.get(0).isDir)
            openText.setTextColor(getResources().getColor(R.color.accentColor));
        else
            openText.setTextColor(getResources().getColor(R.color.gray));
        if (selectedList.size() == 1)
            renameText.setTextColor(getResources().getColor(R.color.accentColor));
        else
            renameText.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Posted through runOnUiThread like showLoading; on the UI thread the text is set at once.
     */
    private void setTitleText(String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText(text);
            }
        });
    }


    /**
     * Reads fileList directly, so any code that replaces or changes that list must notify this
     * adapter.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHoder> {

        @Override
        public MyViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(binding.getRoot().getContext(), R.layout.item_share_remote_file_list, null);//加载item布局
            return new MyViewHoder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHoder holder, int position) {
            // Listeners are set again on every bind because holders are recycled; each closure
            // captures the item for this position.
            FileItem item = fileList.get(position);
            holder.nameText.setText(item.name);
            holder.extInfoText.setText(item.extendInfo);
            holder.checkBox.setChecked(item.isChecked);
            //check box被点击事件(左键)
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is stored on the FileItem, so a recycled row shows the right state
                    // when it is bound again. updateActionButtons then recounts the whole
                    // selection.
                    item.isChecked = !item.isChecked;
                    holder.checkBox.setChecked(item.isChecked);
                    updateActionButtons();
                }
            });
            if (item.isDir) {
                if (item.name.equals(".."))
                    holder.icon.setImageResource(R.drawable.folder_up);
                else
                    holder.icon.setImageResource(R.drawable.folder);
            } else
                holder.icon.setImageResource(R.drawable.file);
            //item被点击事件（左键）
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isDir) {
                        //打开目录
                        loadDirectory(item.fullPath);
                    } else {
                        //播放
                        if (UtilFile.isVideo(item.fullPath))
                            startVideoPlayer(item.fullPath);
                        else if (UtilFile.isMp3(item.fullPath))
                            startAudioPlayer(item.fullPath);
                        else if (UtilFile.isImage(item.fullPath))
                            startImageSlider(item.fullPath);
                        else if (!item.isDir)
                            openFile(item.fullPath);
                    }
                }
            };
            holder.nameText.setOnClickListener(listener);
            holder.icon.setOnClickListener(listener);
            holder.extInfoText.setOnClickListener(listener);
            // When a thumbnail is returned it replaces the type icon set above; null keeps the
            // folder or file icon.
            Bitmap bitmap = HelperFile.getThumbnail(80, item.fullPath);
            if (bitmap != null)
                holder.icon.setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }
    }

    /**
     * Looks up the four child views once per inflated row, so that binding does not search the
     * view tree again.
     */
    class MyViewHoder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView extInfoText;
        public CheckBox checkBox;

        public MyViewHoder(View item) {
            super(item);
            icon = item.findViewById(R.id.icon_file_item);
            nameText = item.findViewById(R.id.text_file_item);
            extInfoText = item.findViewById(R.id.text_file_item_extinfo);
            checkBox = item.findViewById(R.id.chk_file_item);
        }
    }
}
