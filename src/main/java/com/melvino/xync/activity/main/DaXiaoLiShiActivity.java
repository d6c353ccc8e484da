/*
 * Screen showing big/small history rows. onCreate shows a progress dialog and calls refreshUI(),
 * which fetches DataTask.getDxDsLishi on a background thread. It then posts back to the main
 * thread to install a new adapter, or to show a timeout toast when the result is null. The dialog
 * is dismissed on every path. The broadcast variant of refreshUI is empty, but the base receiver
 * then calls refreshUI() too, so each such broadcast refetches the list.
 */
package com.melvino.xync.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.model.DxDs;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.DataTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DaXiaoLiShiActivity extends BaseActivity {
	private ListView list;
	private ArrayList<DxDs> listItem;
	private DaXiaoLiShiAdapter daxiaoAdapter;
	private CustomProgressDialog progdialog = null;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.daxiaolishi);
		list = (ListView) findViewById(R.id.gdnumtongji_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The dialog is created from the parent activity, so this screen must run hosted inside
		// another activity.
		progdialog = CustomProgressDialog.createDialog(DaXiaoLiShiActivity.this
				.getParent());// 使用父Activity创建对话框
		progdialog.setMessage("");
		progdialog.show();
		// The handler is created here on the main thread before refreshUI runs, so its posts
		// update views safely.
		handler = new Handler();
		this.refreshUI();

	}

	@Override
	public void refreshUI(String dateTime, String[] dt) {
		
		
	}

	@Override
	public void doSomeThingbAfterReceive(Intent i) {
		
		
	}

	@Override
	public void refreshUI() {
		if (CheckNetwork.isNetworkAvailable(this)) // 判断是否联网
		{
			new Thread() {
				@Override
				public void run() {
					// This field is written from the worker thread. A null result means the fetch
					// failed.
					listItem = DataTask.getDxDsLishi();
					// 更新主UI介面
					handler.post(new Runnable() {
						// 这里是View在UI线程上进行绘制
						public void run() {
							if (listItem != null) {
								daxiaoAdapter = new DaXiaoLiShiAdapter(
										DaXiaoLiShiActivity.this,
										listItem);
								list.setAdapter(daxiaoAdapter);
							} else {
								Toast.makeText(DaXiaoLiShiActivity.this, R.string.request_timeout,
										Toast.LENGTH_SHORT).show();// 请求超时
							}
							// Dismissing in both branches ensures a failed fetch never leaves the
							// spinner showing.
							progdialog.dismiss();
						}
					});
				}
			}.start();

		} else {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT)
			.show();// 请检查您的网络
			progdialog.dismiss();
		}

		
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		// Umeng page tracking: onPageStart/onPageEnd and onResume/onPause must stay paired, so
		// each page visit is counted once.
		MobclickAgent.onPageStart("大小历史");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause(); 
		MobclickAgent.onPageEnd("大小历史");
		MobclickAgent.onPause(this);
	}

	 
}
