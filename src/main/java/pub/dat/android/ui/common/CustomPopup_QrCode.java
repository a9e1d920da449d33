/*
 * Shows a centered popup with a QR code image of the string passed to the constructor, plus an OK
 * button that sets confirmed and closes it.
 */
package pub.dat.android.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import pub.dat.android.R;
import pub.dat.android.util.UtilMedia;

public class CustomPopup_QrCode extends CenterPopupView {
    public AppCompatActivity activity;
    public String tag = "CustomPopup_QrCode";

    /**
     * Becomes true only through the OK button; nothing in this class resets it.
     */
    public boolean confirmed = false;
    public String content="";

    /**
     * The context is cast to AppCompatActivity, so another Context type throws ClassCastException;
     * content is kept for onCreate.
     */
    public CustomPopup_QrCode(Context context,String content) {
        super(context);
        this.activity = (AppCompatActivity) context;
        this.content=content;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_qrcode;
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageView imageView=findViewById(R.id.qrcode);
        // The bitmap is built when the popup is created, at the 180 by 180 size passed to
        // UtilMedia.createQrCode, so content must be set before onCreate runs.
        imageView.setImageBitmap(UtilMedia.createQrCode(content,180,180));


        //OK 按钮
        findViewById(R.id.btn_confirm_ok)
                .setOnClickListener(
                        new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // Set before dismiss() so confirmed is already true when the popup
                                // closes.
                                confirmed=true;

                                dismiss();
                            }
                        }
                );
    }
}
