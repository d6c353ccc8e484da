/*
 * About-us screen that loads a remote page into a WebView, following the same steps as
 * IntroductionApp but on a plain Activity with its own title. showDialog creates the progress
 * dialog and sets a WebViewClient before loadUrl. The dialog closes in onPageFinished, or at once
 * when no network is available. onResume and onPause give Umeng the same page name, so the start
 * and end calls pair.
 */
package com.melvino.xync.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.umeng.analytics.MobclickAgent;

public class Introduction_ours extends Activity implements OnClickListener {
	/*************************************************** 初始化控件属性 *************************************/
	private TextView back_tx;
	private TextView tx_title;
	private WebView view;
	private CustomProgressDialog progdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction_app);
		back_tx = (TextView) findViewById(R.id.tx_lef);
		tx_title = (TextView) findViewById(R.id.tx_center);
		tx_title.setText("关于我们");
		view = (WebView) findViewById(R.id.webview);
		showDialog(view);
		if (CheckNetwork.isNetworkAvailable(this)) {
			view.loadUrl("http://a.vendor.example/service/about_us.ashx?client_name=xync_android");
		} else {
			view.setVisibility(View.GONE);
			Toast.makeText(Introduction_ours.this, "网络不可用，请检查网络设置", Toast.LENGTH_LONG).show();
			progdialog.dismiss();
		}
		/*************************************************** 绑定控件监听事件 *************************************/
		back_tx.setOnClickListener(this);
	}
	
	/**
	 * Has to be called before progdialog is used: it is the only place the dialog field is
	 * assigned.
	 */
	public void showDialog(WebView webview) {
		progdialog = CustomProgressDialog
				.createDialog(Introduction_ours.this);
		progdialog.setMessage("");
		progdialog.show();
		if(webview!=null){
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);        
						Intent intent  = new Intent(Intent.ACTION_VIEW,uri);            
						startActivity(intent); 
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progdialog.dismiss();
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tx_lef) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
	    MobclickAgent.onPause(this);
	}
}
