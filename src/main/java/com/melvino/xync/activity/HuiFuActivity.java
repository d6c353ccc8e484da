/*
 * Feedback list screen: on create it shows a progress dialog and fetches replies through
 * DataTask.readFeedBack on a worker thread, then posts the result back through a main-thread
 * Handler. A non-null list goes into a HuiFuAdapter. A null result gets a toast and replaces the
 * list with an empty view whose button closes the screen. The dialog is dismissed on every path,
 * including the no-network one.
 */
package com.melvino.xync.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.model.Reply;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.DataTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HuiFuActivity extends Activity {
	ListView list;
	private Button mainmenu_btn;
	ArrayList<Reply> listItem;//调取的List数据源
	HuiFuAdapter listadpater;//列表的适配器
	private Handler handler;
	private CustomProgressDialog progdialog = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.huifu);
		findViews();
		// Needs findViews first, since it dereferences mainmenu_btn.
		BindListener();
		// The handler and list must be set before refreshUI, whose worker thread posts to the
		// handler and whose callback touches the list.
		handler = new Handler();
		list = (ListView) findViewById(R.id.huifu_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的黄色背景
		 progdialog = CustomProgressDialog.createDialog(this);
		 progdialog.setMessage("");
		 progdialog.show();
		 refreshUI();
	}
	/**
	 * 初始化数据的方法
	 */
	private void refreshUI() {
		if(CheckNetwork.isNetworkAvailable(this)){
			new Thread(){
				public void run(){
					final ArrayList<Reply> data =DataTask.readFeedBack();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A non-null but empty list still gets an adapter, so the empty view
							// is shown only for a null result.
							if(data!=null){
								listadpater = new HuiFuAdapter(HuiFuActivity.this, data);
								list.setAdapter(listadpater);
							}else{
								Toast.makeText(HuiFuActivity.this, R.string.request_timeout,Toast.LENGTH_SHORT).show();
								View emptyView = findViewById(R.id.empty);
								// Its button finishes the activity, the same as the top menu
								// button.
								emptyView.findViewById(R.id.btn_saytous).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v) {
										HuiFuActivity.this.finish();
									}
								});
								emptyView.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
								list.setEmptyView(emptyView);
							}
							progdialog.dismiss();
						}
					});
				}
			}.start();
		}
		else{
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
			progdialog.dismiss();
		}
	}
	private void findViews() {
		mainmenu_btn = (Button) findViewById(R.id.mainmenu_btn);
	}

	private void BindListener() {
		this.mainmenu_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HuiFuActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的反馈");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的反馈");
	    MobclickAgent.onPause(this);
	}
	
}
