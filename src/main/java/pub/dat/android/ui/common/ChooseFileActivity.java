/*
 * Lets the user browse directories starting at Env.getDataDir(), check entries, and return their
 * full paths. readIntentExtras sets the list mode and the multi-select flag from the launching
 * intent. It must run before initViews, which picks the title from the mode and loads the root.
 * loadDirectory replaces fileItems from UtilFile.listFiles, puts a ".." entry first below the
 * root, and refreshes the list. Tapping a folder's name, icon or info text opens it, and each
 * checkbox updates isChecked. The next button returns the checked paths joined by "|" under result
 * code 2.
 */
package pub.dat.android.ui.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.Toaster;

import java.util.ArrayList;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilString;

public class ChooseFileActivity extends AppCompatActivity {
    public String tag = "ChooseFileActivity";

    public RecyclerView recyclerView;
    public ProgressBar loadingBar;
    public MyAdapter adapter;
    /**
     * Replaced, not cleared, by every loadDirectory, so checks made in one directory are dropped
     * when another is opened.
     */
    public ArrayList<FileItem> fileItems = new ArrayList<>();

    /**
     * Compared by string equality in loadDirectory; only an exact match suppresses the ".." entry.
     */
    public String rootPath = "";
    /**
     * The directory on screen. It is returned as LocalPathRoot, and the ".." handler takes its
     * parent.
     */
    public String currentPath = "";
    /**
     * Selects what listFiles returns and which title is shown. 1 means files, 2 means folders,
     * and any other value means both.
     */
    public int fetchFileType = 2; // 1文件/2文件夹/其他 文件和文件夹
    /**
     * Static and shared between instances. readIntentExtras uses its current value as the default,
     * so a launch without the extra keeps the previous launch's setting.
     */
    public static boolean allowMultiSelect = false;
    public static boolean isShareMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);

        requestStoragePermission();
        // Must precede initViews, which reads fetchFileType for the title and lists rootPath.
        readIntentExtras();
        initViews();
    }

    public final void readIntentExtras() {
        rootPath = Env.getDataDir();

        // 读取启动本Activity时带过来的参数
        Intent intent = getIntent();
        // A missing extra gives 2, so the list shows folders only.
        fetchFileType = intent.getIntExtra("iFetchFileType", 2);
        allowMultiSelect = intent.getBooleanExtra("isAllowMulitSelect", allowMultiSelect);
    }

    public final void requestStoragePermission() {
        String[] permissions = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Only the write permission is checked, and both are requested together when it is
        // missing. The result is not awaited, because initViews lists the directory right after.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 123);
        }
    }

    public final void initViews() {
        this.getSupportActionBar().hide();

        recyclerView = findViewById(R.id.recyclerview_chooseFile);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Span count 1 gives a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        loadingBar = findViewById(R.id.loading_chooseFile);
        // INVISIBLE still keeps the bar's space in the layout.
        loadingBar.setVisibility(View.INVISIBLE);

        TextView nextText = findViewById(R.id.text_next_choose_file);
        TextView titleText = findViewById(R.id.text_title_choose_file);
        if (fetchFileType == 1) {
            titleText.setText(R.string.choose_file);
        } else if (fetchFileType == 2) {
            titleText.setText(R.string.choose_folder);
        } else {
            titleText.setText(R.string.choose_file_folder);
        }

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> checkedFile = new ArrayList<>();
                // Collects in list order, so the returned paths follow the displayed order.
                for (int i = 0; i < fileItems.size(); i++) {
                    if (fileItems.get(i).isChecked) {
                        checkedFile.add(fileItems.get(i).fullPath);
                    }
                }

                // With nothing checked, a toast is shown and the activity stays open.
                if (checkedFile.size() == 0) {
                    Toaster.show("请选择要共享的文件夹.");
                    return;
                }

                if (ChooseFileActivity.isShareMode == true) {
                    // 分享文件/文件夹 模式

                    Intent retData = new Intent();
                    // Paths are joined with "|"; for example, /d/a and /d/b become "/d/a|/d/b".
                    retData.putExtra("SelectedList", String.join("|", checkedFile));
                    retData.putExtra("LocalPathRoot", currentPath);
                    // Result code 2 is neither RESULT_OK nor RESULT_CANCELED, so the caller must
                    // check for 2.
                    ChooseFileActivity.this.setResult(2, retData);
                    ChooseFileActivity.this.finish();

                } else {
                    Intent retData = new Intent();
                    retData.putExtra("SelectedList", String.join("|", checkedFile));
                    retData.putExtra("LocalPathRoot", currentPath);
                    ChooseFileActivity.this.setResult(2, retData);
                    ChooseFileActivity.this.finish();
                }
            }
        });

        ImageView goBack = findViewById(R.id.link_back_choose_file);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseFileActivity.this.setResult(RESULT_CANCELED);
                ChooseFileActivity.this.finish();
            }
        });

        loadDirectory(rootPath);
    }

    public final void loadDirectory(String path) {
        // Set first, so the ".." handler and the LocalPathRoot extra see the new directory.
        currentPath = path;
        fileItems = UtilFile.listFiles(path, fetchFileType);
        // Below the root, an entry named ".." is put first, pointing at the parent directory.
        if (!path.equals(rootPath)) {
            FileItem backItem = new FileItem();
            backItem.name = "..";
            backItem.isDir = true;
            backItem.fullPath = UtilString.getParentPath(path);

            fileItems.add(0, backItem);
        }

        TextView tvNodata = findViewById(R.id.text_nodata_file);
        // At the root any entry counts. Elsewhere the ".." entry is excluded, so an empty
        // subdirectory, whose size is 1, shows the no-data text.
        if ((fileItems.size() > 0 && path.equals(rootPath))
                || (fileItems.size() > 1 && !path.equals(rootPath))) {
            tvNodata.setVisibility(View.INVISIBLE);
        } else {
            tvNodata.setVisibility(View.VISIBLE);
        }

        // A full refresh is used because the list object itself was replaced.
        adapter.notifyDataSetChanged();
    }

    public static void navigateTo(ChooseFileActivity ui, String path) {
        ui.loadDirectory(path);
    }

    public class MyViewHoder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView extInfoText;
        public CheckBox checkBox;

        public MyViewHoder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_file);
            nameText = itemView.findViewById(R.id.text_filename);
            extInfoText = itemView.findViewById(R.id.text_file_item_extinfo);
            checkBox = itemView.findViewById(R.id.check_chooseFile);
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyViewHoder> {
        @Override
        public MyViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(ChooseFileActivity.this, R.layout.item_choose_file, null);
            return new MyViewHoder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHoder holder, int position) {
            FileItem fileItem = fileItems.get(position);
            String fullPath = fileItem.fullPath;

            // Hiding the checkbox on ".." keeps it from being selected, while INVISIBLE keeps the
            // row aligned.
            if (fileItem.name.equals("..")) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            holder.nameText.setText(fileItem.name);
            if (fileItem.isDir) {
                holder.icon.setImageResource(R.drawable.folder);
            } else {
                holder.icon.setImageResource(R.drawable.file);
            }

            // Holders are recycled, so the checked state is always reapplied from the model.
            holder.checkBox.setChecked(fileItem.isChecked);

            // click targets: title(text), icon(image), ext info(text)
            View.OnClickListener onListChoosed = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if click a folder item, load the sub folder items;
                    if (fileItem.isDir) {
                        String targetPath = "";
                        if (fileItem.name.equals("..")) {
                            // go to parent
                            targetPath = UtilString.getParentPath(currentPath);
                        } else {
                            targetPath = fullPath;
                        }

                        ChooseFileActivity.navigateTo(ChooseFileActivity.this, targetPath);
                    }
                }
            };
            holder.nameText.setOnClickListener(onListChoosed);
            holder.icon.setOnClickListener(onListChoosed);
            holder.extInfoText.setOnClickListener(onListChoosed);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In single-select mode every item is cleared and this one set, so clicking a
                    // checked box keeps it checked. In multi-select mode the click toggles it.
                    if (allowMultiSelect == false) {
                        // select and only selece current one
                        for (int i = 0; i < fileItems.size(); ++i) {
                            fileItems.get(i).isChecked = false;
                        }
                        fileItem.isChecked = true;
                    } else {
                        fileItem.isChecked = !fileItem.isChecked;
                    }

                    holder.checkBox.setChecked(fileItem.isChecked);
                    // A full refresh also redraws rows unchecked by the single-select loop.
                    adapter.notifyDataSetChanged();
                }
            });

            String extInfo;
            if (fileItem.isDir) {
                extInfo = getString(R.string.folder);
                if (fileItem.name.equals("..")) {
                    extInfo = getString(R.string.go_to_parent_folder);
                }
            } else {
                // Upper-cased extension, a space, then UtilString.formatFileSize of the size.
                extInfo = UtilString.getFileExtension(fileItem.name).toUpperCase() + " "
                        + UtilString.formatFileSize(fileItem.size);
            }
            holder.extInfoText.setText(extInfo);
        }

        @Override
        public int getItemCount() {
            return fileItems.size();
        }
    }
}
