/*
 * Shows the "more" menu screen: a list of option rows that each open another screen, a back button
 * that closes this screen, and a share button. On a share tap, a background thread checks the
 * network and fetches the latest draw result. It then posts back through the handler to the UI
 * thread, which either opens the share dialog with a composed text or shows a network toast.
 * onResume and onPause report the page start and end to the analytics agent under one shared page
 * name.
 */
package com.melvino.xync.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.activity.main.BaseActivity;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model._NewResult;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.DataTask;
import com.melvino.xync.util.ShareDataUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 更多界面
 */
public class MoreOptionsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private ConverterMgr application;
	private SharedPreferences preferences;
	private String[] refreshdata;
	private SharedPreferences.Editor edit;
	// 首先在您的Activity中添加如下成员变量
	private UMSocialService mController;
	_NewResult data;
	// 分享按钮
	private ImageView share;
	private Button back_menu;
	String share_data;

	/**
	 * Created during field initialisation, while the activity is built on the main thread, so
	 * posted runnables run on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_options);
		listView = (ListView) findViewById(R.id.list_view);
		MoreOptionsAdupu adupu = new MoreOptionsAdupu(this);
		listView.setAdapter(adupu);
		listView.setOnItemClickListener(this);
		share = (ImageView) findViewById(R.id.share_button);
		back_menu = (Button) findViewById(R.id.mainmenu_btn);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check and the fetch run on a new thread so they do not block the UI
				// thread. Their results come back through handler.post, because the dialog and the
				// toast must be shown on the UI thread.
				new Thread() {
					@Override
					public void run() {
						if(CheckNetwork.isNetworkAvailable(MoreOptionsActivity.this)){
							// result may be null; the branch below then falls back to a shorter
							// share text.
							final _NewResult result = DataTask.getZuiXinKaiJiang();
							
							handler.post(new Runnable() {
								@Override
								public void run() {

									String strData = "";
									// With a result, the text names the period and the numbers
									// before the download address and info link. Without one, only
									// those two links are shared; both paths end in
									// ShareDataUtil.showShare.
									if (result != null) {
										strData = "幸运农场第"
												+ result.period
												+ "期最新开奖："
												+ result.numbers
												+ "。本软件下载地址："
												+ ConsMgr.appUrl
												+ "xync，更多购彩资讯详见"
												+ ConsMgr.goUrl + "。";
										
										ShareDataUtil.showShare(
												MoreOptionsActivity.this, strData);

									} else {
										strData = "本软件下载地址："
												+ ConsMgr.appUrl
												+ "xync，更多购彩资讯详见"
												+ ConsMgr.goUrl + "。";
										ShareDataUtil.showShare(
												MoreOptionsActivity.this, strData);
									}
								}
							});
						}else{
							// Offline: nothing is fetched, and only a toast is posted to the UI
							// thread.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(MoreOptionsActivity.this,
											"网络不可以用，请检查网络设置", Toast.LENGTH_LONG).show();
								}
							});
						}

					}
				}.start();
			}
		});
		back_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshUI(String date, String[] dt) {
	}

	class MoreOptionsAdupu extends BaseAdapter {
		public MoreOptionsAdupu(Context context) {
			this.context = context;
		}

		Context context;
		/**
		 * Uses the enclosing activity's resources, so the adapter must be built after the activity
		 * is created; getCount returns this array's length.
		 */
		String[] list_text = getResources().getStringArray(R.array.moreoptions);
		/**
		 * getView reads this by row position, so it needs an entry for every string in list_text.
		 */
		int[] list_drawable = new int[] { R.drawable.ico_right_hand,
				R.drawable.ico_right_hand, R.drawable.ico_right_hand,
				R.drawable.ico_right_hand };

		@Override
		public int getCount() {
			return list_text.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's text.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled row; child views are looked up again on
			// every call because no holder is cached.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.more_options_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			image.setBackgroundResource(list_drawable[position]);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setTextSize(18);
			text.setText(list_text[position]);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position picks the target screen; positions other than 0 to 3 do nothing.
		switch (position) {
		case 0:
			Intent intent_app = new Intent(MoreOptionsActivity.this,
					AboutApplicationActivity.class);
			startActivity(intent_app);
			break;
		case 1:
			Intent intent_statement = new Intent(MoreOptionsActivity.this,
					ResponsibilityStatement.class);
			startActivity(intent_statement);
			break;
		case 2:
			Intent intent = new Intent(MoreOptionsActivity.this,
					HelpCenterActivity.class);
			startActivity(intent);
			break;
		case 3:
			Intent intent_ours = new Intent(MoreOptionsActivity.this,
					CallOurs.class);
			startActivity(intent_ours);
			break;
		}
	}

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// The page name must match the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("更多"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("更多");
		MobclickAgent.onPause(this);
	}

}
