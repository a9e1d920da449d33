/*
 * Collects references to the seventeen child views of R.layout.fragment_share_local: nine
 * ImageViews and eight TextViews under a ConstraintLayout root. The card border and card icon
 * views come in file, photo and video sets, matching three text views with the same suffixes.
 * inflate builds the layout unattached and passes the root to bind. bind searches for each ID in
 * the order the constructor takes them and returns a fully populated binding when all are found.
 * Otherwise it throws a NullPointerException naming the first ID that was absent.
 */
package pub.dat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.dat.android.R;

public final class FragmentShareLocalBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardShareLocalBorderFile;

  @NonNull
  public final ImageView cardShareLocalBorderPhoto;

  @NonNull
  public final ImageView cardShareLocalBorderVideo;

  @NonNull
  public final ImageView cardShareLocalIconFile;

  @NonNull
  public final ImageView cardShareLocalIconPhoto;

  @NonNull
  public final ImageView cardShareLocalIconVideo;

  @NonNull
  public final ImageView imgAccount;

  @NonNull
  public final ImageView imgAccountBg;

  @NonNull
  public final ImageView lineHorShareMid;

  @NonNull
  public final TextView textAccountName;

  @NonNull
  public final TextView textExitapp;

  @NonNull
  public final TextView textMemberType;

  @NonNull
  public final TextView textPrivacy;

  @NonNull
  public final TextView textShareMyData;

  @NonNull
  public final TextView textShareMyDataFile;

  @NonNull
  public final TextView textShareMyDataPhoto;

  @NonNull
  public final TextView textShareMyDataVideo;

  public FragmentShareLocalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cardShareLocalBorderFile, @NonNull ImageView cardShareLocalBorderPhoto,
      @NonNull ImageView cardShareLocalBorderVideo, @NonNull ImageView cardShareLocalIconFile,
      @NonNull ImageView cardShareLocalIconPhoto, @NonNull ImageView cardShareLocalIconVideo,
      @NonNull ImageView imgAccount, @NonNull ImageView imgAccountBg,
      @NonNull ImageView lineHorShareMid, @NonNull TextView textAccountName,
      @NonNull TextView textExitapp, @NonNull TextView textMemberType,
      @NonNull TextView textPrivacy, @NonNull TextView textShareMyData,
      @NonNull TextView textShareMyDataFile, @NonNull TextView textShareMyDataPhoto,
      @NonNull TextView textShareMyDataVideo) {
    this.rootView = rootView;
    this.cardShareLocalBorderFile = cardShareLocalBorderFile;
    this.cardShareLocalBorderPhoto = cardShareLocalBorderPhoto;
    this.cardShareLocalBorderVideo = cardShareLocalBorderVideo;
    this.cardShareLocalIconFile = cardShareLocalIconFile;
    this.cardShareLocalIconPhoto = cardShareLocalIconPhoto;
    this.cardShareLocalIconVideo = cardShareLocalIconVideo;
    this.imgAccount = imgAccount;
    this.imgAccountBg = imgAccountBg;
    this.lineHorShareMid = lineHorShareMid;
    this.textAccountName = textAccountName;
    this.textExitapp = textExitapp;
    this.textMemberType = textMemberType;
    this.textPrivacy = textPrivacy;
    this.textShareMyData = textShareMyData;
    this.textShareMyDataFile = textShareMyDataFile;
    this.textShareMyDataPhoto = textShareMyDataPhoto;
    this.textShareMyDataVideo = textShareMyDataVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareLocalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself, while parent still decides what kind of
    // layout params the root gets.
    View root = inflater.inflate(R.layout.fragment_share_local, parent, false);
    // The root is added to parent only on request; a true attachToParent with a null parent cannot
    // be attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareLocalBinding bind(@NonNull View rootView) {
    // Each step writes its ID here before looking it up, so after a break this holds the missing
    // view's ID.
    int id;
    // A failed lookup breaks out of this labeled block, past the return, to the throw at the end.
    missingId: {
      id = R.id.card_share_local_border_file;
      // findChildViewById searches below rootView, not rootView itself, and returns null for an
      // absent ID instead of throwing.
      ImageView cardShareLocalBorderFile = ViewBindings.findChildViewById(rootView, id);
      if (cardShareLocalBorderFile == null) {
        break missingId;
      }

      id = R.id.card_share_local_border_photo;
      ImageView cardShareLocalBorderPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardShareLocalBorderPhoto == null) {
        break missingId;
      }

      id = R.id.card_share_local_border_video;
      ImageView cardShareLocalBorderVideo = ViewBindings.findChildViewById(rootView, id);
      if (cardShareLocalBorderVideo == null) {
        break missingId;
      }

      id = R.id.card_share_local_icon_file;
      ImageView cardShareLocalIconFile = ViewBindings.findChildViewById(rootView, id);
      if (cardShareLocalIconFile == null) {
        break missingId;
      }

      id = R.id.card_share_local_icon_photo;
      ImageView cardShareLocalIconPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardShareLocalIconPhoto == null) {
        break missingId;
      }

      id = R.id.card_share_local_icon_video;
      ImageView cardShareLocalIconVideo = ViewBindings.findChildViewById(rootView, id);
      if (cardShareLocalIconVideo == null) {
        break missingId;
      }

      id = R.id.img_account;
      ImageView imgAccount = ViewBindings.findChildViewById(rootView, id);
      if (imgAccount == null) {
        break missingId;
      }

      id = R.id.img_account_bg;
      ImageView imgAccountBg = ViewBindings.findChildViewById(rootView, id);
      if (imgAccountBg == null) {
        break missingId;
      }

      id = R.id.line_hor_share_mid;
      ImageView lineHorShareMid = ViewBindings.findChildViewById(rootView, id);
      if (lineHorShareMid == null) {
        break missingId;
      }

      // text_accountName and text_memberType mix cases in the resource ID, while the other IDs
      // here use only lowercase and underscores; the field names are camelCase either way.
      id = R.id.text_accountName;
      TextView textAccountName = ViewBindings.findChildViewById(rootView, id);
      if (textAccountName == null) {
        break missingId;
      }

      id = R.id.text_exitapp;
      TextView textExitapp = ViewBindings.findChildViewById(rootView, id);
      if (textExitapp == null) {
        break missingId;
      }

      id = R.id.text_memberType;
      TextView textMemberType = ViewBindings.findChildViewById(rootView, id);
      if (textMemberType == null) {
        break missingId;
      }

      id = R.id.text_privacy;
      TextView textPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (textPrivacy == null) {
        break missingId;
      }

      id = R.id.text_share_my_data;
      TextView textShareMyData = ViewBindings.findChildViewById(rootView, id);
      if (textShareMyData == null) {
        break missingId;
      }

      id = R.id.text_share_my_data_file;
      TextView textShareMyDataFile = ViewBindings.findChildViewById(rootView, id);
      if (textShareMyDataFile == null) {
        break missingId;
      }

      id = R.id.text_share_my_data_photo;
      TextView textShareMyDataPhoto = ViewBindings.findChildViewById(rootView, id);
      if (textShareMyDataPhoto == null) {
        break missingId;
      }

      id = R.id.text_share_my_data_video;
      // This is the seventeenth and last lookup; getting past it means every required view is
      // present.
      TextView textShareMyDataVideo = ViewBindings.findChildViewById(rootView, id);
      if (textShareMyDataVideo == null) {
        break missingId;
      }

      // The argument order must match the constructor exactly, because many parameters share a
      // type and a swap would still compile.
      return new FragmentShareLocalBinding((ConstraintLayout) rootView, cardShareLocalBorderFile,
          cardShareLocalBorderPhoto, cardShareLocalBorderVideo, cardShareLocalIconFile,
          cardShareLocalIconPhoto, cardShareLocalIconVideo, imgAccount, imgAccountBg,
          lineHorShareMid, textAccountName, textExitapp, textMemberType, textPrivacy,
          textShareMyData, textShareMyDataFile, textShareMyDataPhoto, textShareMyDataVideo);
    }
    // getResourceName gives package:type/entry. For example, a missing img_account, the seventh
    // lookup, yields a message ending in :id/img_account.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown from bind and so also from inflate; callers never receive a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
