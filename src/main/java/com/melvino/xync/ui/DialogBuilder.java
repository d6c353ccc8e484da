/*
 * A fluent builder around a Dialog with the MyDialog style and the dialog layout: the constructor
 * creates the dialog, each setter fills or reshapes a view found in it and returns the builder,
 * and create() hands back that same dialog. Text arguments may be a string resource id or a
 * String. Buttons dismiss the dialog and then report clicks through DialogListener, with 0 for the
 * left button and 1 for the right. create() drops the whole button row when setButtons was never
 * called, so it belongs after the button setup.
 */
package com.melvino.xync.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvino.xync.R;

public class DialogBuilder {

	Context context;
	Dialog dialog;
	Button leftBtn;

	public DialogBuilder(Context context) {
		this.context = context;
		Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		float density = context.getResources().getDisplayMetrics().density;
		// 280 dp converted to pixels; at density 2.0 this is 560.
		params.width = (int) (280 * density);
		this.dialog = dialog;
	}

	public DialogBuilder setTitle(Object param) {
		TextView title = getView(R.id.title);
		title.setText(parseParam(param));
		return this;
	}

	public DialogBuilder setMessage(Object param) {
		TextView message = getView(R.id.message);
		message.setText(parseParam(param));
		return this;
	}

	/**
	 * Like setMessage, but left-aligns the text and adds an 8-pixel left padding, since setPadding
	 * takes pixels, not dp.
	 */
	public DialogBuilder setMessageAndPositon(Object param) {
		TextView message = getView(R.id.message);
		message.setText(parseParam(param));
		message.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		message.setPadding(8, 0, 0, 0);
		return this;
	}

	/**
	 * Replaces the message text with the caller's view inside message_layout; afterwards
	 * findViewById no longer finds the message, so setMessage calls must come before this one.
	 */
	public DialogBuilder setView(View view) {
		ViewGroup messageLayout = getView(R.id.message_layout);
		TextView message = getView(R.id.message);
		messageLayout.removeView(message);
		messageLayout.addView(view);
		return this;
	}

	public DialogBuilder setView(int layoutId) {
		ViewGroup messageLayout = getView(R.id.message_layout);
		TextView message = getView(R.id.message);
		messageLayout.removeView(message);
		// Inflating with a root attaches the layout's views directly into message_layout.
		LayoutInflater.from(context).inflate(layoutId, messageLayout);
		return this;
	}

	public DialogBuilder setButtons(Object leftParam, Object rightParam,
			final DialogListener listener) {

		Button left = getView(R.id.left);
		left.setText(parseParam(leftParam));
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onDialogButtonClick(dialog, 0);
				}
			}
		});
		// Remembered so that create() knows a button row was configured.
		leftBtn = left;

		Button right = getView(R.id.right);
		// With no right label, the right button's parent container is removed from the row,
		// leaving only the left button.
		if (rightParam == null) {
			ViewGroup rightBtnLayout = (ViewGroup) right.getParent();
			ViewGroup btnsLayout = (ViewGroup) rightBtnLayout.getParent();
			btnsLayout.removeView(rightBtnLayout);
		} else {
			right.setText(parseParam(rightParam));
			right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onDialogButtonClick(dialog, 1);
					}
				}
			});
		}
		
		return this;
	}

	public DialogBuilder setButton(Object btnParam,
			final DialogListener listener) {
		return setButtons(btnParam, null, listener);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		// The cast is unchecked, so a wrong target type fails with a ClassCastException at the
		// caller's assignment.
		return dialog == null ? null : (T) dialog.findViewById(id);
	}

	/**
	 * An Integer is read as a string resource id and a String is used as is; any other type,
	 * including null, gives null, which TextView.setText shows as empty text.
	 */
	private String parseParam(Object param) {
		String text = null;
		if (param instanceof Integer) {
			text = context.getString((Integer) param);
		} else if (param instanceof String) {
			text = param.toString();
		}
		return text;
	}

	public Dialog create() {
		if (leftBtn == null) {
			LinearLayout btnsLayout = getView(R.id.btns_layout);
			LinearLayout root = getView(R.id.root);
			root.removeView(btnsLayout);
		}
		return dialog;
	}

	/**
	 * One flag controls both cancelling with the back key and cancelling by touching outside.
	 */
	public DialogBuilder setCanable(boolean can) {
		dialog.setCancelable(can);
		dialog.setCanceledOnTouchOutside(can);
		return this;
	}

	public interface DialogListener {
		void onDialogButtonClick(Dialog dialog, int which);
	}
}
