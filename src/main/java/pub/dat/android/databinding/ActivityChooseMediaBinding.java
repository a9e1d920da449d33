/*
 * Gives typed, final access to the views of the activity_choose_media layout, so callers do not
 * have to repeat id lookups. Both inflate overloads build the view tree from that layout resource
 * and pass its root to bind. bind looks up each required child by id in a fixed order and stops at
 * the first one that is absent, throwing with that id's resource name. When every lookup succeeds,
 * bind hands all the views to the constructor. The root must be a ConstraintLayout, and rootView
 * and rootLayout end up referencing the same object.
 */
package pub.dat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.dat.android.R;

public final class ActivityChooseMediaBinding implements ViewBinding {
  /**
   * Root of the inflated tree that getRoot returns; bind sets it to the same object as rootLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView bannerToolbar;

  @NonNull
  public final TextView bannerToolbarClearAll;

  @NonNull
  public final TextView bannerToolbarSelectAll;

  @NonNull
  public final ImageView bannerTop;

  @NonNull
  public final TextView checkPermissionButton;

  @NonNull
  public final TextView mediaRefreshButton;

  @NonNull
  public final ImageView topLine;

  @NonNull
  public final ImageView backLink;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView noPhotoTips;

  @NonNull
  public final RecyclerView mediaRecyclerView;

  @NonNull
  public final TextView nextText;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the given views exactly as passed and checks nothing; bind is the path that confirms
   * each required view is present before calling this.
   */
  public ActivityChooseMediaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView bannerToolbar,
      @NonNull TextView bannerToolbarClearAll, @NonNull TextView bannerToolbarSelectAll,
      @NonNull ImageView bannerTop, @NonNull TextView checkPermissionButton,
      @NonNull TextView mediaRefreshButton, @NonNull ImageView topLine, @NonNull ImageView backLink,
      @NonNull ProgressBar loadingProgress, @NonNull TextView noPhotoTips,
      @NonNull RecyclerView mediaRecyclerView, @NonNull TextView nextText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.bannerToolbar = bannerToolbar;
    this.bannerToolbarClearAll = bannerToolbarClearAll;
    this.bannerToolbarSelectAll = bannerToolbarSelectAll;
    this.bannerTop = bannerTop;
    this.checkPermissionButton = checkPermissionButton;
    this.mediaRefreshButton = mediaRefreshButton;
    this.topLine = topLine;
    this.backLink = backLink;
    this.loadingProgress = loadingProgress;
    this.noPhotoTips = noPhotoTips;
    this.mediaRecyclerView = mediaRecyclerView;
    this.nextText = nextText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even though attach is false, so the inflater can still build layout
    // params for the root; attaching happens separately below. With attachToParent true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_choose_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseMediaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding that view's id, so the code
    // after the block runs only on failure, and success returns from inside.
    missingId: {
      // This cast throws ClassCastException before any lookup if the root is not a
      // ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // Lookups run in this fixed order, so if several views are absent, only the first one in
      // order is reported; for example, with both the toolbar banner and the title missing, the
      // banner's id is named.
      id = R.id.banner_choose_media_toolbar;
      // findChildViewById searches below the root by id, and the generic result is cast to the
      // declared type at this assignment, so a view of another class fails here.
      ImageView bannerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bannerToolbar == null) {
        break missingId;
      }

      id = R.id.banner_choose_media_toolbar_clearall;
      TextView bannerToolbarClearAll = ViewBindings.findChildViewById(rootView, id);
      if (bannerToolbarClearAll == null) {
        break missingId;
      }

      id = R.id.banner_choose_media_toolbar_selectall;
      TextView bannerToolbarSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (bannerToolbarSelectAll == null) {
        break missingId;
      }

      id = R.id.banner_choose_media_top;
      ImageView bannerTop = ViewBindings.findChildViewById(rootView, id);
      if (bannerTop == null) {
        break missingId;
      }

      id = R.id.btnCheckPermission;
      TextView checkPermissionButton = ViewBindings.findChildViewById(rootView, id);
      if (checkPermissionButton == null) {
        break missingId;
      }

      id = R.id.btnMediaRefresh;
      TextView mediaRefreshButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRefreshButton == null) {
        break missingId;
      }

      id = R.id.line_choose_media_top;
      ImageView topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      id = R.id.link_back_choose_media;
      ImageView backLink = ViewBindings.findChildViewById(rootView, id);
      if (backLink == null) {
        break missingId;
      }

      id = R.id.loading_chooseMedia;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.noPhotoTips;
      TextView noPhotoTips = ViewBindings.findChildViewById(rootView, id);
      if (noPhotoTips == null) {
        break missingId;
      }

      id = R.id.recyclerview_chooseMedia;
      RecyclerView mediaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mediaRecyclerView == null) {
        break missingId;
      }

      id = R.id.text_next_choose_media;
      TextView nextText = ViewBindings.findChildViewById(rootView, id);
      if (nextText == null) {
        break missingId;
      }

      id = R.id.text_title_choose_media;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups returned non-null views.
      return new ActivityChooseMediaBinding((ConstraintLayout) rootView, rootLayout, bannerToolbar,
          bannerToolbarClearAll, bannerToolbarSelectAll, bannerTop, checkPermissionButton,
          mediaRefreshButton, topLine, backLink, loadingProgress, noPhotoTips, mediaRecyclerView,
          nextText, titleText);
    }
    // Converts the numeric id of the failed lookup into its package:type/entry resource name, so
    // the message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A partial binding is never returned: any absent required view ends here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
