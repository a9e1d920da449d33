/*
 * Gives typed, final access to the views of the activity_login layout, so callers do not have to
 * repeat id lookups. Both inflate overloads build the view tree from that layout resource and pass
 * its root to bind. bind looks up fourteen required children by id in a fixed order and stops at
 * the first one that is absent, throwing with that id's resource name. When every lookup succeeds,
 * bind hands all the views to the constructor. The root must be a ConstraintLayout, and rootView
 * and rootLayout reference the same object.
 */
package pub.dat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.dat.android.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the inflated tree that getRoot returns; bind sets it to the same object as rootLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout qrcodeContainer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView mainBottomLine;

  @NonNull
  public final ImageView mainTopLine;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final TextView deleteAccountText;

  @NonNull
  public final TextView offlineText;

  @NonNull
  public final TextView privacyAgreeHintText;

  @NonNull
  public final TextView qrInfoText;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView logoText;

  /**
   * Stores the given views exactly as passed and checks nothing; bind is the path that confirms
   * each required view is present before calling this.
   */
  public ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button loginButton,
      @NonNull ConstraintLayout rootLayout, @NonNull LinearLayout qrcodeContainer,
      @NonNull ImageView logo, @NonNull ImageView mainBottomLine, @NonNull ImageView mainTopLine,
      @NonNull ProgressBar loadingProgress, @NonNull ImageView qrcode,
      @NonNull TextView copyrightText, @NonNull TextView deleteAccountText,
      @NonNull TextView offlineText, @NonNull TextView privacyAgreeHintText,
      @NonNull TextView qrInfoText, @NonNull TextView versionText, @NonNull TextView logoText) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.rootLayout = rootLayout;
    this.qrcodeContainer = qrcodeContainer;
    this.logo = logo;
    this.mainBottomLine = mainBottomLine;
    this.mainTopLine = mainTopLine;
    this.loadingProgress = loadingProgress;
    this.qrcode = qrcode;
    this.copyrightText = copyrightText;
    this.deleteAccountText = deleteAccountText;
    this.offlineText = offlineText;
    this.privacyAgreeHintText = privacyAgreeHintText;
    this.qrInfoText = qrInfoText;
    this.versionText = versionText;
    this.logoText = logoText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even though attach is false, so the inflater can still build layout
    // params for the root; attaching happens separately below. With attachToParent true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding that view's id, so the code
    // after the block runs only on failure, and success returns from inside.
    missingId: {
      // The login button is looked up before the root cast below, so a tree that lacks btn_login
      // reports that id, even if its root is also not a ConstraintLayout.
      id = R.id.btn_login;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout, but only after
      // the button lookup has succeeded.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.container_qrcode;
      // findChildViewById searches below the root by id, and the generic result is cast to the
      // declared type at this assignment, so a container of another class fails here.
      LinearLayout qrcodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeContainer == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so if several views are absent, only the first one in
      // order is reported; for example, with both the logo and the version text missing, img_logo
      // is named.
      id = R.id.img_logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.line_mainBottom;
      ImageView mainBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomLine == null) {
        break missingId;
      }

      id = R.id.line_mainTop;
      ImageView mainTopLine = ViewBindings.findChildViewById(rootView, id);
      if (mainTopLine == null) {
        break missingId;
      }

      id = R.id.loading_login;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode == null) {
        break missingId;
      }

      id = R.id.text_copyright;
      TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.text_deleteaccount;
      TextView deleteAccountText = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountText == null) {
        break missingId;
      }

      id = R.id.text_offline;
      TextView offlineText = ViewBindings.findChildViewById(rootView, id);
      if (offlineText == null) {
        break missingId;
      }

      id = R.id.text_privacyAgreeHint;
      TextView privacyAgreeHintText = ViewBindings.findChildViewById(rootView, id);
      if (privacyAgreeHintText == null) {
        break missingId;
      }

      id = R.id.text_qrinfo;
      TextView qrInfoText = ViewBindings.findChildViewById(rootView, id);
      if (qrInfoText == null) {
        break missingId;
      }

      id = R.id.text_version;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.txt_logo;
      TextView logoText = ViewBindings.findChildViewById(rootView, id);
      if (logoText == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned non-null views.
      return new ActivityLoginBinding((ConstraintLayout) rootView, loginButton, rootLayout,
          qrcodeContainer, logo, mainBottomLine, mainTopLine, loadingProgress, qrcode,
          copyrightText, deleteAccountText, offlineText, privacyAgreeHintText, qrInfoText,
          versionText, logoText);
    }
    // Converts the numeric id of the failed lookup into its package:type/entry resource name, so
    // the message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A partial binding is never returned: any absent required view ends here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
