/*
 * Screen for adding or editing one contact. onCreate inflates the layout, then initViews wires the
 * buttons and picks the mode from the "uuid_cp" intent extra: an empty value means add mode with
 * the delete controls hidden, and any other value means edit mode with the stored contact loaded
 * into the three fields. Saving validates the email, then updates or inserts through
 * HelperContact. Deleting asks for confirmation first. Both paths set result code 1 and finish.
 */
package pub.dat.android.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.ui.common.CustomPopup_Confirm;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilValid;

public class ContactInfoActivity extends AppCompatActivity {

    String contactUuid = "";
    boolean editMode = false;
    /**
     * In edit mode this holds the record loaded by loadContact and is changed in place on save. In
     * add mode it stays null until saveContact creates it.
     */
    HelperContact.ContactPerson contact = null;

    EditText emailInput;
    EditText accessCodeInput;
    EditText aliasInput;

    private void initViews() {
        this.getSupportActionBar().hide();

        this.emailInput = findViewById(R.id.edt_contact_info_email);
        this.accessCodeInput = findViewById(R.id.edt_contact_info_ccode);
        this.aliasInput = findViewById(R.id.edt_contact_info_alias);

        View backLink = findViewById(R.id.link_back_contact_info);
        backLink.setOnClickListener(v -> finish());

        View btnAdd = findViewById(R.id.btn_add_contact);
        btnAdd.setOnClickListener(v -> saveContact());

        // getStringExtra gives null when the extra is absent, which the check below handles the
        // same as an empty value.
        this.contactUuid = this.getIntent().getStringExtra("uuid_cp");
        TextView btnDel = findViewById(R.id.btn_del_contact);
        TextView btnDelSplit = findViewById(R.id.btn_del_contact_split);
        if(UtilString.isNullOrEmpty(this.contactUuid)){
            editMode = false;
            btnDel.setVisibility(View.GONE);
            btnDelSplit.setVisibility(View.GONE);
        }else {
            editMode = true;
            loadContact();
        }
        // The listener is attached in both modes, but in add mode the button is already hidden.
        btnDel.setOnClickListener(v -> confirmDelete());
        TextView addTitle = findViewById(R.id.text_title_contact_info);
        if(editMode){
            addTitle.setText(R.string.edt_contact);
        }else{
            addTitle.setText(R.string.add_contact);
        }
    }

    private void saveContact() {
        String email = this.emailInput.getText().toString();
        // An email that fails validation ends the save here and nothing is stored.
        if(!UtilValid.validateEmailField(email)) return;
        if(editMode){
            // The loaded uuid_cp is left unchanged so the update hits the same row. cpname and
            // cpmobile keep their loaded values.
            this.contact.cpmail = email;
            this.contact.accesscode = this.accessCodeInput.getText().toString();
            this.contact.aliasname = this.aliasInput.getText().toString();
            HelperContact.updateContact(contact);
        }else{
            this.contact = new HelperContact.ContactPerson();
            // A new contact gets a fresh random uuid as its key. cpname and cpmobile stay at their
            // empty defaults.
            this.contact.uuid_cp = UtilString.randomUuid();
            this.contact.cpmail = email;
            this.contact.accesscode = this.accessCodeInput.getText().toString();
            this.contact.aliasname = this.aliasInput.getText().toString();
            HelperContact.insertContact(contact);
        }
        // The same result code 1 is used after a delete, so a caller sees one value for any
        // change.
        setResult(1);
        finish();
    }

    private void confirmDelete() {
        CustomPopup_Confirm popupConfirm = new CustomPopup_Confirm(this, "Delete this contact?");
        // The builder gets the application context from Env, while the popup itself was built with
        // this activity.
        XPopup.Builder builder = new XPopup.Builder(Env.AppContext);
        builder.dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView basePopupView) {
                        // The flag is read only once the popup has closed. The contact is deleted
                        // only if the popup left confirmed set to true.
                        boolean toDelete =  popupConfirm.confirmed;
                        if(toDelete) {
                            HelperContact.deleteContact(contactUuid);
                            setResult(1);
                            finish();
                        }
                    }
                })
                .asCustom(popupConfirm)
                .show();
    }

    private void loadContact() {
        // Edit mode expects a row with this uuid to exist, because the fields below are read from
        // the result directly.
        this.contact = HelperContact.findContact(this.contactUuid);
        this.emailInput.setText(this.contact.cpmail);
        this.accessCodeInput.setText(this.contact.accesscode);
        this.aliasInput.setText(this.contact.aliasname);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls find nothing.
        setContentView(R.layout.activity_contact_info);
        this.initViews();
    }

}
