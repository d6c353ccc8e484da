/*
 * Shows the same kind of LuZhu table as the other luzhu screens, sharing the sumluzhu layout but
 * with its own title and a URL built from ConsMgr.HOST and XYNC_DANSHUANG_LUZHU. onCreate shows
 * the progress dialog, creates the main-thread Handler and calls refreshUI. The worker thread
 * stores the fetched Base in a field and posts a Runnable that binds a DanShuangLuZhuAdapter,
 * scrolls right after a short delay and dismisses the dialog.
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

public class DanShuangLuZhuActivity extends BaseActivity {
	private DanShuangLuZhuAdapter adapter;
	private ListView list;
	private Handler handler;
	private HorizontalScrollView scrollview;
	private ArrayList<LuZhu> contentList = new ArrayList<LuZhu>();
	private ArrayList<LuZhu> titleList = new ArrayList<LuZhu>();
	private CustomProgressDialog progdialog = null;
	/**
	 * Shared between the fetch thread, which assigns it, and the posted Runnable, which reads it.
	 */
	private Base<ArrayList<LuZhu>> base;

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sumluzhu);
		((TextView) findViewById(R.id.text)).setText("单双路珠");
		list = (ListView) findViewById(R.id.cqluzhu_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		scrollview = (HorizontalScrollView) findViewById(R.id.srollview);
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
		// Without a connection no thread is started; the toast is shown and the dialog dismissed
		// straight away.
		if (CheckNetwork.isNetworkAvailable(DanShuangLuZhuActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					String url = ConsMgr.HOST + ConsMgr.XYNC_DANSHUANG_LUZHU;
					base = DataTask.getLuZhuAnalysis(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (base != null) {
								contentList = base.conList;
								titleList = base.titleList;
								if (contentList != null && titleList != null) {
									adapter = new DanShuangLuZhuAdapter(
											DanShuangLuZhuActivity.this,
											contentList, titleList);
									list.setAdapter(adapter);
								}
								// scroll right so the latest columns are visible
								scrollview.postDelayed(new Runnable() {
									@Override
									public void run() {
										int len = ConverterMgr.dip2px(
												DanShuangLuZhuActivity.this,
												703);
										if (len > 0) {
											scrollview.smoothScrollTo(len, 0);
										}
									}
								}, 200);
							} else {
								Toast.makeText(DanShuangLuZhuActivity.this,
										R.string.request_timeout,
										Toast.LENGTH_SHORT).show();
							}
							// Runs on both branches, so the dialog closes after success and after
							// a null result.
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
		MobclickAgent.onPageStart("单双路珠");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("单双路珠");
		MobclickAgent.onPause(this);
	}
}
