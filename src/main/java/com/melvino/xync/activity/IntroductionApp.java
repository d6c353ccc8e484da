/*
 * Shows the app-introduction page from a remote URL in a WebView, with a progress dialog until the
 * page finishes. showDialog must run before the network check because it creates the dialog that
 * both paths later dismiss. It also installs the WebViewClient before loadUrl. Every link tapped
 * inside the page is handed to an external ACTION_VIEW intent instead of loading in place.
 */
package com.melvino.xync.activity;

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
import com.melvino.xync.activity.main.BaseActivity;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.umeng.analytics.MobclickAgent;

public class IntroductionApp extends BaseActivity implements OnClickListener {
	/*************************************************** 初始化控件属性 *************************************/
	private TextView back_tx;
	private WebView view;
	private CustomProgressDialog progdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction_app);
		TextView top_name = (TextView) findViewById(R.id.tx_center);
		top_name.setText("应用简介");
		back_tx = (TextView) findViewById(R.id.tx_lef);
		view = (WebView) findViewById(R.id.webview);
		showDialog(view);
		if (CheckNetwork.isNetworkAvailable(IntroductionApp.this)) {
			view
					.loadUrl("http://a.vendor.example/service/about_soft.ashx?client_name=xync_android");
		} else {
			// Without a network no load is started, so onPageFinished will not close the dialog;
			// it is hidden here together with the WebView.
			view.setVisibility(View.GONE);
			Toast.makeText(IntroductionApp.this, "网络不可用，请检查网络设置", Toast.LENGTH_LONG).show();
			progdialog.dismiss();
		}
		/*************************************************** 绑定控件监听事件 *************************************/
		back_tx.setOnClickListener(this);
	}
	

	public void showDialog(WebView webview) {
		progdialog = CustomProgressDialog
				.createDialog(IntroductionApp.this);
		progdialog.setMessage("");
		progdialog.show();
		if(webview!=null){
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);        
						Intent intent  = new Intent(Intent.ACTION_VIEW,uri);            
						startActivity(intent); 
					// Returning true tells the WebView not to load the URL itself; the tap only
					// launches the external intent.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// This is where the dialog closes when a load was started.
					progdialog.dismiss();
				}
			});
		}
	}

	@Override
	public void refreshUI() {

	}

	@Override
	public void refreshUI(String date, String[] dt) {

	}

	@Override
	public void onClick(View v) {
		// Only the back label is wired to this listener.
		if (v.getId() == R.id.tx_lef) {
			finish();
		}
	}

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("应用简介");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("应用简介");
	    MobclickAgent.onPause(this);
	}
}
