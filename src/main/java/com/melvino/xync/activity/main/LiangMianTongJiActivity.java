/*
 * Shows the 两面统计 table. onCreate keeps the screen on, sets up the list, shows a progress dialog
 * and calls refreshUI(). refreshUI() fetches rows with DataTask.getLmTj on a new thread and posts
 * them back through a UI-thread Handler into a LiangMianTongJiAdapter. The progress dialog is
 * dismissed on each of the three outcomes: data, null result or no network.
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
import com.melvino.xync.model.LiangMianTongji;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.DataTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 两面统计
 */
public class LiangMianTongJiActivity extends BaseActivity {
	/**
	 * Assigned on the worker thread and read in the callback posted to handler.
	 */
	private ArrayList<LiangMianTongji> listItem;
	private LiangMianTongJiAdapter gdtftongjiAdapter;
	private Handler handler;
	private ListView list;
	private CustomProgressDialog progdialog = null; // 进度条

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
		setContentView(R.layout.tftongji);
		
		list = (ListView) findViewById(R.id.gdtftongji_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 实例化等待进度框
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();

		// Created on the UI thread, so the posted callback can update the list and the dialog.
		handler = new Handler();
		this.refreshUI();
	}


	/**
	 * 执行网络查询(更新UI)
	 */
	public void refreshUI() {
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					// Blocking network call, kept off the UI thread.
					listItem = DataTask.getLmTj();
					handler.post(new Runnable() {
						
						public void run() {							
							// Only null counts as failure here: an empty list sets an adapter with
							// no rows and shows no toast.
							if (listItem != null ) {
								gdtftongjiAdapter = new LiangMianTongJiAdapter(LiangMianTongJiActivity.this,
										listItem);
								list.setAdapter(gdtftongjiAdapter);
							}else{
								// 请求失败The request failed
								Toast.makeText(LiangMianTongJiActivity.this,R.string.request_timeout, Toast.LENGTH_SHORT).show();
							}
							progdialog.dismiss();
						}

					});
				}

			}.start();
		} else {
			// 请检查网络
			Toast.makeText(LiangMianTongJiActivity.this, R.string.check_network,
					Toast.LENGTH_SHORT).show();
			progdialog.dismiss();
		}
	}


	/**
	 * No-op; this page loads only through refreshUI().
	 */
	public void refreshUI(String date, String[] dt) {
	}

	@Override
	public void doSomeThingbAfterReceive(Intent message) {
	}
	
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("两面统计"); // 统计页面
		
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("两面统计");
		MobclickAgent.onPause(this);
	}

	

}
