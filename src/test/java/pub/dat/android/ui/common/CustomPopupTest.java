/*
 * Robolectric tests of two XPopup dialogs, each shown over a set-up LoginActivity2.
 * CustomPopup_Hint shows its title and sets confirmed when its OK button closes it.
 * CustomPopup_LocalShareSetting writes each of its three toggles to UtilDB the moment it is
 * clicked, reads the stored values back when shown again, and tells through confirmed whether OK
 * or cancel dismissed it. The show helper attaches a dismiss callback that collects that flag, so
 * one list records the answer of every popup in order.
 */
package pub.dat.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pub.dat.android.AppTestBase;
import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.ui.login.LoginActivity2;
import pub.dat.android.util.UtilDB;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupTest extends AppTestBase {
    /**
     * A fresh, fully set-up LoginActivity2 per call gives the popups a live activity context.
     */
    static LoginActivity2 host() {
        return Robolectric.buildActivity(LoginActivity2.class).setup().get();
    }

    @Test
    public void hintShowsItsTextAndClosesOnOk() {
        CustomPopup_Hint hint = new CustomPopup_Hint(host());
        hint.title = "Nothing to back up yet.";
        // XPopup puts the custom view in a Dialog, so ShadowDialog.getLatestDialog below finds it.
        new XPopup.Builder(hint.getContext()).asCustom(hint).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Nothing to back up yet.", ((TextView) dialog.findViewById(R.id.input_dialog_title)).getText().toString());
        dialog.findViewById(R.id.btn_confirm_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(hint.confirmed);
    }

    @Test
    public void localShareSettingStoresEachToggleAndReportsConfirmOrCancel() {
        LoginActivity2 activity = host();
        // UtilDB must be initialised with a context before the toggles can store their values.
        UtilDB.init(activity);
        List<Boolean> answers = new ArrayList<>();
        CustomPopup_LocalShareSetting popup = show(activity, answers);
        // Upload, download and delete are each switched on here.
        popup.uploadToggle.performClick();
        popup.downloadToggle.performClick();
        popup.deleteToggle.performClick();
        // The delete toggle's "1" is already stored before the popup is confirmed, so each click
        // writes at once.
        assertEquals("1", UtilDB.getIcon(Env.IsAllowRemoteFMKey));
        // A second click switches delete off again and overwrites its key with "0"; the other two
        // keys keep "1".
        popup.deleteToggle.performClick();
        assertEquals("1", UtilDB.getIcon(Env.IsAllowRemoteUploadKey));
        assertEquals("1", UtilDB.getIcon(Env.IsAllowRemoteDownloadKey));
        assertEquals("0", UtilDB.getIcon(Env.IsAllowRemoteFMKey));
        popup.findViewById(R.id.btn_confirm_ok).performClick();
        idle();

        // A new popup for the same activity loads its toggle states from UtilDB: upload and
        // download on, delete off.
        CustomPopup_LocalShareSetting again = show(activity, answers);
        assertTrue(again.uploadToggle.isChecked() && again.downloadToggle.isChecked());
        assertFalse(again.deleteToggle.isChecked());
        again.findViewById(R.id.btn_confirm_cancel).performClick();
        idle();
        // One answer per dismissal, in order: the first popup closed by OK gave true, the second
        // closed by cancel gave false.
        assertEquals(List.of(true, false), answers);
    }

    static CustomPopup_LocalShareSetting show(LoginActivity2 activity, List<Boolean> answers) {
        CustomPopup_LocalShareSetting popup = new CustomPopup_LocalShareSetting(activity);
        new XPopup.Builder(activity).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView view) {
                // Read at dismiss time, after the button has set it, so each answer reflects the
                // button that closed the popup.
                answers.add(popup.confirmed);
            }
        }).asCustom(popup).show();
        return popup;
    }
}
