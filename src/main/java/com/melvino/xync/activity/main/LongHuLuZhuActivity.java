/*
 * Shows the 龙虎路珠 table in the same sumluzhu layout used by the 合数单双 page, with its title text set
 * here. onCreate sets up the list and the horizontal scroll view, shows a progress dialog and
 * calls refreshUI(). refreshUI() fetches data on a new thread from ConsMgr.HOST plus
 * ConsMgr.XYNC_LONGHU_LUZHU and posts back through a UI-thread Handler. That callback gives the
 * title and content rows to a LongHuLuZhuAdapter, scrolls sideways and dismisses the dialog on
 * both branches.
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
 * 龙虎路珠
 */
public class LongHuLuZhuActivity extends BaseActivity{
	
	private ArrayList<LuZhu> contentList=new ArrayList<LuZhu>();
	private ArrayList<LuZhu> titleList=new ArrayList<LuZhu>();
	/**
	 * Written on the worker thread and read in the posted callback; it carries both the content
	 * rows and the title rows.
	 */
	private Base<ArrayList<LuZhu>> base;
	private LongHuLuZhuAdapter adapter;
	private Handler handler;
	private ListView list;
	private CustomProgressDialog progdialog = null; // 进度条
	private HorizontalScrollView scrollview;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sumluzhu);
		
		((TextView)findViewById(R.id.text)).setText("龙虎路珠");
		
		list = (ListView) findViewById(R.id.cqluzhu_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		scrollview=(HorizontalScrollView)findViewById(R.id.srollview);
		// 实例化等待进度框
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();

		// Created on the UI thread, so runnables posted from the worker thread can touch views.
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
					String url=ConsMgr.HOST+ConsMgr.XYNC_LONGHU_LUZHU;
					// Blocking network call, kept off the UI thread; a null result is handled as a
					// failed request.
					base=DataTask.getLuZhuAnalysis(url);				
					handler.post(new Runnable() {
						
						public void run() {
							if (base!=null) {
								contentList=base.conList;
								titleList=base.titleList;
								// If either list is null, no adapter is set, but the delayed
								// scroll below is still scheduled.
								if(contentList!=null&&titleList!=null){
									adapter=new LongHuLuZhuAdapter(LongHuLuZhuActivity.this, contentList,titleList);
									list.setAdapter(adapter);
								}
								// Deferred by 200 ms, so the scroll is issued after this callback
								// returns and the adapter set above is in place.
								scrollview.postDelayed(new Runnable() {  
							        public void run() {  
							        	// Converts 703 dp to pixels for the device density; the
							        	// scroll view clamps any target beyond its content width.
							        	int len=ConverterMgr.dip2px(LongHuLuZhuActivity.this, 703);
							        	if(len>0){
							        		scrollview.smoothScrollTo(len, 0);
							        	}
							           
							        }  
							    }, 200L);
							} else {
								// 请求失败The request failed
								Toast.makeText(LongHuLuZhuActivity.this,R.string.request_timeout, Toast.LENGTH_SHORT).show();
							}
							// Reached on both branches, so the dialog shown in onCreate is closed
							// either way.
							progdialog.dismiss();
						}

					});
				}

			}.start();
		} else {
			// 请检查网络
			Toast.makeText(LongHuLuZhuActivity.this, R.string.check_network,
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
		// The page name must match the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("龙虎路珠"); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("龙虎路珠");
		MobclickAgent.onPause(this);
	}
}
