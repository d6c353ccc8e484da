/*
 * Contact screen that shows the service hotline and several contact rows, and turns taps on those
 * rows into actions. onCreate binds the views and calls refreshUI, which may reveal the abroad
 * row. onResume attaches all five rows to the shared onClick, which switches on the tapped view's
 * id. The two phone rows open a confirm dialog whose Call button dials. The QQ row opens a chat
 * link, the WeChat row copies a number to the clipboard from a dialog, and the last row opens a
 * website.
 */
package com.melvino.xync.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.activity.main.BaseActivity;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.ui.CustomDialog;
import com.melvino.xync.util.DataTask;
import com.melvino.xync.util.Utils;

public class CallOurs extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Filled from ConsMgr.Tel400 in initUi; the abroad row's dialog dials the same constant.
	 */
	private TextView tel400;
	private LinearLayout lin_abroadphone;
	private LinearLayout lin_phone;
	private LinearLayout lin_qq;
	private LinearLayout lin_weixin;
	private LinearLayout lin_ask_world;

	private TextView tx_phone_number;
	private TextView tx_qq;
	private TextView tx_weixin;
	private TextView tv_localnum;
	private TextView tv_aboroadnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_ours);
		TextView top_name = (TextView) findViewById(R.id.tx_center);
		top_name.setText("联系我们");
		initUi();
		TextView tx_back = (TextView) findViewById(R.id.tx_lef);
		tx_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		refreshUI();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached here rather than in onCreate, so rows respond only once the
		// activity has resumed; attaching again on each resume just replaces the same listener.
		lin_abroadphone.setOnClickListener(this);
		lin_phone.setOnClickListener(this);
		lin_qq.setOnClickListener(this);
		lin_weixin.setOnClickListener(this);
		lin_ask_world.setOnClickListener(this);

	}

	/**
	 * Must run before refreshUI and onResume, both of which dereference the row and label fields
	 * it assigns.
	 */
	private void initUi() {
		lin_abroadphone = (LinearLayout) findViewById(R.id.lin_abroadphone);
		lin_phone = (LinearLayout) findViewById(R.id.lin_phone);
		lin_qq = (LinearLayout) findViewById(R.id.lin_qq);
		lin_weixin = (LinearLayout) findViewById(R.id.lin_weixin);
		lin_ask_world = (LinearLayout) findViewById(R.id.lin_ask_world);
		tel400 = (TextView) findViewById(R.id.tel400);
		tx_phone_number = (TextView) findViewById(R.id.number_phone);
		tx_qq = (TextView) findViewById(R.id.number_qq);
		tx_weixin = (TextView) findViewById(R.id.number_weixin);
		tv_localnum = (TextView) findViewById(R.id.tv_localnum);
		tv_aboroadnum = (TextView) findViewById(R.id.tv_abroadnum);
		tel400.setText(ConsMgr.Tel400);
	}

	@Override
	public void refreshUI() {
		// UserAdvice.isShowAbroadNumber runs on a worker thread, so view changes go back through
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the true case changes anything; when false, the abroad row keeps its layout
				// visibility and default labels.
				if (UserAdvice.isShowAbroadNumber()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lin_abroadphone.setVisibility(LinearLayout.VISIBLE);
							tv_localnum.setText("境外：");
							tv_aboroadnum.setText("国内：");
						}
					});
				}

			}
		}).start();

	}

	@Override
	public void refreshUI(String date, String[] dt) {

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// The dialog shows ConsMgr.Tel400 and dials it only when the positive button is pressed;
		// Cancel just dismisses.
		case R.id.lin_abroadphone:
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle("拨打电话");
			dialog.setMessage(ConsMgr.Tel400);
			dialog.setPositiveButton("呼叫", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL starts the call directly rather than opening the dialer, and
					// needs the CALL_PHONE permission.
					Intent phoneIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + ConsMgr.Tel400));
					startActivity(phoneIntent);
					dialog.dialog_dismiss();
				}
			});
			dialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dialog_dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.lin_phone:
			// Trimmed, so a label of only whitespace counts as empty; with an empty number the tap
			// does nothing and no dialog appears.
			final String number = tx_phone_number.getText().toString().trim();
			if (number.length() > 0) {
				final CustomDialog phoneDialog = new CustomDialog(this);
				phoneDialog.setTitle("拨打电话");
				phoneDialog.setMessage("00 852 5550 0100");
				phoneDialog.setPositiveButton("呼叫", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent phoneIntent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + number));
						startActivity(phoneIntent);
						phoneDialog.dialog_dismiss();
					}
				});
				phoneDialog.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						phoneDialog.dialog_dismiss();
					}
				});
				phoneDialog.show();
			}
			break;
		case R.id.lin_qq:
			try {
				TextView qqText = (TextView) findViewById(R.id.number_qq);
				String qqNumber = qqText.getText().toString();
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber
						+ "&version=1";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				if (Utils.isApkInstalledQQ(CallOurs.this)) {
					Toast.makeText(CallOurs.this, "操作失败!", Toast.LENGTH_SHORT)
							.show();
				} else
					Toast.makeText(CallOurs.this, "手机上没安装qq,请先安装!",
							Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.lin_weixin:
			final CustomDialog copyDialog = new CustomDialog(this);
			copyDialog.setTitle("拷贝");
			copyDialog.setMessage("该微信号码已经拷贝");
			// Copying happens only here, when the OK button is pressed, and takes the current text
			// of number_weixin.
			copyDialog.setPositiveButton("确定", new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					TextView weixinText = (TextView) findViewById(R.id.number_weixin);
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(weixinText.getText().toString());
					copyDialog.dialog_dismiss();
				}
			});
			copyDialog.setSingleButton();
			copyDialog.show();
			break;
		case R.id.lin_ask_world:
			   // Opens the site with a plain ACTION_VIEW intent, leaving the choice of app to the
			   // system.
			   Intent intent_ask=new Intent();
			   intent_ask.setAction(Intent.ACTION_VIEW);
			   Uri content_url = Uri.parse("http://www.askworld.example");   
			   intent_ask.setData(content_url);   
			   startActivity(intent_ask);
			break;
		default:
			break;
		}

	}

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {

	}
}
