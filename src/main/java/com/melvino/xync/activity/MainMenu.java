/*
 * Runs the main menu screen: it shows the latest draw numbers with a countdown to the next draw,
 * rotates image adverts, shows announcement and update dialogs, and opens feature screens from an
 * icon grid. onCreate starts the background work. Fetching adverts, checking the version, asking
 * which menu entries to show and polling the draw each run off the main thread, and hand their
 * results back through handlers or runOnUiThread before touching any view. Draw polling loops
 * through refreshNum and MyCount, adverts rotate on a Timer that ticks each second, and the quit
 * and flag fields let onDestroy and onPause stop or hold these loops.
 */
package com.melvino.xync.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvino.xync.R;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model.Advert;
import com.melvino.xync.model.NewResult;
import com.melvino.xync.service.Sound;
import com.melvino.xync.ui.DialogBuilder;
import com.melvino.xync.ui.GongGaoDialog;
import com.melvino.xync.updateversion.AppUpgradeService;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.DataTask;
import com.melvino.xync.util.HttpMgr;
import com.melvino.xync.util.LogWriter;
import com.melvino.xync.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainMenu extends BasicActivity {
	private Handler handler = new Handler();
	TextView tv_open, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, time1, time3,
			tv_countdown1, tv_countdown2, version;
	NewResult refreshdata;//最新的开奖信息
	LinearLayout lin_time;
	MyAdapter adapter;
	private GridView list;
	private OpenInfoReceiver receiver;
	/**
	 * Set only in onDestroy. It ends the advert retry loop at its next check and stops the draw
	 * countdown and draw retry from starting again.
	 */
	private boolean quit = false;
	private ImageView adImage;
	/**
	 * Static, so the last fetched advert map outlives this activity instance. It is keyed by
	 * placement name, and only the menu-bottom list is read here.
	 */
	public static HashMap<String, ArrayList<Advert>> adData;
	private static ArrayList<Advert> adList;
	private Handler adHandler = new Handler();
	private Timer timer = new Timer();
	private MyTimerTask task;
	/**
	 * Rotation state: i picks the advert as i modulo the list size, and interval counts the
	 * one-second ticks spent on it. Neither is reset when a new advert list arrives.
	 */
	int i = 0;
	int interval = 0;
	/**
	 * True while the activity is resumed; the draw retry calls refreshNum only while it is set.
	 */
	boolean flag;
	private MyCount myCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防熄屏
		setContentView(R.layout.main_menu);
		lin_time = (LinearLayout) findViewById(R.id.lin_time);
		tv_open = (TextView) findViewById(R.id.txt1);
		tv1 = (TextView) findViewById(R.id.ball1);
		tv2 = (TextView) findViewById(R.id.ball2);
		tv3 = (TextView) findViewById(R.id.ball3);
		tv4 = (TextView) findViewById(R.id.ball4);
		tv5 = (TextView) findViewById(R.id.ball5);
		tv6 = (TextView) findViewById(R.id.ball6);
		tv7 = (TextView) findViewById(R.id.ball7);
		tv8 = (TextView) findViewById(R.id.ball8);
		tv_countdown1 = (TextView) findViewById(R.id.countdown1);
		tv_countdown2 = (TextView) findViewById(R.id.countdown2);
		time1 = (TextView) findViewById(R.id.time1);
		time3 = (TextView) findViewById(R.id.time3);
		version = (TextView) findViewById(R.id.version);
		version.setText(Utils.getVersion(this));

		setGuideResId(R.drawable.layer);
		// Registered before the advert fetch starts, so a refresh command sent after that is
		// caught; it is unregistered in onDestroy.
		receiver = new OpenInfoReceiver();
		IntentFilter filter = new IntentFilter(
				Sound.REFRESH_TJ_OR_KJ_ACTION);
		registerReceiver(receiver, filter);

		adImage = (ImageView) findViewById(R.id.image);
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);

		flag = true;

		checkVersion();

		Intent sound = new Intent(MainMenu.this, Sound.class);
		startService(sound);// 开启背景音乐播放
		handleAdsInfo();
		list = (GridView) findViewById(R.id.gridview);
		// The grid starts with the reduced five-entry menu; isShowApps may later replace both
		// adapter and listener once the server answers.
		list.setNumColumns(3);
		list.setOnItemClickListener(new MyItemClick(false));
		adapter = new MyAdapter(this, false);
		list.setAdapter(adapter);

		isShowApps();
		refreshNum();
	}
	
	private void handleAdsInfo() {

		String url = ConsMgr.GUANGGAO;
		new AsyncTask<String, String, HashMap<String, ArrayList<Advert>>>() {
			@Override
			protected HashMap<String, ArrayList<Advert>> doInBackground(
					String... params) {
				try {

					LogWriter.write("请求广告信息：" + params[0]);
					HashMap<String, ArrayList<Advert>> adsInfo = DataTask
							.getAdsInfo(params[0]);
					// Retries every 5 s for as long as the fetch returns null and the activity is
					// alive. An exception from the fetch or the sleep ends the task with null, so
					// no adverts are shown and no broadcast is sent.
					int i = 0;
					while (!quit) {
						if (adsInfo != null)
							break;
						LogWriter.write("5s后继续请求广告：" + i);
						Thread.sleep(5000);
						adsInfo = DataTask.getAdsInfo(params[0]);
						i++;
					}
					return adsInfo;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			// Runs on the main thread; a null result leaves adData and any running rotation as
			// they were.
			protected void onPostExecute(HashMap<String, ArrayList<Advert>> result) {
				if (result != null) {
					adData =result;
					playAds();
					Intent intent = new Intent(Sound.REFRESH_TJ_OR_KJ_ACTION);
					intent.putExtra(Sound.CMD, Sound.REFRESH_CONTENT_ADS);
					sendBroadcast(intent);
					super.onPostExecute(result);
				};
			};
		}.execute(new String[] { url });
	}
	
	private void playAds() {
		// 播放图片
		if (adData != null) {
			// Only the menu-bottom placement is rotated; a missing key gives a null list, which
			// the timer task shows as the blank image.
			adList = adData.get("android_xync_menubottom");
			LogWriter.write("前台显示广告");
			// Ticks start at once and repeat every 1000 ms; after onDestroy the timer is null and
			// nothing is scheduled.
			task = new MyTimerTask();
			if (timer != null)
				timer.schedule(task, 0, 1000);
			
		}
	}

	/**
	 * Reached only when the version query returns nothing; a pending reply opens HuiFuActivity on
	 * the main thread through handler.
	 */
	private void checkNewReply() {
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					boolean hasReply = DataTask.checkReply();
					if (hasReply) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(MainMenu.this,
										HuiFuActivity.class);
								startActivity(intent);
							}
						});
					}
				}
			}.start();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK) {
			// Button 0 confirms and closes the screen; button 1 leaves it open.
			new DialogBuilder(MainMenu.this).setTitle("温馨提示")
			.setMessage("您确定退出幸运农场吗")
			.setButtons("确定", "取消", new DialogBuilder.DialogListener() {
				@Override
				public void onDialogButtonClick(Dialog dialog, int whichButton) {
					switch (whichButton) {
					case 0:
						dialog.dismiss();
						finish();
						break;
					case 1:
						break;
					}
				}
			}).create().show();
		} 
		// Back is consumed here, so its release does not finish the activity behind the dialog.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		Intent sound = new Intent(MainMenu.this, Sound.class);
		stopService(sound);// 停止背景音乐播放
		// Stops the advert retry loop in handleAdsInfo, and a later draw answer starts no countdown.
		quit = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		// The countdown would otherwise go on fetching and restarting itself.
		if (myCount != null)
			myCount.cancel();
		unregisterReceiver(receiver);
	}

	private void checkVersion() {
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					// The version info array is read by index: [1] newest version, [3] package
					// URL, [5] change notes, [6] force flag, [7] announcement text.
					final String[] infos = DataTask.getVersionInfo();
					final String currentVersion = ConverterMgr.getVersionName();
					if (infos != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// With an announcement, the update check waits until that dialog
								// is dismissed, so the update prompt comes after it. Without one,
								// the check runs right away.
								if (!TextUtils.isEmpty(infos[7])) {
									GongGaoDialog ggDialog = new GongGaoDialog(MainMenu.this);
									ggDialog.setMessage(infos[7]);
									ggDialog.setCancelable(true);
									ggDialog.setCanceledOnTouchOutside(true);
									ggDialog.show();
									ggDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface arg0) {
											// Versions are compared part by part, as numbers
											// ("2.10" is newer than "2.9").
											if (ConverterMgr.compareVersion(infos[1], currentVersion) > 0) {
												showUpdataDialog(currentVersion, infos);
											}
										}
									});
								} else {
									if (ConverterMgr.compareVersion(infos[1], currentVersion) > 0) {
										showUpdataDialog(currentVersion, infos);
									}
								}
							}
						});
					} else {
						checkNewReply();
					}
				}
			}.start();
		}
	}
	private void showUpdataDialog(final String currentVersion, final String[] infos) {
		String msg = "当前版本:" + currentVersion + "    最新版本:" + infos[1]+"\n更新内容:\n" + infos[5];
		// A forced update ("true") makes the dialog non-cancelable with a single button, and any
		// button press then closes this screen.
		final boolean IsForceUpdate = infos[6].equals("true");
		new DialogBuilder(MainMenu.this).setTitle("版本更新提示").setMessage(msg)
		.setCanable(!IsForceUpdate)
		.setButtons(
				"马上更新",
				IsForceUpdate ? null : "暂不更新",
						new DialogBuilder.DialogListener() {

				@Override
				public void onDialogButtonClick(Dialog dialog,
						int whichButton) {
					switch (whichButton) {
					case 0:
						// Button 0 hands the package URL and both versions to AppUpgradeService
						// and shows the new version in the label; button 1 does nothing more here.
						Intent updateIntent = new Intent(
								MainMenu.this,
								AppUpgradeService.class);
						updateIntent.putExtra("packageUrl", infos[3]);
						updateIntent.putExtra("newversion", infos[1]);
						updateIntent.putExtra("oldversion", currentVersion);
						startService(updateIntent);
						TextView new_version = (TextView) findViewById(R.id.version);
						new_version.setText("当前版本号 : "
								+ infos[1]);
						new_version.setVisibility(View.VISIBLE);
						break;
					}
					if (IsForceUpdate) {
						finish();
					}
				}
		}).create().show();
	}
	public void refreshNum() {
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread(){
				public void run() {
					// Fetched on a worker thread and stored in a field that MyCount.onTick reads
					// for the next period label.
					refreshdata = DataTask.getAward();
					if (refreshdata != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// awardTimeInterval is used as milliseconds until the next draw:
								// 125400 gives a countdown that first shows 02:05. A negative
								// value means the draw is under way.
								int time = Integer.parseInt((refreshdata.awardTimeInterval));
								  if (time >= 0) {// 距开奖还有时间，开始倒计时
												lin_time.setVisibility(View.VISIBLE);
												tv_countdown2.setVisibility(View.GONE);
												// myCount is replaced on each poll, so the cancel in
												// onDestroy reaches only the latest countdown.
												myCount = new MyCount(time, 1000);
												if (!quit)
													myCount.start();
								} else {// 正在开奖，10秒后重新刷新数据
									  	lin_time.setVisibility(View.GONE);
									  	tv_countdown2.setVisibility(View.VISIBLE);
										tv_countdown2.setText("正在开奖");
										tv_countdown1.setText("距离第"+refreshdata.period2+"期开奖剩余：");
										handler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												// Re-polls only while the activity is resumed
												// (onPause clears flag); while paused it looks
												// again every 10 s, until onDestroy sets quit.
												if (flag) {
													refreshNum();
												} else if (!quit) {
													handler.postDelayed(this, 10000);
												}
											}
										}, 10000);
								 }
			
								// Only a result of exactly eight comma-separated numbers updates
								// the title and balls; any other count leaves the previous draw on
								// screen.
								String[] data = refreshdata.numbers.split(",");
								if (data != null && data.length == 8) {
									  tv_open.setText("第" + refreshdata.period + "期开奖结果：");
									 tv1.setText(data[0]);
									 tv2.setText(data[1]);
									 tv3.setText(data[2]);
									 tv4.setText(data[3]);
									 tv5.setText(data[4]);
									 tv6.setText(data[5]);
									 tv7.setText(data[6]);
									 tv8.setText(data[7]);
								}
							}
			
						});
					}
				}
			}.start();
			
		}
	}

	/**
	 * Counts down to the next draw and polls again when it finishes, so refreshNum and MyCount
	 * keep each other going until onDestroy cancels the countdown.
	 */
	public class MyCount extends CountDownTimer {
		String miao, fen;
		public static final int VIEW_FAIL = 1;
		public static final int VIEW_SUCCESS = 2;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			refreshNum();
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into whole minutes and seconds, each padded to two digits:
			// 125400 ms gives 125 s, shown as "02" and "05". Minutes are not capped, so 6000000 ms
			// shows "100" and "00".
			long totalSeconds = millisUntilFinished / 1000;
			long seconds = totalSeconds % 60;
			long min = totalSeconds / 60;

			miao = String.valueOf(seconds).trim();
			fen = String.valueOf(min).trim();
			if (miao.length() < 2) {

				miao = 0 + miao;
			}
			if (fen.length() < 2) {

				fen = 0 + fen;
			}
			if (refreshdata != null) {
				tv_countdown1.setText(new StringBuilder().append("距离第")
						.append(refreshdata.period2).append("期开奖剩余：")
						.toString()); 
			}
			time1.setText(fen);
			time3.setText(miao);
		}
	}

	/**
	 * Reacts only to the menu-advert refresh command. It stops the current rotation task and
	 * fetches adverts again, and playAds then schedules a new task on the same timer.
	 */
	class OpenInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int cmd = intent.getIntExtra(Sound.CMD, 0);
			if (cmd == Sound.REFRESH_MAINMENU_ADS) {
				LogWriter.write("收到通知刷新广告");
				if (task != null) {
					task.cancel();
					task = null;
				}
				handleAdsInfo();
			}
		}
	}
	/**
	 * Each tick is posted to the main thread, which owns adImage.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			adHandler.post(new Runnable() {
				@Override
				public void run() {
					// Each tick adds one to interval; when it reaches the advert's own interval, i
					// moves on to the next advert for the following tick. With an interval of 3,
					// advert 0 shows for three ticks and then advert 1; i % size wraps back to 0
					// after the last advert.
					if (adList != null && adList.size() > 0) {
						interval++;
						int size = adList.size();						
						int index = (i % size);
						final Advert item = adList.get(index);
						if (interval >= item.interval) {
							i++;
							interval = 0;
						}
						
						// An advert is shown only if its image is already in the cache directory;
						// otherwise the previous image and click target stay.
						File file = new File(getCacheDir(),item.fileName);
						if(file.exists()){
							adImage.setImageURI(Uri.fromFile(file));
							adImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Uri uri = Uri.parse(item.adUrlPath);
									Intent intent = new Intent(Intent.ACTION_VIEW,uri);
									startActivity(intent);					
								}
							});
						}

					}else {
						// An empty or missing list clears the image and its click action.
						adImage.setImageResource(R.drawable.blank);
						adImage.setOnClickListener(null);
					}
				}
			});
		}
	}
	
	/**
	 * 更多应用
	 */
	public void isShowApps() {
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {

					try {
						// The boolean Data field in the answer decides whether the extra
						// recommendation entry appears; no response or any exception keeps the
						// current five-entry menu.
						String response = HttpMgr
								.httpByGet1("http://api.appcenter.example/api/app/cangetmoreapplist?platformid=2&client_name="
										+ "xync_android"
										+ "&version="
										+ ConverterMgr.getVersionName());
						if (response != null) {
							JSONObject json = new JSONObject(response);
							final boolean isShow = json.getBoolean("Data");

									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// Listener and adapter are replaced together, so each
											// grid position maps to the screen at the same index
											// in the matching class array.
											list.setOnItemClickListener(new MyItemClick(isShow));
											adapter = new MyAdapter(MainMenu.this, isShow);
											list.setAdapter(adapter);
										}
									});

								}
					} catch (Exception ex) {

					}
				};
			}.start();

		} else {
			handler.sendEmptyMessage(4);
		}
	}
	/**
	 * Builds the grid from six icons and the mainmenu string array. getCount follows the icon
	 * list, so the text array needs at least as many entries.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		List<String> textResList = new ArrayList<String>();
		List<Integer> selectImageResList = new ArrayList<Integer>();

		MyAdapter(Context context, boolean isShowYingyongtuijian) {
			this.context = context;
			String[] textRes = getResources().getStringArray(R.array.mainmenu);
			textResList.clear();
			selectImageResList.clear();
			for (int i = 0; i < textRes.length; i++) {
				textResList.add(textRes[i]);
			}
			selectImageResList.add(R.drawable.selector_ico_home_1);
			selectImageResList.add(R.drawable.seltctor_ico_home_2);
			selectImageResList.add(R.drawable.seltctor_ico_home_3);
			selectImageResList.add(R.drawable.seltctor_ico_home_5);
			selectImageResList.add(R.drawable.seltctor_ico_home_7);
			selectImageResList.add(R.drawable.seltctor_ico_home_more);

			// Without the recommendation entry, position 3 is removed from both lists, leaving
			// five entries that line up with classes_isHide.
			if (!isShowYingyongtuijian) {
				textResList.remove(3);
				selectImageResList.remove(3);
			}
		}

		@Override
		public int getCount() {
			return selectImageResList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and only rebinds its icon and label.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_menu_item, null);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.image1);
			image.setBackgroundResource(selectImageResList.get(position));

			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(textResList.get(position));

			return convertView;
		}

	}

	class MyItemClick implements AdapterView.OnItemClickListener {
		boolean isShowTuijian = false;

		/**
		 * Indexed by click position: with five entries, position 3 opens LookMoreProduct; with
		 * six, it opens _More1Activity and the later entries shift by one.
		 */
		Class[] classes_isHide = { StaticsNews.class, Setting.class,
				UserAdvice.class, LookMoreProduct.class,
				MoreOptionsActivity.class };
		Class[] classes_noHide = { StaticsNews.class, Setting.class,
				UserAdvice.class, _More1Activity.class, LookMoreProduct.class,
				MoreOptionsActivity.class };

		public MyItemClick(boolean isShowTuijian) {
			this.isShowTuijian = isShowTuijian;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (isShowTuijian) {
				// 显示应用推荐
				Intent intent = new Intent(MainMenu.this,
						classes_noHide[position]);
				startActivity(intent);
			} else {
				// 隐藏应用推荐
				Intent intent = new Intent(MainMenu.this,
						classes_isHide[position]);
				startActivity(intent);
			}
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("主菜单"); // 手动统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Lets a pending draw retry call refreshNum again.
		flag=true;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("主菜单"); // onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
		// While the screen is paused, the draw retry keeps waiting instead of polling.
		flag=false;
	}

}
