/*
 * Fetches a history list of DxDs records on a background thread and shows it through a
 * DanShuangLiShiAdapter. onCreate shows a progress dialog and creates the Handler that refreshUI
 * later uses to return to the main thread. The dialog is dismissed whether the fetch succeeds,
 * returns null or the network check fails.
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

public class DanShuangLiShiActivity extends BaseActivity {
	private DanShuangLiShiAdapter danshuangAdapter;
	private ListView list;
	private Handler handler;
	private CustomProgressDialog progdialog = null;
	private ArrayList<DxDs> listItem;

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.danshuanglishi);
		list = (ListView) findViewById(R.id.gdnumtongji_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		handler = new Handler();
		refreshUI();
	}

	@Override
	public void refreshUI(String date, String[] dt) {
	}

	@Override
	public void refreshUI() {
		if (CheckNetwork.isNetworkAvailable(DanShuangLiShiActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					// Runs on the worker thread; listItem is a field so the posted Runnable can
					// read it.
					listItem = DataTask.getDxDsLishi();
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A null list shows the timeout toast and leaves the list without an
							// adapter.
							if (listItem != null) {
								danshuangAdapter = new DanShuangLiShiAdapter(
										DanShuangLiShiActivity.this, listItem);
								list.setAdapter(danshuangAdapter);
							} else {
								Toast.makeText(DanShuangLiShiActivity.this,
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
		// The same page name is passed to onPageEnd in onPause so the two calls pair up.
		MobclickAgent.onPageStart("单双历史");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("单双历史");
		MobclickAgent.onPause(this);
	}
}
