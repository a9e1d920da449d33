/*
 * Holds a root LinearLayout in a public, mutable field; getRoot returns it as stored, null until
 * assigned.
 */
package pub.dat.android.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogAlertLayoutBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
