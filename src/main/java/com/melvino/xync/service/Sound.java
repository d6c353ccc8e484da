/*
 * Foreground service that runs three timer loops once per service lifetime, each started from its
 * own short-lived thread. The first fetches the newest draw result every minute and broadcasts
 * XYNC_KJ_CMD when the period changes. The second ticks every second and plays a sound and
 * vibrates when the clock passes a hint second for that period. The third checks the ad cache
 * every 15 minutes and broadcasts REFRESH_MAINMENU_ADS after refetching changed ads. The draw loop
 * sets kjPeriod, which the close loop reads, and onDestroy stops the loops through onLine and the
 * timers.
 */
package com.melvino.xync.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melvino.xync.R;
import com.melvino.xync.activity.Setting;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model.Advert;
import com.melvino.xync.model._NewResult;
import com.melvino.xync.util.DataTask;
import com.melvino.xync.util.LogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Sound extends Service {
	private static AudioManager mgr;
	private static SoundPool pool;
	private static Vibrator vibrator;
	private SharedPreferences preferences;
	/**
	 * Maps a period string to a time in seconds since the epoch; it is compared with
	 * System.currentTimeMillis() / 1000.
	 */
	private static HashMap<String, Long> jsksCloseInfo;
	private boolean needCloseSound;
	private boolean needVibrator;
	Timer timer, closeTimer;
	TimerTask task, closeTask;
	int playTimes;
	private Handler handler = new Handler();
	private SharedPreferences.Editor editor;
	private String newKjPeriod, kjPeriod;
	_NewResult base;
	private int closeSoundID;
	/**
	 * current keeps the second of the previous close tick; it stays 0 until the first tick, so no
	 * sound can ring on the very first tick.
	 */
	long hintTime = 0, current = 0;
	Long jsTime;
	public static boolean isOnLine;
	/**
	 * Cleared in onDestroy so that the close-info retry loop exits and later close ticks do
	 * nothing.
	 */
	boolean onLine = true;
	private boolean started;
	private PhoneListener phoneListener;
	//检查广告信息
	Timer adTimer;
	TimerTask adTask;
	private int[] oldNums;
	private int oldPositions;
	public static final String REFRESH_TJ_OR_KJ_ACTION = "XYNC_REFRESH_TJ_OR_KJ_ACTION";
	public static final String CMD = "CMD";
	public static final int XYNC_KJ_CMD = 10;
	public static final int REFRESH_MAINMENU_ADS = 80;
	public static final int REFRESH_CONTENT_ADS = 90;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		LogWriter.write("Sound--onCreate");
		startForeground(1, new Notification());
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// Allows up to 100 simultaneous streams on the music stream; the close sound is loaded
		// into it once here.
		pool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
		mgr = (AudioManager) Sound.this.getSystemService(Context.AUDIO_SERVICE);

		closeSoundID = pool.load(this, R.raw.du, 1);
		preferences = Sound.this.getSharedPreferences(Setting.SP_NAME,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneListener();
		// Registered for call-state changes here and unregistered in onDestroy with LISTEN_NONE.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogWriter.write("Sound--onStart");
		// The checks start once per service; a later start (the menu opened again) adds no timers.
		if (started)
			return;
		started = true;
		checkOpenCode();
		startCheckClose();
		checkAdsState();
	}

	/**
	 * 检查广告状态
	 */
	private void checkAdsState() {
		new Thread() {

			@Override
			public void run() {
				// The thread only builds and schedules the timer and then ends; the Timer's own
				// thread runs the task immediately and then every 15 minutes.
				adTimer = new Timer();
				adTask = new TimerTask() {

					@Override
					public void run() {
						Advert newAd = DataTask.checkCacheState();
						if (newAd != null) {
							// The first successful check only records a baseline and sends
							// nothing.
							if (oldNums == null) {
								oldNums = newAd.showNums;
								oldPositions = newAd.showPostions;
							} else {
								if (comparedAds(oldPositions, oldNums, newAd)) {
									// The baseline is updated before the refetch, so a failed
									// refetch is not retried on later ticks unless the ad state
									// changes again.
									oldNums = newAd.showNums;
									oldPositions = newAd.showPostions;
									LogWriter.write("广告有更新，通知更新广告");
									//重新获取广告数据
									String url = ConsMgr.GUANGGAO;
									HashMap<String, ArrayList<Advert>> adData = DataTask
									.getAdsInfo(url);
									if (adData != null) {
										//读取广告成功后通知更新UI
										//发送广播给主界面相关广告界面
										Intent intent = new Intent(
												REFRESH_TJ_OR_KJ_ACTION);
										intent.putExtra(CMD,
												REFRESH_MAINMENU_ADS);
										Sound.this.sendBroadcast(intent);
									}
								}
							}
						}
					}

				};
				adTimer.schedule(adTask, 0, 1000 * 60 * 15);
			}

		}.start();
	}

	/**
	 * 比较广告是否有变化
	 * 
	 * @param oldPositions 上次记录的广告位置
	 * @param oldNums 上次记录的广告数量
	 * @param newAd 最新广告信息
	 * @return 有变化返回true，出错返回false
	 */
	private boolean comparedAds(int oldPositions, int[] oldNums, Advert newAd) {
		// Reports a change on the modified flag, a different position value or a different length,
		// and otherwise compares element by element; for example old {2,3} and new {2,4} return
		// true at index 1. Any exception, such as a null showNums, is logged and counts as no
		// change.
		try {
			if (newAd.modified || newAd.showPostions != oldPositions
					|| newAd.showNums.length != oldNums.length){
				return true;
			} else {
				int len = newAd.showNums.length;
				for (int i = 0; i < len; i++) {
					if (newAd.showNums[i] != oldNums[i]) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			LogWriter.write("比较广告信息错误：" + e.toString());
			return false;
		}
	}

	/**
	 * 启动封盘提醒检查任务
	 */
	private void startCheckClose() {
		new Thread() {

			@Override
			public void run() {
				LogWriter.write("Sound--startCheckClose");
				jsksCloseInfo = DataTask.getCloseInfo();
				// Retries every 5 seconds until the close info arrives, giving up only after
				// onDestroy has cleared onLine.
				while (jsksCloseInfo == null) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!onLine) {
						return;
					} else {
						jsksCloseInfo = DataTask.getCloseInfo();
					}
				}
				closeTimer = new Timer();
				closeTask = new TimerTask() {

					@Override
					public void run() {
						try {
							if (onLine) {
								// No entry for the current period leaves jsTime null, and the tick
								// then does nothing.
								jsTime = jsksCloseInfo.get(kjPeriod);
								if (jsTime != null) {
									long hintSeconds = preferences.getInt(
											Setting.HINT_TIME, 40);
									// Example: jsTime 1000 and a hint of 40 give hintTime 1060.
									hintTime = jsTime - hintSeconds + 100;
									Log.i("tag", hintTime + " " + current);
									// With hintTime 1060, a previous tick at 1059 and a current
									// one at 1060 ring once; the next tick has last 1060 and does
									// not ring again.
									long last = current;
									current = System.currentTimeMillis() / 1000;
									// Rings at the first tick at or past the hint second (a late
									// tick may skip it), not at the service's first tick.
									if (last > 0 && last < hintTime && current >= hintTime) {
										// Posted to the main-thread handler so the sound and
										// vibration start from the main thread and not from the
										// timer thread.
										handler.post(new Runnable() {

											@Override
											public void run() {
												playCloseSound();
											}
										});
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				};
				closeTimer.schedule(closeTask, 0, 1000);
			}

		}.start();
	}

	/**
	 * 定时检查最新开奖期数，有新期数时通知主界面
	 */
	private void checkOpenCode() {
		new Thread() {

			@Override
			public void run() {
				LogWriter.write("Sound--checkOpenCode");
				timer = new Timer();
				task = new TimerTask() {

					@Override
					public void run() {

						base = DataTask.getZuiXinKaiJiang();

						if (base != null) {
							newKjPeriod = base.period;
							LogWriter.write("请求最新开奖结果…期数：" + newKjPeriod
									+ "--上次记录期数：" + kjPeriod);
							// kjPeriod starts null, so the first successful fetch always
							// broadcasts; kjPeriod is assigned on the main thread inside the
							// posted runnable.
							if (!newKjPeriod.equals(kjPeriod)) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										kjPeriod = newKjPeriod;
										//发送广播给主界面更新UI
										Intent intent = new Intent(
												REFRESH_TJ_OR_KJ_ACTION);
										intent.putExtra(CMD, XYNC_KJ_CMD);
										Sound.this.sendBroadcast(intent);
									}
								});

							}
						}

					}

				};
				timer.schedule(task, 0, 1000 * 60);
			}

		}.start();

	}

	/**
	 * Reads the preferences on every call, so changes from the settings or from the call listener
	 * apply to the next alert. The loop count is playTimes - 1, so the default of 6 plays the
	 * sound six times.
	 */
	public synchronized void playCloseSound() {
		int volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		needCloseSound = preferences.getBoolean(Setting.NEED_SOUND, true);
		playTimes = preferences.getInt(Setting.HINT_NUMS, 6);
		if (needCloseSound) {
			LogWriter.write("开始播放封盘音效");
			if (playTimes > 0) {
				pool.play(closeSoundID, volume, volume, 1, playTimes - 1, 1);
			}
		}
		needVibrator = preferences.getBoolean(Setting.NEED_VIBRATOR, true);
		if (needVibrator) {
			vibrator.vibrate(1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogWriter.write("soundservice--ondestroy");
		onLine = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

		if (closeTimer != null) {
			closeTimer.cancel();
			closeTimer = null;
		}

		if (closeTask != null) {
			closeTask.cancel();
			closeTask = null;
		}

		if (jsksCloseInfo != null) {
			jsksCloseInfo = null;
		}
		// pool is static but is released here, so a service created later must load a new pool in
		// onCreate before any playback.
		pool.release();

		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
	}

	private class PhoneListener extends PhoneStateListener {
		/**
		 * Remember the preferences as they were before the phone rang. Only values that were true
		 * were switched off, so only those are written back when the call ends.
		 */
		boolean sound;
		boolean vibration;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// 通话结束，恢复来电前的声音和震动设置
				if (sound) {
					editor.putBoolean(Setting.NEED_SOUND, sound);
				}

				if (vibration) {
					editor.putBoolean(Setting.NEED_VIBRATOR, vibration);
				}

				// Commits even when nothing was changed, for example at the idle state reported
				// when the listener is registered.
				editor.commit();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 来电响铃，暂时关闭声音和震动
				sound = preferences.getBoolean(Setting.NEED_SOUND, true);
				vibration = preferences.getBoolean(Setting.NEED_VIBRATOR, true);

				if (sound) {
					editor.putBoolean(Setting.NEED_SOUND, false);
				}

				if (vibration) {
					editor.putBoolean(Setting.NEED_VIBRATOR, false);
				}
				editor.commit();
				break;
			default:
				break;
			}
		}
	}
}
