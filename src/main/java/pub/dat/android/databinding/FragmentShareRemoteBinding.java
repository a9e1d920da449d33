/*
 * Wraps the views of the fragment_share_remote layout in typed fields so callers can reach them
 * without their own lookups. inflate builds the layout and hands its root to bind. bind finds six
 * required children by id and passes them, with the root cast to ConstraintLayout, to the
 * constructor, which only stores them. If any child is absent, bind throws a NullPointerException
 * that names the missing resource instead of returning a partly filled binding.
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

public final class FragmentShareRemoteBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageShareRemoteAdd;

  @NonNull
  public final ImageView lineShareRemoteTop;

  @NonNull
  public final ProgressBar loadingShareRemoteConnect;

  @NonNull
  public final RecyclerView recyclerviewHostRemote;

  @NonNull
  public final TextView textShareRemoteAdd;

  @NonNull
  public final TextView textTitleBackup;

  public FragmentShareRemoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageShareRemoteAdd, @NonNull ImageView lineShareRemoteTop,
      @NonNull ProgressBar loadingShareRemoteConnect, @NonNull RecyclerView recyclerviewHostRemote,
      @NonNull TextView textShareRemoteAdd, @NonNull TextView textTitleBackup) {
    this.rootView = rootView;
    this.imageShareRemoteAdd = imageShareRemoteAdd;
    this.lineShareRemoteTop = lineShareRemoteTop;
    this.loadingShareRemoteConnect = loadingShareRemoteConnect;
    this.recyclerviewHostRemote = recyclerviewHostRemote;
    this.textShareRemoteAdd = textShareRemoteAdd;
    this.textTitleBackup = textTitleBackup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and then added by hand, so a true attachToParent
    // needs a non-null parent or addView fails.
    View root = inflater.inflate(R.layout.fragment_share_remote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareRemoteBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id naming the first view
    // in this order that could not be found. The code after the block can then report exactly that
    // resource.
    missingId: {
      id = R.id.image_share_remote_add;
      ImageView imageShareRemoteAdd = ViewBindings.findChildViewById(rootView, id);
      if (imageShareRemoteAdd == null) {
        break missingId;
      }

      id = R.id.line_share_remote_top;
      ImageView lineShareRemoteTop = ViewBindings.findChildViewById(rootView, id);
      if (lineShareRemoteTop == null) {
        break missingId;
      }

      id = R.id.loading_share_remote_connect;
      ProgressBar loadingShareRemoteConnect = ViewBindings.findChildViewById(rootView, id);
      if (loadingShareRemoteConnect == null) {
        break missingId;
      }

      id = R.id.recyclerview_host_remote;
      RecyclerView recyclerviewHostRemote = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewHostRemote == null) {
        break missingId;
      }

      id = R.id.text_share_remote_add;
      TextView textShareRemoteAdd = ViewBindings.findChildViewById(rootView, id);
      if (textShareRemoteAdd == null) {
        break missingId;
      }

      id = R.id.text_title_backup;
      TextView textTitleBackup = ViewBindings.findChildViewById(rootView, id);
      if (textTitleBackup == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a ConstraintLayout makes
      // bind throw ClassCastException here.
      return new FragmentShareRemoteBinding((ConstraintLayout) rootView, imageShareRemoteAdd,
          lineShareRemoteTop, loadingShareRemoteConnect, recyclerviewHostRemote,
          textShareRemoteAdd, textTitleBackup);
    }
    // getResourceName gives the full "package:type/entry" form, which makes the thrown message
    // point at the exact view id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
