/*
 * Gives typed access to the views of the activity_main layout: the root ConstraintLayout, a bottom
 * line image and a BottomNavigationView. Both inflate overloads build the view tree from that
 * layout resource and pass its root to bind. bind casts the root, then looks up the two children
 * by id, and throws with the first missing id's resource name. When both lookups succeed, bind
 * passes everything to the constructor.
 */
package pub.dat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import pub.dat.android.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView lineMainBottom;

  @NonNull
  public final BottomNavigationView navView;

  /**
   * Stores the given views exactly as passed; bind checks that each one is present first.
   */
  public ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView lineMainBottom,
      @NonNull BottomNavigationView navView) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.lineMainBottom = lineMainBottom;
    this.navView = navView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so layout params can be built for the root; with attachToParent
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    // A failed lookup breaks out with id naming that view; success returns from inside the block.
    missingId: {
      // Throws ClassCastException before any lookup if the root is not a ConstraintLayout;
      // rootLayout is the same object as rootView.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // The search is scoped to this root, so another layout that uses the same id name does not
      // interfere.
      id = R.id.line_mainBottom;
      ImageView lineMainBottom = ViewBindings.findChildViewById(rootView, id);
      if (lineMainBottom == null) {
        break missingId;
      }

      id = R.id.nav_view;
      BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, rootLayout, lineMainBottom,
          navView);
    }
    // Turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
