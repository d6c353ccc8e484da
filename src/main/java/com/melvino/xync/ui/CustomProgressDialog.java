/*
 * A dialog built by createDialog, which applies the CustomProgressDialog style, the layout and
 * centred gravity. onStart and onStop tie the picture's rotation to the dialog being shown.
 */
package com.melvino.xync.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melvino.xync.R;

/**
 * Loading dialog: a spinning picture above a short message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Use this rather than the constructor: setMessage and onStart look up views that exist only
	 * after setContentView.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The picture turns for as long as the dialog is shown.
		findViewById(R.id.loadingImageView).startAnimation(
				AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}

	@Override
	protected void onStop() {
		findViewById(R.id.loadingImageView).clearAnimation();
		super.onStop();
	}

	/**
	 * Returns this so calls can chain, e.g. createDialog(context).setMessage(text).show().
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
		return this;
	}
}
