/*
 * Shows the empty-feedback screen. Only the menu button is looked up and bound, and tapping it
 * opens the UserAdvice screen. onResume and onPause report the page start and end to the analytics
 * agent under one page name.
 */
package com.melvino.xync.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvino.xync.R;
import com.melvino.xync.model.Reply;
import com.melvino.xync.ui.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 用户反馈类
 */
public class NoneAdvice extends Activity {
	ArrayList<Reply> listItem;
	private ImageView Image;
	ListView list;
	HuiFuAdapter listadpater;
	private Handler handler;

	private CustomProgressDialog progdialog = null;
	private Button mainmenu_btn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.none_advice);
		findViews();

		BindListener();
	}

	private void findViews() {

		mainmenu_btn=(Button)findViewById(R.id.mainmenu_btn);
		
	}

	/**
	 * 绑定的事件方法
	 */
	private void BindListener() {
		mainmenu_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			// This screen is not finished, so going back from UserAdvice returns here.
			Intent intent=new Intent(NoneAdvice.this,UserAdvice.class);
			
			startActivity(intent);
			}
		});

	}

	
	@Override
	public void onResume() {
		super.onResume();

		// Must use the same page name as onPageEnd in onPause.
		MobclickAgent.onPageStart("我的反馈"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("我的反馈");
		MobclickAgent.onPause(this);
	}

	
}
