/*
 * Holds a root ConstraintLayout in a public, mutable field; getRoot returns it as stored, null
 * until something assigns it.
 */
package pub.dat.android.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityAudioPlayer2Binding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
