/*
 * Binds R.layout.fragment_share, exposing two Buttons, an ImageView, a FrameLayout and a TextView
 * under a ConstraintLayout root. inflate builds the layout unattached and defers to bind. bind
 * looks the five views up in order and either returns the binding or throws naming the first
 * missing ID.
 */
package pub.dat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.dat.android.R;

public final class FragmentShareBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button buttonShareLocal;

  @NonNull
  public final Button buttonShareRemote;

  @NonNull
  public final ImageView cardView;

  @NonNull
  public final FrameLayout frameShareContainer;

  @NonNull
  public final TextView textVline1;

  public FragmentShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonShareLocal, @NonNull Button buttonShareRemote,
      @NonNull ImageView cardView, @NonNull FrameLayout frameShareContainer,
      @NonNull TextView textVline1) {
    this.rootView = rootView;
    this.buttonShareLocal = buttonShareLocal;
    this.buttonShareRemote = buttonShareRemote;
    this.cardView = cardView;
    this.frameShareContainer = frameShareContainer;
    this.textVline1 = textVline1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root rather than parent; a true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Field names and resource IDs differ here: buttonShareLocal is filled from
      // R.id.btnShareLocal. Renaming the ID in the layout means changing this line, not the field.
      id = R.id.btnShareLocal;
      Button buttonShareLocal = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareLocal == null) {
        break missingId;
      }

      id = R.id.btnShareRemote;
      Button buttonShareRemote = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareRemote == null) {
        break missingId;
      }

      id = R.id.cardView;
      ImageView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The underscore in frameShare_container is dropped in the field name frameShareContainer.
      id = R.id.frameShare_container;
      FrameLayout frameShareContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameShareContainer == null) {
        break missingId;
      }

      id = R.id.text_vline1;
      TextView textVline1 = ViewBindings.findChildViewById(rootView, id);
      if (textVline1 == null) {
        break missingId;
      }

      // This is reached only when all five lookups succeed; the root cast to ConstraintLayout
      // happens here.
      return new FragmentShareBinding((ConstraintLayout) rootView, buttonShareLocal,
          buttonShareRemote, cardView, frameShareContainer, textVline1);
    }
    // id still holds the ID of the lookup that broke out, and it is reported by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
