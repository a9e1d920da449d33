/*
 * Keeps references to the twelve child views of R.layout.fragment_local alongside its
 * ConstraintLayout root. inflate builds the layout unattached, optionally adds it to parent, and
 * defers to bind. bind searches for each ID in a fixed order and stops at the first absent one,
 * throwing with its resource name. Otherwise it returns a binding whose fields are all non-null.
 * No listeners, text or visibility are set here; the binding only collects references for the code
 * that drives the screen.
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

public final class FragmentLocalBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView bannerLocalFileTop;

  @NonNull
  public final ImageView lineLocalFileBottom;

  @NonNull
  public final ImageView lineLocalFileTop;

  @NonNull
  public final ProgressBar loadingLocalFile;

  @NonNull
  public final RecyclerView recyclerviewLocalFile;

  @NonNull
  public final TextView textLocalFileDelete;

  @NonNull
  public final TextView textLocalFileMove;

  @NonNull
  public final TextView textLocalFileNewfolder;

  @NonNull
  public final TextView textLocalFileOpen;

  @NonNull
  public final TextView textLocalFileRename;

  @NonNull
  public final TextView textNodataFile;

  @NonNull
  public final TextView textTitleLocalFile;

  /**
   * The constructor only assigns and does none of the lookups or checks that bind does, so direct
   * callers must supply real views.
   */
  public FragmentLocalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bannerLocalFileTop, @NonNull ImageView lineLocalFileBottom,
      @NonNull ImageView lineLocalFileTop, @NonNull ProgressBar loadingLocalFile,
      @NonNull RecyclerView recyclerviewLocalFile, @NonNull TextView textLocalFileDelete,
      @NonNull TextView textLocalFileMove, @NonNull TextView textLocalFileNewfolder,
      @NonNull TextView textLocalFileOpen, @NonNull TextView textLocalFileRename,
      @NonNull TextView textNodataFile, @NonNull TextView textTitleLocalFile) {
    this.rootView = rootView;
    this.bannerLocalFileTop = bannerLocalFileTop;
    this.lineLocalFileBottom = lineLocalFileBottom;
    this.lineLocalFileTop = lineLocalFileTop;
    this.loadingLocalFile = loadingLocalFile;
    this.recyclerviewLocalFile = recyclerviewLocalFile;
    this.textLocalFileDelete = textLocalFileDelete;
    this.textLocalFileMove = textLocalFileMove;
    this.textLocalFileNewfolder = textLocalFileNewfolder;
    this.textLocalFileOpen = textLocalFileOpen;
    this.textLocalFileRename = textLocalFileRename;
    this.textNodataFile = textNodataFile;
    this.textTitleLocalFile = textTitleLocalFile;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated root rather than parent, while parent
    // still supplies the type used to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_local, parent, false);
    // A true attachToParent requires a non-null parent, because the root is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalBinding bind(@NonNull View rootView) {
    // Each step assigns this before its lookup, so after a break it holds the ID of the view that
    // was not found.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the throw.
    missingId: {
      id = R.id.banner_local_file_top;
      // findChildViewById looks only below rootView and yields null for an absent ID; the result
      // is cast to the declared type.
      ImageView bannerLocalFileTop = ViewBindings.findChildViewById(rootView, id);
      if (bannerLocalFileTop == null) {
        break missingId;
      }

      id = R.id.line_local_file_bottom;
      ImageView lineLocalFileBottom = ViewBindings.findChildViewById(rootView, id);
      if (lineLocalFileBottom == null) {
        break missingId;
      }

      id = R.id.line_local_file_top;
      ImageView lineLocalFileTop = ViewBindings.findChildViewById(rootView, id);
      if (lineLocalFileTop == null) {
        break missingId;
      }

      id = R.id.loading_local_file;
      ProgressBar loadingLocalFile = ViewBindings.findChildViewById(rootView, id);
      if (loadingLocalFile == null) {
        break missingId;
      }

      id = R.id.recyclerview_local_file;
      // If recyclerview_local_file is missing, the five earlier lookups have succeeded, the seven
      // later ones never run, and the message names recyclerview_local_file.
      RecyclerView recyclerviewLocalFile = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewLocalFile == null) {
        break missingId;
      }

      id = R.id.text_local_file_delete;
      TextView textLocalFileDelete = ViewBindings.findChildViewById(rootView, id);
      if (textLocalFileDelete == null) {
        break missingId;
      }

      id = R.id.text_local_file_move;
      TextView textLocalFileMove = ViewBindings.findChildViewById(rootView, id);
      if (textLocalFileMove == null) {
        break missingId;
      }

      id = R.id.text_local_file_newfolder;
      TextView textLocalFileNewfolder = ViewBindings.findChildViewById(rootView, id);
      if (textLocalFileNewfolder == null) {
        break missingId;
      }

      id = R.id.text_local_file_open;
      TextView textLocalFileOpen = ViewBindings.findChildViewById(rootView, id);
      if (textLocalFileOpen == null) {
        break missingId;
      }

      id = R.id.text_local_file_rename;
      TextView textLocalFileRename = ViewBindings.findChildViewById(rootView, id);
      if (textLocalFileRename == null) {
        break missingId;
      }

      id = R.id.text_nodata_file;
      TextView textNodataFile = ViewBindings.findChildViewById(rootView, id);
      if (textNodataFile == null) {
        break missingId;
      }

      id = R.id.text_title_local_file;
      // This is the twelfth and last lookup; getting past it leads straight to the return.
      TextView textTitleLocalFile = ViewBindings.findChildViewById(rootView, id);
      if (textTitleLocalFile == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all twelve children were found, so a wrong
      // root type shows up as ClassCastException, not as a missing view.
      return new FragmentLocalBinding((ConstraintLayout) rootView, bannerLocalFileTop,
          lineLocalFileBottom, lineLocalFileTop, loadingLocalFile, recyclerviewLocalFile,
          textLocalFileDelete, textLocalFileMove, textLocalFileNewfolder, textLocalFileOpen,
          textLocalFileRename, textNodataFile, textTitleLocalFile);
    }
    // getResourceName renders the ID as package:type/entry, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The same exception reaches callers of inflate, since inflate returns whatever bind produces.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
