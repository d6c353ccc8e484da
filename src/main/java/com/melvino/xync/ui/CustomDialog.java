/*
 * A dialog whose window has no title bar, wraps its content and closes on an outside touch, filled
 * from the dialog_layout resource. Callers use the setters after construction, since each one
 * looks up its view in that layout, fills it and makes it visible. Parts that are never set keep
 * whatever visibility the layout gives them.
 */
package com.melvino.xync.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melvino.xync.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
		super(context);
		initTheme();
	}

	/**
	 * 初始化对话框的所有设置
	 **/
	private void initTheme() {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams parames = getWindow().getAttributes();
		parames.height = WindowManager.LayoutParams.WRAP_CONTENT;
		parames.width = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(parames);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_layout);
	}

	/**
	 * 对话框的标题
	 * */
	public void setTitle(String title) {
		TextView titleText = (TextView) findViewById(R.id.alertTitle);
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}

	/**
	 * 对话框正文内容
	 * */
	public void setMessage(String message) {
		TextView messageText = ((TextView) findViewById(R.id.message));
		messageText.setText(message);
		messageText.setVisibility(View.VISIBLE);
	}

	/**
	 * 对话框左侧按钮
	 * */
	public void setPositiveButton(String str, android.view.View.OnClickListener listenter) {
		// Shows button1 with the given label; the listener is the only code run on click, so it
		// decides whether the dialog closes.
		Button sureBtn = (Button) findViewById(R.id.button1);
		sureBtn.setText(str);
		sureBtn.setOnClickListener(listenter);
		sureBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 对话框的默认点击效果事件，实现消失
	 * */
	public void setNegativeButton(String str, android.view.View.OnClickListener listenter) {
		Button cancleBtn = (Button) findViewById(R.id.button2);
		cancleBtn.setText(str);
		cancleBtn.setOnClickListener(listenter);
		cancleBtn.setVisibility(View.VISIBLE);
		dismiss();
	}

	/**
	 * 对话框当前只显示左侧单个按钮，此设置为隐藏右侧按钮
	 * */
	public void setSingleButton() {
		// GONE rather than INVISIBLE, so button2 takes no space in the layout.
		Button cancleBtn = (Button) findViewById(R.id.button2);
		cancleBtn.setVisibility(View.GONE);
	}

	/**
	 * 对话框实现消失
	 * */
	public void dialog_dismiss() {
		this.dismiss();
	}
}
