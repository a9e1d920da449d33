/*
 * Robolectric tests of the contacts tab, driven through the real screens: the add/edit screen, the
 * data-type and media choosers, and the popups that the sender and the receiver show. Helpers sign
 * in, open the tab, add contacts through ContactInfoActivity, and finish each child screen by
 * handing its result to the main activity and then destroying it as the system would. For sending,
 * the contact is the signed-in account itself, registered at the account service under a
 * test-specific e-mail, so one app instance shows both the sender's wait popup and the receiver's
 * accept popup. Popups are found among all shown dialogs by a view id, and toasts are checked by
 * exact text or by pattern.
 */
package pub.dat.android.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

import pub.dat.android.AppTestBase;
import pub.dat.android.MainActivity;
import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.common.ChooseDataTypeActivity;
import pub.dat.android.ui.common.ChooseMediaActivity;
import pub.dat.android.ui.share.ShareLocalTest;
import sdk.ApiServer;

/** The contacts tab: keep contacts, send them files, and receive files (the receiver is this same app, signed in under the contact's e-mail). */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTestBase {
    /**
     * A fresh folder per test, used as device storage for the photos put into the fake media
     * store.
     */
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs in and, as the system does for the main screen's CLEAR_TASK start, closes the login screen. */
    static MainActivity signInAsNewUser() throws Exception {
        // Sign-in leaves the login screen alive; destroying it here keeps it from acting on later
        // steps of the test.
        MainActivity main = signIn();
        destroy(SysConfig.loginActivity);
        return main;
    }

    /** What the system does with a screen that is finished or cleared from its task. */
    static void destroy(Activity a) {
        // Pause, stop and destroy are called in the order the system uses, then queued main-looper
        // work is run.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(a);
        system.callActivityOnStop(a);
        system.callActivityOnDestroy(a);
        idle();
    }

    /** Hands a finished screen's result back and lets the system destroy that screen. */
    static void back(MainActivity main, Activity done) {
        // The result must reach the main activity before the finished screen is destroyed.
        returnResult(main, done);
        destroy(done);
    }

    static RecyclerView contactsTab(MainActivity main) {
        // Tapping the bottom-navigation item must leave ContactFragment as the nav host's primary
        // fragment, or the test fails here.
        click(main.findViewById(R.id.navigation_remote));
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof ContactFragment);
        return main.findViewById(R.id.recyclerview_contact);
    }

    static View row(RecyclerView list, int i) {
        // An exact 1000 by 2000 measure and layout makes the RecyclerView bind its rows, so view
        // holders exist for the requested position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Fails with a null pointer if position i is not bound after that layout.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The add screen: e-mail, access code and alias typed in, saved. */
    static void addContact(MainActivity main, String email, String code, String alias) throws Exception {
        click(main.findViewById(R.id.btn_add_contact));
        // ShareLocalTest.open picks up the screen that the tap started.
        ContactInfoActivity info = ShareLocalTest.open(ContactInfoActivity.class);
        type(info, R.id.edt_contact_info_email, email);
        type(info, R.id.edt_contact_info_ccode, code);
        type(info, R.id.edt_contact_info_alias, alias);
        click(info.findViewById(R.id.btn_add_contact));
        // Saving finishes the add screen; back delivers its result so the contact list reloads.
        back(main, info);
    }

    /** This account as the contact: an e-mail and an access code at the account service, and that contact added. */
    static RecyclerView meAsContact(MainActivity main) throws Exception {
        // Registers this account's test e-mail and access code at the account service, so adding
        // that e-mail as a contact points back at this same account.
        ApiServer.setContact(SysConfig.currentUser.accountId, myEmail(), "code123");
        RecyclerView list = contactsTab(main);
        addContact(main, myEmail(), "code123", "Me");
        return list;
    }

    /** An e-mail of this test's own (the account service outlives a test). */
    static String myEmail() {
        return "me" + SysConfig.currentUser.accountId + "@mail.example";
    }

    static Dialog dialogWith(int id) {
        // Only dialogs still showing count, so a closed popup that has the same view id is
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    static Dialog waitForDialogWith(int id) throws Exception {
        // Polls until such a dialog appears, then looks it up again to return it.
        waitUntil(() -> dialogWith(id) != null);
        return dialogWith(id);
    }

    static boolean toasted(String text) {
        // The app's toasts use a custom view; the text is matched in its android.R.id.message
        // view.
        return ShadowToast.showedCustomToast(text, android.R.id.message);
    }

    /** Taps the contact, chooses photos and the first photo of the grid: the sender's wait popup opens. */
    static Dialog sendPhoto(MainActivity main, RecyclerView list) throws Exception {
        // Granting READ_MEDIA_IMAGES up front keeps the media chooser from asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Tapping the name of the first contact starts the choice of what to send.
        click(row(list, 0).findViewById(R.id.text_name));
        ChooseDataTypeActivity type = ShareLocalTest.open(ChooseDataTypeActivity.class);
        click(type.findViewById(R.id.card_choose_data_type_border_photo));
        // Picking photos finishes the type screen; its result makes the main activity open the
        // media chooser after the 500 ms idle.
        back(main, type);
        idleFor(500);
        ChooseMediaActivity chooser = ShareLocalTest.open(ChooseMediaActivity.class);
        Thread.sleep(300); // the grid loads twice when the permission is granted
        // Each poll idles 20 ms, so the grid's posted loading work can run until its first cell is
        // bound.
        waitUntil(() -> {
            idleFor(20);
            return chooser.recyclerView.findViewHolderForAdapterPosition(0) != null;
        });
        // Selects the first photo in the grid, which is the only photo the tests put in the store.
        click(((ChooseMediaActivity.MyViewHoder) chooser.recyclerView.findViewHolderForAdapterPosition(0)).mediaImage);
        click(chooser.nextButton);
        idleFor(300);
        // The chooser's result starts the transfer request, and the sender's wait popup,
        // identified by its cancel button, is returned.
        back(main, chooser);
        return waitForDialogWith(R.id.btn_dialog_wait_remote_user_cancel);
    }

    @Test
    public void addEditAndDeleteAContact() throws Exception {
        MainActivity main = signInAsNewUser();
        RecyclerView list = contactsTab(main);

        click(main.findViewById(R.id.btn_add_contact));
        ContactInfoActivity add = ShareLocalTest.open(ContactInfoActivity.class);
        assertEquals(add.getString(R.string.add_contact), text(add.getWindow().getDecorView(), R.id.text_title_contact_info));
        // A new contact has nothing to delete, so the delete button is hidden on the add screen.
        assertEquals(View.GONE, add.findViewById(R.id.btn_del_contact).getVisibility());
        type(add, R.id.edt_contact_info_email, "ann@mail");
        click(add.findViewById(R.id.btn_add_contact));
        // An e-mail without a dot in its domain is refused, and the add screen stays open.
        assertEquals("Please input valid email.", lastToast());
        assertFalse(add.isFinishing());
        type(add, R.id.edt_contact_info_email, "ann@mail.example");
        type(add, R.id.edt_contact_info_ccode, "abc123");
        type(add, R.id.edt_contact_info_alias, "Ann");
        click(add.findViewById(R.id.btn_add_contact));
        back(main, add);
        // Access code and alias may be left empty.
        addContact(main, "bob@mail.example", "", "");
        assertEquals(2, list.getAdapter().getItemCount());
        // With no alias the row shows the bare e-mail; with one it shows "(alias) e-mail". Here
        // bob is row 0 and Ann row 1.
        assertEquals("bob@mail.example", text(row(list, 0), R.id.text_name));
        assertEquals("(Ann) ann@mail.example", text(row(list, 1), R.id.text_name));

        click(row(list, 1).findViewById(R.id.btn_edit));
        ContactInfoActivity edit = ShareLocalTest.open(ContactInfoActivity.class);
        assertEquals(edit.getString(R.string.edt_contact), text(edit.getWindow().getDecorView(), R.id.text_title_contact_info));
        // The edit screen is filled from the saved contact, access code included.
        assertEquals("abc123", ((EditText) edit.findViewById(R.id.edt_contact_info_ccode)).getText().toString());
        type(edit, R.id.edt_contact_info_alias, "Annie");
        click(edit.findViewById(R.id.btn_add_contact));
        back(main, edit);
        assertEquals("(Annie) ann@mail.example", text(row(list, 1), R.id.text_name));

        click(row(list, 1).findViewById(R.id.btn_edit));
        ContactInfoActivity del = ShareLocalTest.open(ContactInfoActivity.class);
        click(del.findViewById(R.id.btn_del_contact));
        assertEquals("Delete this contact?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.input_dialog_title));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_cancel));
        // Cancelling the confirm popup keeps both the contact and the edit screen.
        assertFalse(del.isFinishing());
        click(del.findViewById(R.id.btn_del_contact));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok));
        back(main, del);
        // Only bob is left after the confirmed delete.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("bob@mail.example", text(row(list, 0), R.id.text_name));
    }

    @Test
    public void sendPhotosToAContactWhoAccepts() throws Exception {
        // Installs the fake media store from ShareLocalTest, into which the test photo is added.
        ShareLocalTest.MediaStore.install();
        File photo = ShareLocalTest.photo(device.getRoot(), "a.jpg");
        ShareLocalTest.MediaStore.images.add(photo);
        MainActivity main = signInAsNewUser();
        // This account is now its own contact, so the same app both sends and receives.
        RecyclerView list = meAsContact(main);

        Dialog wait = sendPhoto(main, list);
        // The sender's wait popup has a running counter; the test waits until it shows 28.
        waitUntil(() -> text(wait.getWindow().getDecorView(), R.id.text_counter).equals("28"));
        Dialog receive = waitForDialogWith(R.id.btn_wait_local_ok);
        View popup = receive.getWindow().getDecorView();
        assertEquals("[" + SysConfig.currentUser.accountName + "] is sending files to you", text(popup, R.id.text_remote_send_title));
        assertEquals("a.jpg...1 file", text(popup, R.id.text_remote_send_info));

        // Timer threads alive before accepting; the final wait requires every timer thread then
        // alive to be one of these, so any polling thread started after this point has ended.
        Set<Thread> polling = timerThreads();
        click(popup.findViewById(R.id.btn_wait_local_ok));
        click(popup.findViewById(R.id.btn_wait_local_ok)); // an impatient second tap
        // The first tap shows the loading indicator on the receiver's popup.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.loading_when_send_file).getVisibility());
        Dialog upload = waitForDialogWith(R.id.text_remote_file_upload_info);
        // The sender's wait popup is already closed when the upload popup appears.
        assertFalse(wait.isShowing());
        assertEquals(main.getString(R.string.send_file), text(upload.getWindow().getDecorView(), R.id.text_remote_send_title));
        File received = new File(Env.getReceivedDir(), "a.jpg");
        waitUntil(() -> !upload.isShowing() && !receive.isShowing());
        // Same length as the original photo, so the whole file arrived in the received folder.
        assertEquals(photo.length(), received.length());
        // After the transfer the receiver's info reads like "(1/1) \n\r a.jpg \n\r 12.5 KB/s":
        // file index out of 1, file name, then speed in KB/s or MB/s.
        assertTrue(text(popup, R.id.text_remote_send_info).matches("\\(\\d/1\\) \n\r a.jpg \n\r [\\d.]+ [KM]B/s"));
        assertTrue(toasted("File transfer finished.\n\r \n\r Save at local folder: \n\r" + main.getString(R.string.my_received)));
        assertTrue(toastMatching("Upload finished: 1 file\\(s\\) , [\\d.]+ [KM]B/s"));
        // Both sides must stop polling once the transfer is done.
        waitUntil(() -> polling.containsAll(timerThreads())); // both sides stopped polling
    }

    @Test
    public void theReceiverDeclinesAndTheSenderCancels() throws Exception {
        ShareLocalTest.MediaStore.install();
        ShareLocalTest.MediaStore.images.add(ShareLocalTest.photo(device.getRoot(), "a.jpg"));
        MainActivity main = signInAsNewUser();
        RecyclerView list = meAsContact(main);

        Dialog wait = sendPhoto(main, list);
        // The receiver declines: the sender's wait popup closes with a reject toast, and no upload
        // popup is opened.
        click(waitForDialogWith(R.id.btn_wait_local_cancel).findViewById(R.id.btn_wait_local_cancel));
        waitUntil(() -> !wait.isShowing());
        assertTrue(toasted(main.getString(R.string.user_reject_to_receive_files)));
        assertNull(dialogWith(R.id.text_remote_file_upload_info));

        Dialog again = sendPhoto(main, list);
        Dialog receive = waitForDialogWith(R.id.btn_wait_local_ok);
        // This time the sender cancels while the receiver's accept popup is still shown; each side
        // shows its own cancel toast.
        click(again.findViewById(R.id.btn_dialog_wait_remote_user_cancel));
        assertFalse(again.isShowing());
        assertEquals(main.getString(R.string.file_transfer_has_been_canceled), lastToast());
        waitUntil(() -> !receive.isShowing());
        assertEquals("Remote user canceled file transfer.", lastToast());
        // Nothing was received, so no file is saved.
        assertFalse(new File(Env.getReceivedDir(), "a.jpg").exists());
    }

    @Test
    public void aContactWithAWrongCodeOfflineOrBusyIsRefused() throws Exception {
        MainActivity main = signInAsNewUser();
        ApiServer.setContact(SysConfig.currentUser.accountId, myEmail(), "code123");
        // Amy is registered under a second account that has no app signed in, so she looks
        // offline.
        ApiServer.setContact(ApiServer.account("a phone that is off").id, "amy@mail.example", "amy123");
        RecyclerView list = contactsTab(main);
        // Three contacts: this account with a wrong code (row 0), amy (row 1), and this account
        // with the right code (row 2).
        addContact(main, myEmail(), "nope123", "A");
        addContact(main, "amy@mail.example", "amy123", "B");
        addContact(main, myEmail(), "code123", "C");

        click(row(list, 0).findViewById(R.id.text_name));
        // The wrong access code is refused by the account service.
        waitUntil(() -> toasted("Invalid Datpub contact, please check the Email and Access Code."));
        click(row(list, 1).findViewById(R.id.text_name));
        waitUntil(() -> toasted(main.getString(R.string.invalid_remote_host)));
        // With the add screen opened on top, this same app, as the receiver, reports busy.
        click(main.findViewById(R.id.btn_add_contact)); // the receiver is on another screen
        ShareLocalTest.open(ContactInfoActivity.class);
        click(row(list, 2).findViewById(R.id.text_name));
        waitUntil(() -> toasted(main.getString(R.string.remote_user_is_busy_please_try_again_later)));
        // None of the three taps got through to a chooser screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static boolean toastMatching(String regex) {
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            if (((TextView) t.getView().findViewById(android.R.id.message)).getText().toString().matches(regex)) return true;
        return false;
    }
}
