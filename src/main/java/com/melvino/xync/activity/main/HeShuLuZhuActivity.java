/*
 * Shows the 合数单双路珠 table. onCreate sets up the list and the horizontal scroll view, shows a
 * progress dialog and calls refreshUI(). refreshUI() fetches the data on a new thread from
 * ConsMgr.HOST plus ConsMgr.XYNC_HSDS_LUZHU, then posts the result back through a Handler made on
 * the UI thread. That callback hands the title rows and content rows to a HeShuLuZhuAdapter and
 * scrolls the view sideways. The progress dialog is dismissed on both the success and the failure
 * branch, and onResume and onPause pair the analytics page start and end under one page name.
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

/**
 * 合数单双路珠
 */
public class HeShuLuZhuActivity extends BaseActivity {
	private ArrayList<LuZhu> contentList=new ArrayList<LuZhu>();
	private ArrayList<LuZhu> titleList=new ArrayList<LuZhu>();
	/**
	 * Written on the worker thread and read in the posted callback; it carries both the content
	 * rows and the title rows of one response.
	 */
	private Base<ArrayList<LuZhu>> base;
	private HeShuLuZhuAdapter adapter;
	private Handler handler;
	private ListView list;
	private CustomProgressDialog progdialog = null; // 进度条
	private HorizontalScrollView scrollview;

	/**
	 * Builds the page, shows the progress dialog and starts the first load. The dialog is
	 * dismissed in refreshUI(): from the posted result callback, or at once without network.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sumluzhu);
		
		((TextView)findViewById(R.id.text)).setText("合数单双路珠");
		
		list = (ListView) findViewById(R.id.cqluzhu_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		scrollview=(HorizontalScrollView)findViewById(R.id.srollview);
		// 实例化等待进度框
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();

		// Created here on the UI thread, so runnables the worker thread posts in refreshUI() run
		// where views may be touched.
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
					String url=ConsMgr.HOST+ConsMgr.XYNC_HSDS_LUZHU;
					// Blocking network call, kept off the UI thread; a null result is handled
					// below as a failed request.
					base=DataTask.getLuZhuAnalysis(url);				
					handler.post(new Runnable() {
						
						public void run() {
							if (base!=null) {
								contentList=base.conList;
								titleList=base.titleList;
								// If either list is null, no new adapter is set, but the delayed
								// scroll below is still scheduled.
								if(contentList!=null&&titleList!=null){
									adapter=new HeShuLuZhuAdapter(HeShuLuZhuActivity.this, contentList,titleList);
									list.setAdapter(adapter);
								}	
								// Deferred by 200 ms, so the scroll is issued after this callback
								// returns and the adapter set above is in place.
								scrollview.postDelayed(new Runnable() {  
							        public void run() {  
							        	// Converts 703 dp to pixels for the device density; the
							        	// scroll view clamps any target beyond its content width.
							        	int len=ConverterMgr.dip2px(HeShuLuZhuActivity.this, 703);
							        	if(len>0){
							        		scrollview.smoothScrollTo(len, 0);
							        	}	                                   
							        }  
							    }, 200L);
							} else {
								// 请求失败The request failed
								Toast.makeText(HeShuLuZhuActivity.this,R.string.request_timeout, Toast.LENGTH_SHORT).show();
							}
							// Reached on both branches, so the dialog shown in onCreate is closed
							// whether or not data arrived.
							progdialog.dismiss();
						}

					});
				}

			}.start();
		} else {
			// 请检查网络
			Toast.makeText(HeShuLuZhuActivity.this, R.string.check_network,
					Toast.LENGTH_SHORT).show();
			progdialog.dismiss();
		}
	}

	@Override
	public void doSomeThingbAfterReceive(Intent message) {
	}

	/**
	 * No-op; this page loads only through the no-argument refreshUI().
	 */
	@Override
	public void refreshUI(String date, String[] dt) {
	}
	
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for the analytics page
		// to pair up.
		MobclickAgent.onPageStart("合数单双路珠"); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("合数单双路珠");
		MobclickAgent.onPause(this);
	}
}
