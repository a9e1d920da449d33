/*
 * Binds R.layout.fragment_contact: inflate builds the layout and passes its root to bind. bind
 * looks up five child views in a fixed order and returns a binding holding them, or throws naming
 * the first missing ID. The ProgressBar and RecyclerView are exposed only as references, and this
 * class sets no content or state on them.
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

public final class FragmentContactBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnAddContact;

  @NonNull
  public final ImageView lineContactTop;

  @NonNull
  public final ProgressBar loadingContact;

  @NonNull
  public final RecyclerView recyclerviewContact;

  @NonNull
  public final TextView textTitleContact;

  public FragmentContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnAddContact, @NonNull ImageView lineContactTop,
      @NonNull ProgressBar loadingContact, @NonNull RecyclerView recyclerviewContact,
      @NonNull TextView textTitleContact) {
    this.rootView = rootView;
    this.btnAddContact = btnAddContact;
    this.lineContactTop = lineContactTop;
    this.loadingContact = loadingContact;
    this.recyclerviewContact = recyclerviewContact;
    this.textTitleContact = textTitleContact;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned view is the layout root itself. Attaching,
    // which needs a non-null parent, happens afterwards.
    View root = inflater.inflate(R.layout.fragment_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first, so a break leaves id naming the missing view. For
    // example, if loading_contact is absent, the two views before it were found and the two after
    // it are never searched.
    missingId: {
      id = R.id.btn_add_contact;
      ImageView btnAddContact = ViewBindings.findChildViewById(rootView, id);
      if (btnAddContact == null) {
        break missingId;
      }

      id = R.id.line_contact_top;
      ImageView lineContactTop = ViewBindings.findChildViewById(rootView, id);
      if (lineContactTop == null) {
        break missingId;
      }

      id = R.id.loading_contact;
      ProgressBar loadingContact = ViewBindings.findChildViewById(rootView, id);
      if (loadingContact == null) {
        break missingId;
      }

      id = R.id.recyclerview_contact;
      RecyclerView recyclerviewContact = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewContact == null) {
        break missingId;
      }

      id = R.id.text_title_contact;
      TextView textTitleContact = ViewBindings.findChildViewById(rootView, id);
      if (textTitleContact == null) {
        break missingId;
      }

      // The cast of the root to ConstraintLayout runs only after all five lookups have succeeded.
      return new FragmentContactBinding((ConstraintLayout) rootView, btnAddContact, lineContactTop,
          loadingContact, recyclerviewContact, textTitleContact);
    }
    // The missing view is reported by its resource name instead of the raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
