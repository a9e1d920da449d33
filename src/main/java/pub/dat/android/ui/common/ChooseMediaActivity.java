/*
 * Lets the user pick photos or videos in a three-column grid and returns the picked file paths to
 * the calling activity. The mediaType extra chooses photos or videos. loadMedia queries the device
 * on a background thread: in share-all mode shareHandler takes the list straight to
 * shareSelectedMedia, otherwise updateUiHandler installs it into a new MyAdapter. Thumbnails are
 * read from a PNG cache file when one exists; otherwise a single-thread executor builds them,
 * posts them back through thumbnailHandler and writes the cache. Selection lives only in each
 * DatpubMedia's selected flag, which grid taps, select-all, clear-all, the title counter and
 * shareSelectedMedia all use.
 */
package pub.dat.android.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.dat.android.R;
import pub.dat.android.databinding.ActivityChooseMediaBinding;
import pub.dat.android.sys.Env;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilMedia;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilThumb;

/*
	1. 获取到照片和视频
	2. 支持多选，全部选择
	3. 网格模式显示:加速准备
	4. 通过接口给其他Activity保存数据
	5. 具体显示和后续操作请在其他Activity处理
*/

public class ChooseMediaActivity extends AppCompatActivity {
	public String logTag = "ChooseMediaActivity";
	/**
	 * Set to this in initViews; the background query thread and the settings button use it.
	 */
	public Context context;
	public ActivityChooseMediaBinding binding;

	/**
	 * Never mutated in place; loadMedia replaces it on the main thread with the query result of
	 * its background thread. Every reader casts its elements to DatpubMedia.
	 */
	public List mediaList = new ArrayList<DatpubMedia>();
	public MyAdapter adapter;

	public RecyclerView recyclerView;
	public ProgressBar loadingProgress;
	public TextView nextButton;
	public TextView noPhotoTips;
	public TextView permissionButton;
	public TextView refreshButton;

	/**
	 * Taken from the mediaType extra; it chooses the permission to request, the query and the
	 * thumbnail builder.
	 */
	public boolean isPhoto = false;
	/**
	 * Count of selected items as of the last updateSelectionTitle call.
	 */
	public int selectedCount = 0;
	/**
	 * True when the isSlectAllAndShareNow extra is "1"; the loaded list then goes straight to
	 * shareSelectedMedia without showing the grid.
	 */
	public boolean shareAllNow = false;
	/**
	 * Set once the first non-empty selection has been returned, so any later shareSelectedMedia
	 * run stops before setting a result again.
	 */
	public boolean resultSent;

	/**
	 * A single worker thread, so thumbnails are built one at a time in submission order;
	 * initStorage creates it and onDestroy shuts it down.
	 */
	public ExecutorService executorService;

	// 预存储媒体对象
	static public class DatpubMedia implements Comparable {
		public String filePath;
		public String displayName;
		public String title;
		public long size;
		public long modifiedTime;
		public Bitmap thumbnail;
		public boolean isVideo;
		public boolean selected;
		/**
		 * Holders are recycled, so this holder may now show another item; thumbnailHandler checks
		 * for that before drawing.
		 */
		public MyViewHoder viewHolder;
		public DatpubMedia(){
			selected = false;
		}
		//搜索结果排序
		public static int sortField = 0;//排序字段0=名称，1=时间，2=标题，3=大小
		public static boolean sortReverse = false;//是否反向排序
		//排序判定
		@Override
		public int compareTo(Object o) {
			DatpubMedia other = (DatpubMedia)o;
			if (isVideo && !other.isVideo){return sortReverse?1:-1;}
			if (!isVideo && other.isVideo){return  sortReverse?-1:1;}
			int n = 1;
			switch (sortField){
				//0=名称，1=时间，2=标题，3=大小
				case 0://名称
					n = this.displayName.compareTo(other.displayName);
					break;
				case 1://时间
					n = this.modifiedTime > other.modifiedTime ? 1 : -1;
					break;
				case 2://标题
					n = this.title.compareTo(other.title);
					break;
				case 3://大小
					n = this.size > other.size ? 1 : -1;
					break;
			}
			if (sortReverse){
				n *= -1;
			}
			return n;
		}
	}
	//网格项视图
	public class MyViewHoder extends RecyclerView.ViewHolder {
		public ImageView mediaImage;
		public ImageView checkImage;
		public MyViewHoder(View itemView) {
			super(itemView);
			mediaImage = itemView.findViewById(R.id.image_media);
			checkImage = itemView.findViewById(R.id.image_check);

		}
	}
	public class HolerResult {
	}
	//网格适配器
	public class MyAdapter extends RecyclerView.Adapter<MyViewHoder> {

		@Override
		public MyViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View myView = View.inflate(ChooseMediaActivity.this, R.layout.item_choose_media, null);
			return new MyViewHoder(myView);
		}

		@Override
		public void onBindViewHolder(MyViewHoder holder, int position) {
			// The item is read from the current mediaList, and the holder is recorded on it so
			// that select-all, clear-all and thumbnailHandler can reach the cell.
			DatpubMedia media = (DatpubMedia) mediaList.get(position);
			media.viewHolder = holder;
			// The same cache path is read here and written by the worker, so a later bind of this
			// item loads the saved PNG instead of rebuilding it.
			String cacheBmpPath = UtilFile.getCacheBmpPath(media.filePath);
			Bitmap bmp = null;
			// 选择框显示
			if (media.selected) {
				holder.checkImage.setImageResource(R.drawable.ic_check1_48);
			} else {
				holder.checkImage.setImageResource(R.drawable.ic_check0_48);
			}
			// 网格图像和选择框点击
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					media.selected = !media.selected;
					if (media.selected) {
						holder.checkImage.setImageResource(R.drawable.ic_check1_48);
					} else {
						holder.checkImage.setImageResource(R.drawable.ic_check0_48);
					}
					updateSelectionTitle(false);
				}
			};
			holder.checkImage.setOnClickListener(listener);
			holder.mediaImage.setOnClickListener(listener);

			if (UtilFile.isRegularFile(cacheBmpPath)) {
				bmp = UtilMedia.loadBitmap(cacheBmpPath);
			}
			if (bmp != null) {
				media.viewHolder.mediaImage.setImageBitmap(bmp);
			} else {
				// A reused cell shows the placeholder, not its last photo, until this thumbnail comes.
				holder.mediaImage.setImageResource(R.drawable.ic_image_gray_96);
				// Runs on the executor thread and builds a square thumbnail of Env.ThumbnailSize
				// with the image or the video builder. The result is posted to the main thread
				// before the PNG is written, so the cell does not wait on the file write. A null
				// thumbnail posts nothing, and the placeholder stays.
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = null;
						if (isPhoto) {
							bmp = UtilThumb.createImageThumbnail(media.filePath, Env.ThumbnailSize, Env.ThumbnailSize);
						} else {
							bmp = UtilThumb.createVideoThumbnail(media.filePath, Env.ThumbnailSize, Env.ThumbnailSize);
						}
						if (bmp != null) {
							media.thumbnail = bmp;
							thumbnailHandler.sendMessage(thumbnailHandler.obtainMessage(0, media));
							UtilMedia.saveBitmapAsPng(bmp, cacheBmpPath);
						}
					}
				});
			}
		}
		@Override
		public int getItemCount() {
			return mediaList.size();
		}

		/**
		 * Runs on the main looper because views may only be changed there.
		 */
		public Handler thumbnailHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				DatpubMedia media = (DatpubMedia) msg.obj;
				// The holder may show another item by now; its own bind set that item's image.
				int shown = media.viewHolder.getBindingAdapterPosition();
				// A position of -1 means the holder is not bound. A list replaced by a reload
				// holds different objects, so equality by identity skips stale items. Example: the
				// holder now shows item B at position 7, so mediaList.get(7) is B, not A, and A's
				// bitmap is not drawn.
				if (media.thumbnail != null && (media.viewHolder.mediaImage)!=null && shown >= 0 && mediaList.get(shown) == media) {
					media.viewHolder.mediaImage.setImageBitmap(media.thumbnail);
					// Tags the view with "1" once it shows a real thumbnail.
					media.viewHolder.mediaImage.setTag("1");
				} else {
					Log.e(logTag, "Invalid Cache:" + media.filePath);
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivityChooseMediaBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		// Runs before initViews, so the executor exists before any cell can be bound.
		initStorage();
		initViews();
	}
	/**
	 * Requests write permission with request code 1 if it is not yet granted, then creates the
	 * thumbnail executor.
	 */
	public final void initStorage(){
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
		executorService = Executors.newFixedThreadPool(1);
	}

	public final void initViews() {
		context = this;
		Intent thisIntent = getIntent();
		// The mediaType extra must be present; if it is missing, getStringExtra returns null and
		// equals throws.
		isPhoto = thisIntent.getStringExtra("mediaType").equals("photo");
		if (thisIntent.getStringExtra("isSlectAllAndShareNow") != null) {
			shareAllNow = thisIntent.getStringExtra("isSlectAllAndShareNow").equals("1");
		}
		getSupportActionBar().hide();
		//控件
		nextButton = findViewById(R.id.text_next_choose_media);
		noPhotoTips = findViewById(R.id.noPhotoTips);
		permissionButton = findViewById(R.id.btnCheckPermission);
		// Runs while mediaList is still empty, so only the plain title is shown. nextButton must
		// already be found because this call sets its color.
		updateSelectionTitle(true);
		loadingProgress = findViewById(R.id.loading_chooseMedia);
		recyclerView = findViewById(R.id.recyclerview_chooseMedia);
		loadingProgress.setVisibility(View.VISIBLE);
		refreshButton = findViewById(R.id.btnMediaRefresh);
		TextView textClearAll = findViewById(R.id.banner_choose_media_toolbar_clearall);
		TextView textSelectAll = findViewById(R.id.banner_choose_media_toolbar_selectall);

		// Once permission is granted, the callback reloads through requestReload, in addition to
		// the loadMedia call at the end of this method.
		requestMediaPermission();

		//按钮事件
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestReload();
			}
		});
		textSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cells that were never bound have no holder; onBindViewHolder draws their mark
				// from the flag when they appear.
				for (int i=0;i<mediaList.size();i++){
					DatpubMedia media = (DatpubMedia) mediaList.get(i);
					media.selected = true;
					if (media.viewHolder!=null){
						media.viewHolder.checkImage.setImageResource(R.drawable.ic_check1_48);
					}
				}
				updateSelectionTitle(false);
			}
		});
		textClearAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for (int i=0;i<mediaList.size();i++){
					DatpubMedia media = (DatpubMedia) mediaList.get(i);
					media.selected = false;
					if (media.viewHolder != null) {
						media.viewHolder.checkImage.setImageResource(R.drawable.ic_check0_48);
					}
				}
				updateSelectionTitle(false);
			}
		});
		permissionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens this app's details page in system settings; if starting that fails, falls
				// back to the general settings screen.
				Intent intent = new Intent();
				try {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", context.getPackageName(), null)); // 此处包名为你应用的包名
					context.startActivity(intent);
				} catch (Exception ex) {
					Log.e("PermissionSettings", ex.getLocalizedMessage());
					Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
					context.startActivity(intent1);
				}
			}
		});
		ImageView backButton = findViewById(R.id.link_back_choose_media);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChooseMediaActivity.this.setResult(RESULT_CANCELED);
				ChooseMediaActivity.this.finish();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareSelectedMedia();
			}
		});
		//极简模式
		if (shareAllNow) {
			backButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			textSelectAll.setVisibility(View.INVISIBLE);
			textClearAll.setVisibility(View.INVISIBLE);
			TextView title = findViewById(R.id.text_title_choose_media);
			title.setText("正在加载媒体数据，请稍候...");
		}
		loadMedia();
	}
	public final void requestMediaPermission() {
		// Asks through XXPermissions for the image or video read permission, chosen by isPhoto.
		String permission = Manifest.permission.READ_MEDIA_IMAGES;
		if (!isPhoto) {
			permission = Manifest.permission.READ_MEDIA_VIDEO;
		}
		XXPermissions.with(this)
			.permission(permission)
			.request(new OnPermissionCallback() {
				@Override
				public void onGranted(List permissions, boolean allGranted) {
					if (allGranted) {
						requestReload();
					}
				}
				@Override
				public void onDenied(List permissions, boolean doNotAskAgain) {
					OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
				}
			});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Already submitted thumbnail jobs may still finish, but no new ones are accepted.
		executorService.shutdown();
	}
	//--------------------------消息响应--------------------------
	// 后台加载媒体信息
	public final void loadMedia() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				if (shareAllNow) {
					//极速分享模式
					msg.obj = UtilMedia.queryMediaList(context, isPhoto, true);
					shareHandler.sendMessage(msg);
				} else {
					//常规加载模式：到界面选择
					msg.obj = UtilMedia.queryMediaList(context, isPhoto, false);
					updateUiHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	//消息响应
	public Handler updateUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Replaces the whole list and builds a fresh adapter, so no holder from the earlier
			// list is reused for drawing.
			mediaList = (List) msg.obj;
			adapter = new MyAdapter();
			recyclerView.setAdapter(adapter);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(ChooseMediaActivity.this, 3);
			recyclerView.setLayoutManager(gridLayoutManager);
			loadingProgress.setVisibility(View.INVISIBLE);
			updateSelectionTitle(false);
			// An empty result shows the no-media tip with the permission and refresh buttons, so
			// the user can grant access and try again.
			if (mediaList.size() == 0) {
				noPhotoTips.setVisibility(View.VISIBLE);
				permissionButton.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.VISIBLE);
			} else {
				noPhotoTips.setVisibility(View.INVISIBLE);
				permissionButton.setVisibility(View.INVISIBLE);
				refreshButton.setVisibility(View.INVISIBLE);
			}
			super.handleMessage(msg);
		}
	};
	//消息响应
	public Handler shareHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Sends the result using each item's flag exactly as the query returned it.
			mediaList = (List) msg.obj;
			shareSelectedMedia();
			super.handleMessage(msg);
		}
	};
	//加载媒体:重新触发（协助进行权限判定）
	public final void requestReload() {
		noPhotoTips.setVisibility(View.INVISIBLE);
		permissionButton.setVisibility(View.INVISIBLE);
		refreshButton.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		loadMedia();
	}
	//整理选择媒体并抛出结果
	public final void shareSelectedMedia() {
		// The button is disabled at once, and the work runs 200 ms later on the current thread's
		// looper.
		nextButton.setText("请稍候...");
		nextButton.setTextColor(getColor(R.color.gray));
		nextButton.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				List<DatpubMedia> selectedList = new ArrayList<DatpubMedia>();
				for (int i = 0; i < mediaList.size(); i++) {
					DatpubMedia media = (DatpubMedia) mediaList.get(i);
					if (media.selected) {
						selectedList.add(media);
					}
				}
				// An empty selection shows a toast and restores the button, and it does not set
				// resultSent.
				if (selectedList.size() == 0) {
					Toaster.show("请选择要共享的目标！");
					nextButton.setText("下一步");
					nextButton.setTextColor(getColor(R.color.accentColor));
					nextButton.setEnabled(true);
					return;
				}
				if (resultSent){
					return;
				}
				resultSent = true;
				// The selected objects are also handed over through the static
				// HelperShare.shareList.
				HelperShare.shareList = selectedList;
				Intent data = new Intent();
				String selectList = "";
				// Paths are joined with "|", e.g. /a/1.jpg and /a/2.jpg give "/a/1.jpg|/a/2.jpg".
				for (int i = 0; i < selectedList.size(); i++) {
					selectList += selectedList.get(i).filePath;
					if (i < selectedList.size() - 1) {
						selectList += "|";
					}
				}
				data.putExtra("SelectedList", selectList);
				// The root is the parent path of the first selected file only; the result goes
				// back with code 2.
				data.putExtra("LocalPathRoot", UtilString.getParentPath(selectedList.get(0).filePath));
				ChooseMediaActivity.this.setResult(2, data);
				ChooseMediaActivity.this.finish();
			}
		}, 200);
	}
	//更新统计信息
	public void updateSelectionTitle(boolean simple) {
		int selected = 0;
		for (int i = 0; i < mediaList.size(); i++) {
			DatpubMedia media = (DatpubMedia) mediaList.get(i);
			if (media.selected) {
				selected++;
			}
		}
		TextView textTitle = findViewById(R.id.text_title_choose_media);
		String title = getString(R.string.choose_media);
		if (!simple) {
			title = String.format(title + " (%d/%d)", selected, mediaList.size());
		}
		textTitle.setText(title);
		selectedCount = selected;
		if (selected == 0) {
			nextButton.setTextColor(getColor(R.color.gray));
		} else {
			nextButton.setTextColor(getColor(R.color.accentColor));
		}
	}
}
