/*
 * Centered XPopup dialog that shows a title with an OK button and, unless hideCancel is set, a
 * Cancel button; it records the choice in confirmed and then dismisses itself.
 */
package pub.dat.android.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import pub.dat.android.R;

public class CustomPopup_Confirm extends CenterPopupView {
	public String logTag = "CustomPopup_Confirm";
	/**
	 * Both constructors cast the context, so it must be an AppCompatActivity or a
	 * ClassCastException is thrown.
	 */
	public AppCompatActivity activity;
	public String title = "";
	/**
	 * False until OK is pressed; callers read it after the popup is dismissed.
	 */
	public boolean confirmed;
	public boolean hideCancel;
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
	public CustomPopup_Confirm(@NonNull Context context, String title) {
		super(context);
		activity = (AppCompatActivity) context;
		this.title = title;
	}
	public CustomPopup_Confirm(@NonNull Context context, String title, boolean hideCancel) {
		super(context);
		activity = (AppCompatActivity) context;
		this.title = title;
		this.hideCancel = hideCancel;
	}
	@Override
	public int getImplLayoutId() {
		return R.layout.pop_confirm;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TextView title_view = this.findViewById(R.id.input_dialog_title);
		title_view.setText(title);
		// GONE removes the Cancel button from the layout, not just from view.
		if (hideCancel){
			this.findViewById(R.id.btn_confirm_cancel).setVisibility(GONE);
		}
		this.findViewById(R.id.btn_confirm_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before dismiss() is called, so the value is already in place when it runs.
				confirmed = true;
				dismiss();
			}
		});
		this.findViewById(R.id.btn_confirm_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel sets false explicitly, so any earlier value is overwritten.
				confirmed = false;
				dismiss();
			}
		});
	}
}
