/*
 * Checks the privacy consent popup on its own. The popup is shown through an XPopup builder on a
 * started LoginActivity2. The test then reads the URL its WebView loaded and taps the agree
 * control. It expects the dialog to close and the popup's privacyAgreed flag to be set.
 */
package pub.dat.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pub.dat.android.AppTestBase;
import pub.dat.android.R;

@RunWith(RobolectricTestRunner.class)
public class CustomPopup_PrivacyTest extends AppTestBase {
    @Test
    public void showsThePolicyAndClosesOnceAgreed() {
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        CustomPopup_Privacy popup = new CustomPopup_Privacy(activity);
        // Back press and outside touch are turned off, so only the popup's own controls can close
        // it; getLatestDialog finds it because the popup is shown as a Dialog.
        new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(popup).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) dialog.findViewById(R.id.privacyContent)).getLastLoadedUrl());
        dialog.findViewById(R.id.chkAgreePrivacy).performClick();
        // The close can be posted to the main looper rather than done inside the click, so queued
        // work is run before isShowing is checked.
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(popup.privacyAgreed);
    }
}
