/*
 * Loads one table of LuZhu columns and shows it in a horizontally scrollable list. onCreate shows
 * a progress dialog, creates a main-thread Handler and calls refreshUI. refreshUI fetches a Base
 * of content and title lists on a background thread and posts the result back through that
 * Handler. There the lists are bound to a DaXiaoLuZhuAdapter, the scroll view is moved right, and
 * the dialog is dismissed on every outcome. onResume and onPause report page start and end to
 * analytics.
 */
package com.melvino.xync.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model.Base;
import com.melvino.xync.model.LuZhu;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.DataTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DaXiaoLuZhuActivity extends BaseActivity{
	private DaXiaoLuZhuAdapter adapter;
	private ListView list;
	private Handler handler;
	private HorizontalScrollView scrollview;
	private ArrayList<LuZhu> contentList = new ArrayList<LuZhu>();
	private ArrayList<LuZhu> titleList = new ArrayList<LuZhu>();
	private CustomProgressDialog progdialog = null;
	/**
	 * Written by the worker thread and read only inside the Runnable it posts to the main thread.
	 */
	private Base<ArrayList<LuZhu>> base;

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sumluzhu);
		((TextView) findViewById(R.id.text)).setText("大小路珠");
		list = (ListView) findViewById(R.id.cqluzhu_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		scrollview = (HorizontalScrollView) findViewById(R.id.srollview);
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		// Must be created here, on the main thread and before refreshUI, so that posted Runnables
		// run on the UI thread.
		handler = new Handler();
		refreshUI();
	}

	@Override
	public void refreshUI(String date, String[] dt) {
	}

	@Override
	public void refreshUI() {
		if (CheckNetwork.isNetworkAvailable(DaXiaoLuZhuActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					String url = ConsMgr.HOST + ConsMgr.XYNC_DAXIAO_LUZHU;
					// Blocking network call kept off the main thread; a null result is treated as
					// a timeout.
					base = DataTask.getLuZhuAnalysis(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (base != null) {
								contentList = base.conList;
								titleList = base.titleList;
								// If either list is missing, no adapter is set, yet the scroll and
								// the dismiss below still run.
								if (contentList != null && titleList != null) {
									adapter = new DaXiaoLuZhuAdapter(
											DaXiaoLuZhuActivity.this,
											contentList, titleList);
									list.setAdapter(adapter);
								}
								// scroll right so the latest columns are visible
								scrollview.postDelayed(new Runnable() {
									@Override
									public void run() {
										int len = ConverterMgr.dip2px(
												DaXiaoLuZhuActivity.this, 703);
										if (len > 0) {
											scrollview.smoothScrollTo(len, 0);
										}
									}
								}, 200);
							} else {
								Toast.makeText(DaXiaoLuZhuActivity.this,
										R.string.request_timeout,
										Toast.LENGTH_SHORT).show();
							}
							progdialog.dismiss();
						}

					});

				}
			}.start();
		} else {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT)
					.show();
			progdialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("大小路珠");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("大小路珠");
		MobclickAgent.onPause(this);
	}
}
