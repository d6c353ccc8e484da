/*
 * Fetches the LuZhu table from ConsMgr.HOST plus XYNC_DNXB_LUZHU and shows it in the shared
 * sumluzhu layout under its own title. Work flows from onCreate to refreshUI to a worker thread
 * and back through a Handler post. The thread fills the base field, and the posted Runnable, on
 * the main thread, reads base.conList and base.titleList, binds a DongLuZhuAdapter, scrolls right
 * and dismisses the progress dialog shown in onCreate. Analytics page tracking is started in
 * onResume and ended in onPause.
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

public class DongLuZhuActivity extends BaseActivity {
	private DongLuZhuAdapter adapter;
	private ListView list;
	private Handler handler;
	private HorizontalScrollView scrollview;
	private ArrayList<LuZhu> contentList = new ArrayList<LuZhu>();
	private ArrayList<LuZhu> titleList = new ArrayList<LuZhu>();
	private CustomProgressDialog progdialog = null;
	private Base<ArrayList<LuZhu>> base;

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sumluzhu);
		((TextView) findViewById(R.id.text)).setText("东南西北路珠");
		list = (ListView) findViewById(R.id.cqluzhu_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		scrollview = (HorizontalScrollView) findViewById(R.id.srollview);
		// The progress dialog is shown before refreshUI so it covers the fetch; every path in
		// refreshUI dismisses it.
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
		if (CheckNetwork.isNetworkAvailable(DongLuZhuActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					String url = ConsMgr.HOST + ConsMgr.XYNC_DNXB_LUZHU;
					// A null result is handled on the main thread with the timeout toast.
					base = DataTask.getLuZhuAnalysis(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (base != null) {
								// Both lists are replaced by the fetched ones; the initial empty
								// lists are never bound to an adapter.
								contentList = base.conList;
								titleList = base.titleList;
								if (contentList != null && titleList != null) {
									adapter = new DongLuZhuAdapter(
											DongLuZhuActivity.this, contentList,
											titleList);
									list.setAdapter(adapter);
								}
								// scroll right so the latest columns are visible
								scrollview.postDelayed(new Runnable() {
									@Override
									public void run() {
										// The scroll target is the fixed 703 passed through
										// ConverterMgr.dip2px; smoothScrollTo animates to it, and
										// a value of zero or less skips the scroll.
										int len = ConverterMgr.dip2px(
												DongLuZhuActivity.this, 703);
										if (len > 0) {
											scrollview.smoothScrollTo(len, 0);
										}
									}
								}, 200);
							} else {
								Toast.makeText(DongLuZhuActivity.this,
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
		MobclickAgent.onPageStart("东南西北路珠");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("东南西北路珠");
		MobclickAgent.onPause(this);
	}

}
