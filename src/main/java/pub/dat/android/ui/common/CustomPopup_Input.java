/*
 * Centered popup with a title and a text field prefilled with initialValue; Cancel or Confirm
 * records -1 or 1 in result and dismisses, and the typed text can then be read with getInputValue.
 */
package pub.dat.android.ui.common;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import pub.dat.android.R;

public class CustomPopup_Input extends CenterPopupView {
	public String logTag = "CustomPopup_Input";
	public AppCompatActivity activity;
	public String title = "";
	public String initialValue = "";
	/**
	 * 0 until a button is pressed, then -1 for Cancel or 1 for Confirm.
	 */
	public int result = 0;
	public EditText inputField;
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
	public CustomPopup_Input(@NonNull Context context, String title) {
		super(context);
		// The cast requires an AppCompatActivity context, otherwise a ClassCastException is
		// thrown.
		activity = (AppCompatActivity) context;
		this.title = title;
	}
	public CustomPopup_Input(@NonNull Context context, String title, String initialValue) {
		super(context);
		activity = (AppCompatActivity) context;
		this.title = title;
		this.initialValue = initialValue;
	}

	@Override
	public int getImplLayoutId() {
		return R.layout.pop_input;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TextView title_view = this.findViewById(R.id.input_dialog_title);
		title_view.setText(title);
		inputField = this.findViewById(R.id.input_dialog_value);
		inputField.setText(this.initialValue);
		// Puts the cursor at the end of the prefilled text, e.g. "abc" places it at 3.
		inputField.setSelection(inputField.getText().toString().length());
		this.findViewById(R.id.input_dialog_btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				result = -1;
				dismiss();
			}
		});
		this.findViewById(R.id.input_dialog_btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				result = 1;
				dismiss();

				// msg.obj carries the field's Editable as returned by getText, not a String copy.
				Message msg = new Message();
				msg.obj = inputField.getText();
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Valid only after onCreate() has assigned inputField; before that inputField is null.
	 */
	public String getInputValue(){
		return inputField.getText().toString();
	}
	/**
	 * Returns 0 if no button has been pressed yet.
	 */
	public int getRetValue(){
		return result;
	}
}
