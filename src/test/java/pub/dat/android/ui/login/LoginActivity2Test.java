/*
 * Starts LoginActivity2 and checks that its layout was inflated, with a ConstraintLayout root
 * whose background is the R.color.mainBG color.
 */
package pub.dat.android.ui.login;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pub.dat.android.AppTestBase;
import pub.dat.android.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test extends AppTestBase {
    @Test
    public void opensItsLayout() {
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // android.R.id.content is the frame holding the inflated layout, so its child 0 is the
        // layout's root; either cast throws ClassCastException if the root or its background is of
        // another type.
        ConstraintLayout root = (ConstraintLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getColor(R.color.mainBG), ((ColorDrawable) root.getBackground()).getColor());
    }
}
