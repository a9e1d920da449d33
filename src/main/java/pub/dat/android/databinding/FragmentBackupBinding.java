/*
 * Holds references to the nineteen named child views of R.layout.fragment_backup, together with
 * its ConstraintLayout root. A caller either calls inflate, which builds the layout and passes its
 * root to bind, or calls bind on a root it already has. bind looks the views up in a fixed order
 * and builds the binding only when all of them are found. Otherwise it throws, naming the first ID
 * it could not find. Every field is final and set once by the constructor, so the references never
 * change after construction.
 */
package pub.dat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.dat.android.R;

/**
 * Implementing ViewBinding lets code that handles many bindings get the layout root through
 * getRoot without knowing this concrete type.
 */
public final class FragmentBackupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBackupCtl;

  @NonNull
  public final ImageView btnBackupFolderValue;

  @NonNull
  public final ImageView btnBackupHostAddress;

  @NonNull
  public final ToggleButton chkBackupTargetPhoto;

  @NonNull
  public final ToggleButton chkBackupTargetVideo;

  @NonNull
  public final TextView edtBackupFolder;

  @NonNull
  public final TextView edtBackupHostAddress;

  @NonNull
  public final TextView lblBackupFolderValue;

  @NonNull
  public final TextView lblBackupHostAddress;

  @NonNull
  public final TextView lblBackupHostTitle;

  @NonNull
  public final TextView lblBackupTitleTarget;

  @NonNull
  public final TextView lblBackupTitleTargetPhoto;

  @NonNull
  public final TextView lblBackupTitleTargetVideo;

  @NonNull
  public final ImageView lineBackupSplit2;

  @NonNull
  public final ImageView lineBackupSplit4;

  @NonNull
  public final ImageView lineBackupTop;

  @NonNull
  public final TextView textBackupStart;

  @NonNull
  public final TextView textTitleBackup;

  @NonNull
  public final ScrollView verticalScrollView;

  public FragmentBackupBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBackupCtl,
      @NonNull ImageView btnBackupFolderValue, @NonNull ImageView btnBackupHostAddress,
      @NonNull ToggleButton chkBackupTargetPhoto, @NonNull ToggleButton chkBackupTargetVideo,
      @NonNull TextView edtBackupFolder, @NonNull TextView edtBackupHostAddress,
      @NonNull TextView lblBackupFolderValue, @NonNull TextView lblBackupHostAddress,
      @NonNull TextView lblBackupHostTitle, @NonNull TextView lblBackupTitleTarget,
      @NonNull TextView lblBackupTitleTargetPhoto, @NonNull TextView lblBackupTitleTargetVideo,
      @NonNull ImageView lineBackupSplit2, @NonNull ImageView lineBackupSplit4,
      @NonNull ImageView lineBackupTop, @NonNull TextView textBackupStart,
      @NonNull TextView textTitleBackup, @NonNull ScrollView verticalScrollView) {
    this.rootView = rootView;
    this.btnBackupCtl = btnBackupCtl;
    this.btnBackupFolderValue = btnBackupFolderValue;
    this.btnBackupHostAddress = btnBackupHostAddress;
    this.chkBackupTargetPhoto = chkBackupTargetPhoto;
    this.chkBackupTargetVideo = chkBackupTargetVideo;
    this.edtBackupFolder = edtBackupFolder;
    this.edtBackupHostAddress = edtBackupHostAddress;
    this.lblBackupFolderValue = lblBackupFolderValue;
    this.lblBackupHostAddress = lblBackupHostAddress;
    this.lblBackupHostTitle = lblBackupHostTitle;
    this.lblBackupTitleTarget = lblBackupTitleTarget;
    this.lblBackupTitleTargetPhoto = lblBackupTitleTargetPhoto;
    this.lblBackupTitleTargetVideo = lblBackupTitleTargetVideo;
    this.lineBackupSplit2 = lineBackupSplit2;
    this.lineBackupSplit4 = lineBackupSplit4;
    this.lineBackupTop = lineBackupTop;
    this.textBackupStart = textBackupStart;
    this.textTitleBackup = textTitleBackup;
    this.verticalScrollView = verticalScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of parent. parent is still
    // passed so the root's layout attributes become layout params suited to that parent type.
    View root = inflater.inflate(R.layout.fragment_backup, parent, false);
    // Attaching is a separate addView step, so a non-null parent is required whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookup and validation are shared with callers that already hold an inflated view.
    return bind(root);
  }

  @NonNull
  public static FragmentBackupBinding bind(@NonNull View rootView) {
    // Each step assigns the ID here before its lookup, so after a break this variable names
    // exactly the view that was missing.
    int id;
    // This labeled block acts as a single exit: any failed lookup breaks past the return to the
    // throw below. The String declared later may reuse the label's name because labels have their
    // own namespace.
    missingId: {
      id = R.id.btn_backup_ctl;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // instead of throwing when the ID is absent.
      ImageView btnBackupCtl = ViewBindings.findChildViewById(rootView, id);
      if (btnBackupCtl == null) {
        break missingId;
      }

      // Lookups run in the constructor's argument order and only the first absent ID is reported,
      // so fixing one missing view can expose the next.
      id = R.id.btn_backup_folder_value;
      ImageView btnBackupFolderValue = ViewBindings.findChildViewById(rootView, id);
      if (btnBackupFolderValue == null) {
        break missingId;
      }

      id = R.id.btn_backup_host_address;
      ImageView btnBackupHostAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnBackupHostAddress == null) {
        break missingId;
      }

      id = R.id.chk_backup_target_photo;
      ToggleButton chkBackupTargetPhoto = ViewBindings.findChildViewById(rootView, id);
      if (chkBackupTargetPhoto == null) {
        break missingId;
      }

      id = R.id.chk_backup_target_video;
      ToggleButton chkBackupTargetVideo = ViewBindings.findChildViewById(rootView, id);
      if (chkBackupTargetVideo == null) {
        break missingId;
      }

      id = R.id.edt_backup_folder;
      TextView edtBackupFolder = ViewBindings.findChildViewById(rootView, id);
      if (edtBackupFolder == null) {
        break missingId;
      }

      id = R.id.edt_backup_host_address;
      TextView edtBackupHostAddress = ViewBindings.findChildViewById(rootView, id);
      if (edtBackupHostAddress == null) {
        break missingId;
      }

      id = R.id.lbl_backup_folder_value;
      TextView lblBackupFolderValue = ViewBindings.findChildViewById(rootView, id);
      if (lblBackupFolderValue == null) {
        break missingId;
      }

      id = R.id.lbl_backup_host_address;
      TextView lblBackupHostAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblBackupHostAddress == null) {
        break missingId;
      }

      id = R.id.lbl_backup_host_title;
      TextView lblBackupHostTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblBackupHostTitle == null) {
        break missingId;
      }

      id = R.id.lbl_backup_title_target;
      TextView lblBackupTitleTarget = ViewBindings.findChildViewById(rootView, id);
      if (lblBackupTitleTarget == null) {
        break missingId;
      }

      id = R.id.lbl_backup_title_target_photo;
      TextView lblBackupTitleTargetPhoto = ViewBindings.findChildViewById(rootView, id);
      if (lblBackupTitleTargetPhoto == null) {
        break missingId;
      }

      id = R.id.lbl_backup_title_target_video;
      TextView lblBackupTitleTargetVideo = ViewBindings.findChildViewById(rootView, id);
      if (lblBackupTitleTargetVideo == null) {
        break missingId;
      }

      id = R.id.line_backup_split2;
      ImageView lineBackupSplit2 = ViewBindings.findChildViewById(rootView, id);
      if (lineBackupSplit2 == null) {
        break missingId;
      }

      id = R.id.line_backup_split4;
      ImageView lineBackupSplit4 = ViewBindings.findChildViewById(rootView, id);
      if (lineBackupSplit4 == null) {
        break missingId;
      }

      id = R.id.line_backup_top;
      ImageView lineBackupTop = ViewBindings.findChildViewById(rootView, id);
      if (lineBackupTop == null) {
        break missingId;
      }

      id = R.id.text_backup_start;
      TextView textBackupStart = ViewBindings.findChildViewById(rootView, id);
      if (textBackupStart == null) {
        break missingId;
      }

      id = R.id.text_title_backup;
      TextView textTitleBackup = ViewBindings.findChildViewById(rootView, id);
      if (textTitleBackup == null) {
        break missingId;
      }

      // This is the last lookup; getting past it means all nineteen views were found.
      id = R.id.vertical_scroll_view;
      ScrollView verticalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (verticalScrollView == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded. A wrong root type therefore surfaces
      // as ClassCastException, while a missing child surfaces as the exception below.
      return new FragmentBackupBinding((ConstraintLayout) rootView, btnBackupCtl,
          btnBackupFolderValue, btnBackupHostAddress, chkBackupTargetPhoto, chkBackupTargetVideo,
          edtBackupFolder, edtBackupHostAddress, lblBackupFolderValue, lblBackupHostAddress,
          lblBackupHostTitle, lblBackupTitleTarget, lblBackupTitleTargetPhoto,
          lblBackupTitleTargetVideo, lineBackupSplit2, lineBackupSplit4, lineBackupTop,
          textBackupStart, textTitleBackup, verticalScrollView);
    }
    // getResourceName turns the numeric ID into package:type/entry form. For example, if
    // btn_backup_folder_value is absent, the first two lookups succeed, the third breaks, and the
    // message ends in :id/btn_backup_folder_value.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown from bind, and so also from inflate; no partially filled binding with null fields is
    // ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
