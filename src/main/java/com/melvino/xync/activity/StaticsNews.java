/*
 * Hosts the main lottery screen: a ViewFlipper embeds the MainActivity window, and the views
 * around it show a notice, rotating ad images, a countdown to the next draw and a share button.
 * Network calls run on ad-hoc worker threads, and every view update is posted back to the main
 * thread through adHandler. A one-second Timer drives the ad rotation. A broadcast receiver
 * restarts that rotation when new ad data arrives. The countdown re-fetches the draw info each
 * time it finishes. onDestroy cancels the timer, the ad task and the countdown, and unregisters
 * the receiver.
 */
package com.melvino.xync.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melvino.xync.R;
import com.melvino.xync.activity.main.MainActivity;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model.Advert;
import com.melvino.xync.model.NewResult;
import com.melvino.xync.model.Notice;
import com.melvino.xync.model._NewResult;
import com.melvino.xync.service.Sound;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.DataTask;
import com.melvino.xync.util.LogWriter;
import com.melvino.xync.util.ShareDataUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StaticsNews extends BasicActivity {

	private ViewFlipper m_ViewFlipper;
	/**
	 * Static, so it outlives the activity. playAdImages replaces it with the list stored under
	 * "android_xync_top" in MainMenu.adData, which may be null.
	 */
	private static ArrayList<Advert> adList;
	private LocalActivityManager m_ActivityManager;
	TextView noticeText;
	private Button mainmenu_btn;
	/**
	 * The same Timer serves every scheduling. It becomes null only in onDestroy.
	 */
	private Timer timer = new Timer();
	private MyTimerTask task;
	private Handler adHandler = new Handler();
	private ImageView adImage;
	private ImageView btn_share;
	private Button bnt_help;
	_NewResult _data;
	NewResult refresh_data;
	private TextView next_time;
	private TextView tx_time;
	/**
	 * adIndex counts how many times the ads have advanced, and the ad shown is adIndex modulo the
	 * list size. interval counts the one-second ticks the current ad has been on screen.
	 */
	int adIndex = 0;
	int interval = 0;
	private UMSocialService mController;
	private OpenInfoReceiver receiver;
	private MyCountTimer myCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.statics_news);
		setGuideResId(R.drawable.main_gai);
		m_ActivityManager = this.getLocalActivityManager();

		findViews();
		BindListener();

		// Starts MainActivity through the local activity manager under the empty id and inserts
		// its decor view as the flipper's first child, so that activity renders inside this
		// screen.
		m_ViewFlipper.addView(m_ActivityManager.startActivity("",
				new Intent(this, MainActivity.class)).getDecorView(), 0);
		showNotice();

		// 接收主菜单刷新广告的通知
		receiver = new OpenInfoReceiver();
		// The filter matches only the action. onReceive then checks the CMD extra before acting.
		IntentFilter filter = new IntentFilter(Sound.REFRESH_TJ_OR_KJ_ACTION);
		registerReceiver(receiver, filter);
		playAdImages();

		refreshNum();

	}

	/**
	 * Fetches the draw info on a worker thread. A non-negative interval starts a countdown on the
	 * main thread. A negative one shows the drawing text, waits 10 s and calls this method again,
	 * so it polls until the next draw is known. With no network it only shows a toast and does not
	 * retry.
	 */
	public void refreshNum() {
		if (CheckNetwork.isNetworkAvailable(StaticsNews.this)) {
			new Thread() {

				public void run() {
					refresh_data = DataTask.getAward();

					if (refresh_data != null) {

						// A non-numeric awardTimeInterval throws NumberFormatException here, which
						// ends the worker thread without any countdown.
						final int time = Integer
								.parseInt(refresh_data.awardTimeInterval);

						if (time >= 0) {
							adHandler.post(new Runnable() {
								@Override
								public void run() {

									// The parsed value is passed as millisInFuture, with a tick
									// every 1000 ms. Each round replaces myCount, and its onFinish
									// calls refreshNum again, which chains the next countdown.
									myCount = new MyCountTimer(
											time, 1000);
									// No countdown is started once finish() has been requested, so
									// nothing keeps updating a closing screen.
									if (!isFinishing()) {
										myCount.start();
									}

								}
							});

						} else {
							adHandler.post(new Runnable() {
								@Override
								public void run() {

									tx_time.setTextSize(12);
									tx_time.setText("正在开奖");
									next_time.setText("距离第"
											+ refresh_data.period2 + "期开奖剩余:");

								}
							});
							try {
								Thread.currentThread().sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The retry spawns a fresh worker thread. This one then returns.
							refreshNum();
						}

					}

				};

			}.start();
		} else {
			adHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(StaticsNews.this, "网络不可用，请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	public void playAdImages() {
		// With no ad data loaded, nothing is scheduled and the ad image keeps its layout default.
		if (MainMenu.adData != null) {
			LogWriter.write("前台显示广告");
			adList = MainMenu.adData.get("android_xync_top");
			if (task == null) {
				task = new MyTimerTask();
			}
			// The first run is immediate, then one run every 1000 ms. Each run only posts work to
			// the main thread.
			timer.schedule(task, 0, 1000);
		}

	}

	private void showNotice() {
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {

				public void run() {
					final Notice notice = DataTask.getNotice();

					if (notice != null) {
						adHandler.post(new Runnable() {
							public void run() {

								noticeText.setText(notice.content);
								// A color of 0 counts as unset, so the layout's text color stays.
								if (notice.color != 0) {
									noticeText.setTextColor(notice.color);
								}
							}
						});

					}
				};

			}.start();
		} else {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled before the task so that no further runs are posted. The countdown
		// is cancelled too, so its onFinish cannot start a new fetch after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (myCount != null) {
			myCount.cancel();
		}

		// 注销广播接收者
		unregisterReceiver(receiver);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Pressing the menu key closes this screen. Returning false means no menu is shown.
		finish();
		return false;
	}

	/**
	 * @describe 获取View
	 */
	private void findViews() {

		m_ViewFlipper = (ViewFlipper) findViewById(R.id.mapmain);
		mainmenu_btn = (Button) findViewById(R.id.mainmenu_btn);
		noticeText = (TextView) findViewById(R.id.showdate);

		adImage = (ImageView) findViewById(R.id.image);
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		btn_share = (ImageView) findViewById(R.id.static_news_share);
		bnt_help = (Button) findViewById(R.id.bnt_help);

		next_time = (TextView) findViewById(R.id.tx_next_time);
		tx_time = (TextView) findViewById(R.id.tx_time);
	}

	private void BindListener() {
		mainmenu_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				share();

			}
		});

		// 帮助
		bnt_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(StaticsNews.this,
						HelpCenterActivity.class);
				StaticsNews.this.startActivity(intent);
			}
		});

	}

	class MyTimerTask extends TimerTask {
		public void run() {
			adHandler.post(new Runnable() {
				public void run() {
					// Example: with 3 ads and item.interval 5 on each, the ad at index adIndex % 3
					// stays for five ticks, then adIndex goes from 4 to 5 and the index from 1 to
					// 2.
					if (adList != null && adList.size() > 0) {
						interval++;
						int size = adList.size();
						int index = adIndex % size;
						final Advert item = adList.get(index);

						// The ad advances only on exact equality with the tick count, after the
						// increment.
						if (interval == item.interval) {
							adIndex++;
							interval = 0;
						}
						LogWriter.write("MainMenu广告轮转：" + adIndex + "--图片数量："
								+ size);
						// Ad images are read from the cache directory by file name. If the file is
						// missing, the previous image and click target stay on screen.
						File file = new File(getCacheDir(), item.fileName);
						if (file.exists()) {
							adImage.setImageURI(Uri.fromFile(file));
							// The listener is replaced on each tick, so a tap opens the URL of the
							// ad that was last shown.
							adImage.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Uri uri = Uri.parse(item.adUrlPath);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							});
						}
					}
				}
			});
		}
	}

	// 分享最新开奖
	public void share() {
		if (CheckNetwork.isNetworkAvailable(StaticsNews.this)) {

			new Thread() {

				public void run() {
					_data = DataTask.getZuiXinKaiJiang();
					if (_data != null) {

						Message msg = adHandler.obtainMessage();
						msg.what = 1;
						adHandler.sendMessage(msg);
						adHandler.post(new Runnable() {

							@Override
							public void run() {
								if (_data != null) {
									String strData = "幸运农场第" + _data.period
											+ "期最新开奖：" + _data.numbers
											+ "。本软件下载地址："
											+ ConsMgr.appUrl + "xync，更多购彩资讯详见"
											+ ConsMgr.goUrl + "。";
									ShareDataUtil.showShare(StaticsNews.this,
											strData);
								}
							}
						});

					} else {
						// When the latest result can't be fetched, the share text carries only the
						// download and info links.
						adHandler.post(new Runnable() {

							@Override
							public void run() {

								String strData = "本软件下载地址：" + ConsMgr.appUrl
										+ "xync，更多购彩资讯详见" + ConsMgr.goUrl + "。";
								ShareDataUtil.showShare(StaticsNews.this,
										strData);

							}
						});

					}

				};

			}.start();

		} else {
			adHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(StaticsNews.this, "网络连接异常!",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("统计资讯"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("统计资讯"); // 保证 onPageEnd 在onPause
												// 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	// 开奖倒计时器
	class MyCountTimer extends CountDownTimer {

		String miao;
		String fen;

		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			refreshNum();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 125000 ms left gives 125 s, which is 2 min and 5 s, shown as "02:05".
			// Minutes are not capped, so 3700 s shows "61:40".
			long seconds = millisUntilFinished / 1000;

			long miaosheng = seconds % 60;
			long fenshneg = seconds / 60;

			miao = String.valueOf(miaosheng).trim();
			fen = String.valueOf(fenshneg).trim();

			if (miao.length() < 2)
				miao = 0 + miao;

			if (fen.length() < 2)
				fen = 0 + fen;

			tx_time.setTextSize(18);
			tx_time.setText(fen + ":" + miao);
			// Reads the shared refresh_data field, which the most recent refreshNum worker may
			// have replaced.
			next_time.setText("距离第" + refresh_data.period2 + "期开奖剩余:");

		}
	}

	/**
	 * @describe 前台更新广告通知 广播接受者
	 */

	class OpenInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0.
			int cmd = intent.getIntExtra(Sound.CMD, 0);
			if (cmd == Sound.REFRESH_CONTENT_ADS) {
				LogWriter.write("收到主菜单通知刷新广告");
				// A TimerTask that has been scheduled once cannot be scheduled again, so the old
				// one is cancelled and cleared, and playAdImages builds a new one.
				if (task != null) {
					task.cancel();
					task = null;
				}
				playAdImages();
			}
		}

	}

}
