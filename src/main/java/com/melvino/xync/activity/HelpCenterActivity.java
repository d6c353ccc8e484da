/*
 * Help screen that loads a remote help page into a WebView behind a progress dialog. onCreate
 * binds the views and shows the dialog. If the network is up, a worker thread posts the load to
 * the main-thread handler; otherwise a toast appears and the dialog is dismissed. onResume and
 * onPause report the page to Umeng analytics under one name.
 */
package com.melvino.xync.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.umeng.analytics.MobclickAgent;

public class HelpCenterActivity extends Activity {

	private TextView tv_back;
	private TextView tx_title;
	private WebView web_view;
	private CustomProgressDialog progdialog = null;
	/**
	 * Created with the activity on the main thread, so anything posted to it, including the
	 * WebView load, runs on the UI thread.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_center);
		
		initUi();
		
		 // The dialog is shown before the network check and is dismissed right after loadUrl is
		 // issued (or after the no-network message), not when the page finishes.
		 progdialog = CustomProgressDialog.createDialog(this);
		 progdialog.setMessage("");
		 progdialog.show();
		 if(CheckNetwork.isNetworkAvailable(this)){
				new Thread(){
					public void run(){
						
					
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						String dizhi="http://a.vendor.example/service/help.ashx?client_name=xync_android";
						web_view.loadUrl(dizhi);
						progdialog.dismiss();
					}
				});
					}
				}.start();
			}
			else{
				Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
				progdialog.dismiss();
			}
		// Only the tx_left view gets this listener, so the switch's single case is what closes the
		// screen.
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tx_left:
					finish();
					break;

				default:
					break;
				}
			}
		});
	}
	
	private void initUi() {
		tv_back = (TextView) findViewById(R.id.tx_left);
		tx_title = (TextView) findViewById(R.id.tx_center);
		tx_title.setText("帮助中心");
		web_view = (WebView) findViewById(R.id.web_view);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The same page name must be used in onPageStart and onPageEnd so analytics can pair the
		// two calls.
		MobclickAgent.onPageStart("帮助中心");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("帮助中心");
	    MobclickAgent.onPause(this);
	}
	
}
