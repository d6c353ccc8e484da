/*
 * Shows the disclaimer page in a WebView. A progress dialog opens before loading. When the network
 * is available, the remote page loads and the dialog closes on page finish. Offline, the WebView
 * is hidden, a toast is shown and the dialog closes at once. Links tapped inside the page open in
 * an outside viewer, and the left title text closes the screen.
 */
package com.melvino.xync.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.activity.main.BaseActivity;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.umeng.analytics.MobclickAgent;

/**
 * 免责声明
 */
public class ResponsibilityStatement extends BaseActivity implements
		View.OnClickListener {

	private WebView view;
	private TextView back_tx;
	private CustomProgressDialog progdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.responsibility_statement);
		initUi();
		// Must follow initUi so view is set, and must come before loadUrl so the client that
		// dismisses the dialog is installed before loading starts.
		showDialog(view);
		if (CheckNetwork.isNetworkAvailable(ResponsibilityStatement.this)) {
			view.loadUrl("http://a.lottery-app.example/service/disclaimer.ashx?client_name=xync_android");	
		} else {
			view.setVisibility(View.GONE);
			Toast.makeText(ResponsibilityStatement.this, "网络不可用，请检查网络设置",
					Toast.LENGTH_LONG).show();
			progdialog.dismiss();

		}
		back_tx.setOnClickListener(this);

	}

	/**
	 * 功能描述:初始化控件
	 */
	private void initUi() {
		back_tx = (TextView) findViewById(R.id.tx_left);
		back_tx.setText("返回");
		TextView center = (TextView) findViewById(R.id.tx_center);
		center.setText("免责声明");
		view = (WebView) findViewById(R.id.webview);
	}

	/**
	 * 功能描述:加载对话框
	 */
	public void showDialog(WebView webview) {

		progdialog = CustomProgressDialog.createDialog(this);
		progdialog.setMessage("");
		progdialog.show();

		// With a null WebView the dialog is still shown, but no client is installed to dismiss it
		// on page finish.
		if (webview != null) {
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					Uri uri = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(intent);

					// Returning true stops the WebView from loading the link itself after handing
					// it to an ACTION_VIEW intent.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The dialog opened in onCreate is dismissed here, or there at once with no network.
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
		// Only the left title text is handled; any other id is ignored.
		switch (v.getId()) {
		case R.id.tx_left:
			finish();
			break;
		}
	}

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {

	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("免责声明"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("免责声明");
		MobclickAgent.onPause(this);
	}

}
