/*
 * A centred XPopup dialog that shows the bundled privacy page in a WebView and closes once the
 * agree box is ticked. It leaves privacyAgreed set to true for whoever reads it after dismissal.
 * The base class inflates getImplLayoutId's layout before onCreate looks up the views.
 */
package pub.dat.android.ui.login;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import pub.dat.android.R;

public class CustomPopup_Privacy extends CenterPopupView {
    public String logTag = "CustomPopup_Privacy";
    public AppCompatActivity activity;
    /**
     * Starts false and only becomes true in the agree listener, just before the popup dismisses.
     */
    public boolean privacyAgreed;

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    /**
     * Width and height return 0, while the max-size and animator overrides defer to the base
     * class.
     */
    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    public CustomPopup_Privacy(@NonNull Context context) {
        super(context);
        // The cast throws ClassCastException if the popup is built with a context that is not an
        // AppCompatActivity.
        activity = (AppCompatActivity) context;


    }

    @Override
    public void onCreate() {
        super.onCreate();

        WebView wv = findViewById(R.id.privacyContent);
        wv.loadUrl("file:///android_asset/privacy.html");


        CheckBox chkAgreePrivacy = findViewById(R.id.chkAgreePrivacy);
        // Agreeing closes the popup
        chkAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking does nothing; only a tick sets the flag and closes.
                if (chkAgreePrivacy.isChecked()) {
                    privacyAgreed = true;
                    dismiss();
                }
            }
        });
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_privacy;
    }

}
