/*
 * Centered popup that shows a title and a single OK button; pressing OK sets confirmed to true and
 * dismisses the popup.
 */
package pub.dat.android.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import pub.dat.android.R;

public class CustomPopup_Hint extends CenterPopupView {
	public String title;
	/**
	 * Stays false unless the OK button is pressed.
	 */
	public boolean confirmed;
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
	/**
	 * Never sets title, so subclasses must assign title before onCreate() runs.
	 */
	protected CustomPopup_Hint(Context context) {
		super(context);
	}
	@Override
	public int getImplLayoutId() {
		return R.layout.pop_hint;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TextView title_view = this.findViewById(R.id.input_dialog_title);
		// Shows whatever the subclass assigned to title.
		title_view.setText(title);
		this.findViewById(R.id.btn_confirm_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmed = true;
				dismiss();
			}
		});
	}
}
