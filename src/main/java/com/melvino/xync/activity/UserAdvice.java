/*
 * Shows a feedback form where the user enters contact details and a message, sends them on a
 * background thread and reports the outcome in a dialog. Every click goes through BtnListener. A
 * valid submit disables the post button, shows a progress dialog and passes the Boolean result of
 * DataTask.postAdvice to the handler, which re-enables the button, clears the fields on success
 * and shows a hint. refreshUI fills the contact paragraph with tappable spans for the chat number
 * and two phone numbers.
 */
package com.melvino.xync.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.ui.DialogBuilder;
import com.melvino.xync.util.DataTask;
import com.melvino.xync.util.HttpMgr;
import com.melvino.xync.util.Utils;

import org.json.JSONObject;

public class UserAdvice extends Activity {
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread; each message
	 * must carry a Boolean in obj.
	 */
	Handler handler;

	Button postBtn;
	ImageView huifu;

	Button mainmenuBtn;
	EditText nameEdit;
	EditText conEdit;
	/**
	 * Assigned only when a submission starts; the handler dismisses it when the result arrives.
	 */
	private CustomProgressDialog progdialog = null;

	TextView tv_userAdvance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		setContentView(R.layout.user_advice);
		postBtn = (Button) findViewById(R.id.post_bt);
		huifu = (ImageView) findViewById(R.id.huifu);

		mainmenuBtn = (Button) findViewById(R.id.mainmenu_btn);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		conEdit = (EditText) findViewById(R.id.content_edit);
		tv_userAdvance = (TextView) findViewById(R.id.tv_userAdvance);
		mainmenuBtn.setOnClickListener(new BtnListener());
		postBtn.setOnClickListener(new BtnListener());
		huifu.setOnClickListener(new BtnListener());
		// After a successful submit, this is the only path that re-enables postBtn.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				postBtn.setEnabled(true);
				boolean result = (Boolean) msg.obj;
				if (result) {
					nameEdit.setText("");
					conEdit.setText("");
				}
				progdialog.dismiss();
				String hint;
				if (result)
					hint = "提交成功";
				else
					hint = "提交失败,请重新提交";
				// Skips the result dialog when the activity is already closing.
				if (UserAdvice.this == null || UserAdvice.this.isFinishing()) {
					return;
				}
				new DialogBuilder(UserAdvice.this).setTitle("温馨提示").setMessage(hint).setButton("确定", new DialogBuilder.DialogListener() {
					public void onDialogButtonClick(Dialog dialog, int position) {
						dialog.dismiss();

					}
				}).create().show();
			}
		};
		refreshUI();

	}
	/**
	 *  是否显示境外客服电话
	 * **/
	public static boolean isShowAbroadNumber() {
		// Stays false when the response is null or on any exception, such as a missing or
		// non-boolean "Data" key.
		boolean abroadNumber = false;
		String urlPath = "http://api.app-service.example" + "/api/app/cangetmoreapplist?" + "platformid=2&" + "client_name=400tel&"
				+ "version=1.0.0";
		try {
			// Blocking network call, so it must run off the main thread.
			String inputPage = HttpMgr.httpByGet1(urlPath);
			if (inputPage != null) {
				JSONObject json = new JSONObject(inputPage);
				abroadNumber = json.getBoolean("Data");
			}
		} catch (Exception e) {

		}
		return abroadNumber;
	}

	public void refreshUI() {
		// The worker thread posts straight back to the UI thread, so the span building itself runs
		// on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					String user_advance_showothernum = "星辰软件是一家专业研发棋牌类游戏的科技公司，如果您个人或贵公司有开发新品种游戏的需求，我们很乐意与您洽谈。我们非常重视您对本产品的意见请随时反馈给我们，也可以通过   QQ：123456789    或国内客服电话："+ConsMgr.Tel400+"，境外客服电话：00852-12345678直接与我们联系，感谢您的帮助和支持！";
					SpannableString ss = new SpannableString(user_advance_showothernum);
					// "QQ：" is 3 characters and the 9-digit number follows with no gap; if the
					// label starts at index i, the span covers i+3 to i+12.
					ss.setSpan(new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {//显示下划线
							super.updateDrawState(ds);
							ds.setUnderlineText(true);
						}

						@Override
						public void onClick(View widget) {
							try {
								// 直接与QQ客服联系
								String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789" + "&version=1";
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

							} catch (Exception e) {
								if (Utils.isApkInstalledQQ(UserAdvice.this)) {
									Toast.makeText(UserAdvice.this, "操作失败!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(UserAdvice.this, "手机上没安装qq,请先安装!", Toast.LENGTH_SHORT).show();
								}
								e.printStackTrace();
							}
						}
					}, user_advance_showothernum.indexOf("QQ：") + 3, user_advance_showothernum.indexOf("QQ：") + 3 + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// 7 is the length of the label "国内客服电话：", and the span is as long as
					// ConsMgr.Tel400, which the text places right after that label.
					ss.setSpan(new URLSpan("tel:" + ConsMgr.Tel400), user_advance_showothernum.indexOf("国内客服电话：") + 7, user_advance_showothernum.indexOf("国内客服电话：")+ConsMgr.Tel400.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// 14 is the length of "00852-12345678", the number the text places after this
					// label.
					ss.setSpan(new URLSpan("tel:00852-12345678"), user_advance_showothernum.indexOf("境外客服电话：") + 7, user_advance_showothernum.indexOf("境外客服电话：") + 14 + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_userAdvance.setText(ss);
					// Without LinkMovementMethod, the spans would be drawn but would not respond
					// to taps.
					tv_userAdvance.setMovementMethod(LinkMovementMethod.getInstance());
					}
				});
			}
		}).start();
	}


	/**
	 * The menu key closes the screen; returning false means no menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		finish();
		return false;
	}

	class BtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.post_bt) {
				// Disabled before validation to block double submits; it is re-enabled on a
				// validation failure or by the handler.
				postBtn.setEnabled(false);
				final String name = nameEdit.getText().toString();
				final String content = conEdit.getText().toString();
				// Only empty input is rejected; text made only of spaces passes.
				if (name == null || name.equals("")) {
					Toast.makeText(UserAdvice.this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
					postBtn.setEnabled(true);
				} else if (content == null || content.equals("")) {
					Toast.makeText(UserAdvice.this, "请输入您想反馈的内容", Toast.LENGTH_SHORT).show();
					postBtn.setEnabled(true);
				} else {
					progdialog = CustomProgressDialog.createDialog(UserAdvice.this);
					progdialog.setMessage("");
					progdialog.show();

					// The post runs on a worker thread, and the handler turns its result into UI
					// changes.
					new Thread() {
						@Override
						public void run() {
							boolean result = DataTask.postAdvice(name, content);
							Message msg = new Message();
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
			else if (id == R.id.mainmenu_btn) {
				finish();
			} else if (id == R.id.huifu) {
				Intent intent = new Intent(UserAdvice.this, HuiFuActivity.class);
				startActivity(intent);

			}
		}
	}

}
