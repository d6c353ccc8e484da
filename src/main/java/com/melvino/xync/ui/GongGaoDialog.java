/*
 * A dialog whose layout is set in the constructor, so setMessage works before show and the close
 * button works as soon as it is shown.
 */
package com.melvino.xync.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melvino.xync.R;

/**
 * Notice dialog: the server's notice text and a button that closes it.
 */
public class GongGaoDialog extends Dialog {

	public GongGaoDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_gonggao);
		findViewById(R.id.im_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setMessage(String message) {
		TextView messageText = (TextView) findViewById(R.id.tv_message);
		messageText.setText(message);
	}
}
