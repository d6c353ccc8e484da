/*
 * Shows a paged list of recommended apps fetched from the server and lets the user download or
 * open each one. onCreate registers a receiver for download-state broadcasts, shows a loading
 * dialog and starts a background fetch of page 1, whose result reaches the handler, which builds
 * the adapter. Pull-down reloads page 1 through GetDownDataTask, and loading more appends the next
 * page through GetUpDataTask; both share pageIndex and aData with worker threads. The static apps
 * list, context and checker are shared with static helpers and the receiver, so they are usable
 * only after onCreate has run.
 */
package com.melvino.xync.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model.App;
import com.melvino.xync.model.AppData;
import com.melvino.xync.model.AppState;
import com.melvino.xync.service.DownLoadApk;
import com.melvino.xync.ui.CustomDialog;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckAppExite;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.DataTask;
import com.melvino.xync.util.Utils;
import com.melvino.xync.view.PullToRefreshBase;
import com.melvino.xync.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * 
 *推荐应用列表展示
 */
public class _More1Activity extends Activity {
	PullToRefreshListView mPullListView;
	ListView lv;

	int platFormId = 2;// 平台号

	int pagesize = 20;
	int pageIndex = 1; // 页索引
	/**
	 * Static so getAppById, called from the receiver, can search it; replaced on a first load or
	 * reload and appended to on a load-more.
	 */
	public static List<App> apps;// data 数据
	_MoreAdapter mAdapter;
	/**
	 * Written on worker threads and read on the UI thread only after the handler message or
	 * onPostExecute, which run after the write.
	 */
	AppData aData;
	ArrayList<AppState> serch_data;

	/**
	 * Row state codes read by updateAttention: DOWNLOAD opens a download link and OPEN launches
	 * the installed app.
	 */
	public static final int DOWNLOAD = 0;
	public static final int UPDATE = 2;
	public static final int OPEN = 3;

	/**
	 * Set in onCreate and used by the static setState and installApk, so those need onCreate to
	 * have run first.
	 */
	public static Context context;

	private Button mainmemu;
	DownLoadBrocastRecive brocastRecive = new DownLoadBrocastRecive();
	// the load date from nerwoke progdialog
	CustomProgressDialog progdialog = null;

	private static final int mLoadDataCount = 10;
	private boolean mIsStart = true;
	private int mCurIndex = 0;

	private LinkedList<String> mListItems;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	static CheckAppExite checkAppExite;

	// the handler
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// What 1 means a fetch was attempted and what 4 means there was no network or the
			// fetch failed. Both dismiss the loading dialog.
			if (msg.what == 1) {

				progdialog.dismiss();
				// An empty result shows a toast and leaves the list without an adapter, so
				// onResume skips its refresh.
				if (aData.getApps() != null) {
					apps = aData.getApps();
					if (apps != null) {
						setState(apps);
					}
					mAdapter = new _MoreAdapter(_More1Activity.this,
							aData.getApps(), handler, aData.getAppStoreDownUrl());
					lv.setAdapter(mAdapter);
				} else {

					progdialog.dismiss();
					Utils.toastMes(_More1Activity.this, "暂时没有应用推荐");
				}
			} else if (msg.what == 4) {
				progdialog.dismiss();
				Toast.makeText(_More1Activity.this, "网络连接异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	Timer autoGallery = new Timer();

	// 根据本机安装情况更新每个应用的状态
	public static void setState(List<App> apps) {
		// An empty list skips the loop; each app is checked against what is installed on the
		// device.
		if (apps.size() > 0) {
			for (App app : apps) {

				int flag = checkAppExite.isAvilible(context, app);

				// Flag 3 makes the row OPEN so a tap launches it, flag 2 stores state 8, which no
				// case in updateAttention acts on, and flag 0 or any other value keeps the state
				// sent by the server.
				if (flag == 3) {
					app.setState(OPEN);
				} else if (flag == 0) {

				} else if (flag == 2) {
					app.setState(8);
				}
			}
		}
	}

	/**
	 * Linear search by remark id returning the first match, or null when nothing matches or the
	 * list is empty.
	 */
	private AppState getAppStateById(int id, ArrayList<AppState> serch_data) {

		for (int i = 0; i < serch_data.size(); i++) {
			if (id == serch_data.get(i).getRemark_id()) {
				return serch_data.get(i);
			}

		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout._more);

		context=this;
		checkAppExite = new CheckAppExite();
		mainmemu = (Button) findViewById(R.id.mainmenu_btn);
		mainmemu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// the intent brocast
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quanle.xync.service");

		// The highest priority puts this receiver first when the action is sent as an ordered
		// broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		// Registered here and unregistered in onDestroy; the two calls must stay paired or
		// unregister throws.
		registerReceiver(brocastRecive, filter);

		// the listview progdialog
		progdialog = CustomProgressDialog.createDialog(this);
		progdialog.setMessage("正在加载");
		// Stays up until the handler gets message 1 or 4 from the first fetch.
		progdialog.show();

		mPullListView = (PullToRefreshListView) findViewById(R.id._more_lv);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		// Set content data
		mCurIndex = mLoadDataCount;

		lv = mPullListView.getRefreshableView();

		// A transparent cache hint keeps the list from painting a solid color behind rows while
		// scrolling.
		lv.setCacheColorHint(0);
		ColorDrawable divider = new ColorDrawable(getResources().getColor(
				R.color.shade));
		lv.setDivider(divider);
		// A 0.6 dip divider is converted to whole pixels for the current screen density.
		lv.setDividerHeight(ConverterMgr.dip2px(this, .6f));

		// Set pull down refresh listener
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				new GetDownDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				new GetUpDataTask().execute();
			}
		});

		setLastUpdateTime();
		// The first fetch uses the field values, page size 20 and page 1.
		getBoutiqueApplist(pagesize, pageIndex);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the download service and the download broadcasts when this screen is destroyed.
		stopservice(context);
		unregisterReceiver(brocastRecive);
		autoGallery.cancel();
	}

	/**
	 * Divides by the screen density, so 30 pixels at density 2.0 gives 15.0 dips.
	 */
	public float pixelsToDip(int pixels) {
		final float SCALE = getResources().getDisplayMetrics().density;
		float dips = pixels / SCALE;
		return dips;
	}

	// get the recommended app list
	public void getBoutiqueApplist(final int pagesize, final int pageIndex) {

		// For example the query ends with "&pagesize=20&pageindex=1" for the first page.
		final String url = ConsMgr._more + "&version="
				+ ConverterMgr.getVersionName() + "&pagesize=" + pagesize
				+ "&pageindex=" + pageIndex;
		// 开启线程进行网络请求
		new Thread() {
			@Override
			public void run() {
				try {

					// aData is assigned before the message is sent, so the handler always sees
					// this fetch's result.
					if (CheckNetwork.isNetworkAvailable(_More1Activity.this)) {
						aData = DataTask.getMoreAppList(url);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg); // 发出Message给Handler

					} else {
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg); // 发出Message给Handler

					}

				} catch (Exception e) {

					// On an exception the handler is told as for no network, so the loading dialog
					// is dismissed.
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
				super.run();
			}

		}.start();
	}

	// Show the current time as the last refresh time
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero gives an empty label; any other time is formatted as month-day hour:minute.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Acts on a tapped row by its state: DOWNLOAD opens a link after a network check, OPEN
	 * launches the app, and every other state does nothing.
	 */
	public void updateAttention(final App app, final String appStoreDownUrl) {
		final int state = app.getState();
		switch (state) {
			case DOWNLOAD :
	
				if (!CheckNetwork.isNetworkAvailable(_More1Activity.this)) {// 没有网络
					Utils.toastMes(_More1Activity.this, "网络异常，请检查网络设置");
				} else {
					// 如果博应用未安装并且也不是博应用，则提示并引导用户下载
					if (!Utils.isAppInstalled(_More1Activity.this,
							"com.melvino.appstore")
							&& !app.getPackageName().equals(
									"com.melvino.appstore")
							&& !TextUtils.isEmpty(appStoreDownUrl)) {
						// Reached only when the store app is not installed, this row is not the
						// store itself and the list came with a store URL; the dialog offers the
						// store or the app's own link.
						final CustomDialog dialog = new CustomDialog(
								_More1Activity.this);
						dialog.setTitle("提示");
						dialog.setMessage("安装博应用，可下载更多精品应用，高频彩、六合彩、百家乐、斗地主、麻将多不胜数。");
	
						dialog.setPositiveButton("下载博应用",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// open the app store download url
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri
												.parse(appStoreDownUrl);
										intent.setData(content_url);
										startActivity(intent);
	
										dialog.dialog_dismiss();
									}
								});
						dialog.setNegativeButton("继续下载",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// open the app's own download url
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri.parse(app.getUrl());
										intent.setData(content_url);
										startActivity(intent);
	
										dialog.dialog_dismiss();
									}
								});
	
						dialog.show();
						// 否则用浏览器直接下载
					} else {
						// Taken when the store is installed, this row is the store, or no store
						// URL was sent; the app's URL is handed to whatever handles ACTION_VIEW.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(app.getUrl());
						intent.setData(content_url);
						startActivity(intent);
					}
				}
	
				break;
			// States 1 and 2 are set by the receiver as download broadcasts arrive; taps on them
			// are ignored.
			case 1 :
			case 2 :
				break;
			case OPEN :
				// open the installed app
				String packName = app.getPackageName();
	
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage(packName);
				if (intent == null) {// 没有启动界面
					break;
				}
				// The launch intent starts the other app in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
	
			default :
				break;
		}
	}

	static void stopservice(Context context) {
		Intent iService = new Intent(context, DownLoadApk.class);
		iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.stopService(iService);
	}

	/**
	 * The id is trimmed and parsed, so " 12 " finds the first app whose remark id is 12; a
	 * non-numeric id, a null id or no loaded list gives null.
	 */
	static App getAppById(String id) {
		if (id != null && apps != null) {
			int app_id;
			try {
				app_id = Integer.parseInt(id.trim());
			} catch (NumberFormatException e) {
				return null;
			}
			for (int i = 0; i < apps.size(); i++) {

				if (apps.get(i).getRemark_id() == app_id) {
					return apps.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * The file name is the text after the last slash, so "x/y/game.apk" opens "/sdcard/game.apk"
	 * in the package installer; null or empty gives false without starting anything.
	 */
	public static boolean installApk(String url) {
		String apk_name="";
		String fileName = "";


		if (url != null && !url.equals("")) {
			int start_pos = url.lastIndexOf("/");
			apk_name = url.substring((start_pos + 1)).trim();
			fileName = "/sdcard/" + apk_name;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(fileName)),
					"application/vnd.android.package-archive");
			// Uses the static context saved by the last onCreate.
			context.startActivity(intent);
			return true;

		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();   //统计时长
		// Back from the installer: the rows show what is installed now.
		if (mAdapter != null) {
			setState(apps);
			mAdapter.notifyDataSetChanged();
		}
		// Page start and end calls are paired between onResume and onPause so the analytics
		// library can time the screen.
		MobclickAgent.onPageStart("推荐应用");
		MobclickAgent.onResume(this);  //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("推荐应用");
		MobclickAgent.onPause(this);
	}

	// 广播
	class DownLoadBrocastRecive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String id = intent.getStringExtra("id");
			// Only this action is handled; the id and state extras arrive as strings and any
			// missing or non-numeric value ends the call quietly.
			if ("com.quanle.xync.service".equals(action)) {

				String state = intent.getStringExtra("state");
				if (state == null) {
					return;
				}
				int istate;
				try {
					istate = Integer.parseInt(state.trim());
				} catch (NumberFormatException e) {
					return;
				}
				App app = _More1Activity.getAppById(id);
				if (app == null || mAdapter == null) {
					return;
				}

				// Broadcast state 2 sets row state 2 and broadcast state 3 sets row state 1; other
				// values change nothing.
				switch (istate) {
					case 0 :

						break;
					case 1 :

						break;
					case 2 :
						app.setState(2);
						mAdapter.notifyDataSetChanged();
						break;
					case 3 :
						app.setState(1);
						mAdapter.notifyDataSetChanged();
						break;
					case 4 :

						break;

					default :
						break;
				}
			}
		}
	}

	// 获取列表数据Task
	private class GetDownDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground, so the reload always asks for page 1.
			pageIndex = 1;
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String url = ConsMgr._more + "&version="
					+ ConverterMgr.getVersionName() + "&pagesize=" + pagesize
					+ "&pageindex=" + pageIndex;

			System.out.println(url);
			System.out.println(url);
			// Cleared first so a missing network or an exception leaves null, which onPostExecute
			// treats as failure.
			aData = null;
			try {
				if (CheckNetwork.isNetworkAvailable(_More1Activity.this)) {

					aData = DataTask.getMoreAppList(url);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The returned array carries nothing; results travel through aData.
			return new String[]{""};
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (aData != null && aData.getApps() != null) {

				apps = aData.getApps();

				// A reload replaces the list and its adapter instead of appending.
				mAdapter = new _MoreAdapter(_More1Activity.this, apps,
						handler, aData.getAppStoreDownUrl());
				lv.setAdapter(mAdapter);
				// Call onRefreshComplete when the list has been refreshed.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(true);
				setLastUpdateTime();
				setState(apps);

				mAdapter.notifyDataSetChanged();
			} else {
				// Nothing came: the rows stay, and the next load asks for the page after them.
				if (apps != null) {
					// Rounds up to whole pages: 45 rows with page size 20 gives (45 + 19) / 20 =
					// 3, so the next load-more asks for page 4.
					pageIndex = (apps.size() + pagesize - 1) / pagesize;
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}

			super.onPostExecute(result);
		}
	}

	private class GetUpDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {

			// Incremented on the UI thread before the fetch; from page 2 this asks for page 3, and
			// a failure takes it back to 2.
			pageIndex++;
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String url = ConsMgr._more + "&version="
					+ ConverterMgr.getVersionName() + "&pagesize=" + pagesize
					+ "&pageindex=" + pageIndex;

			aData = null;
			try {
				if (CheckNetwork.isNetworkAvailable(_More1Activity.this)) {

					aData = DataTask.getMoreAppList(url);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return new String[]{""};
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (aData != null && aData.getApps() != null) {

				// Appends to apps and then notifies the adapter; setState then runs over every
				// row, old and new.
				apps.addAll(aData.getApps());

				mAdapter.notifyDataSetChanged();
				// Call onRefreshComplete when the list has been refreshed.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(true);
				setLastUpdateTime();
				setState(apps);

				mAdapter.notifyDataSetChanged();
			} else {
				// The page did not come: the next load asks for it again.
				pageIndex--;
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}

			super.onPostExecute(result);
		}
	}
}
