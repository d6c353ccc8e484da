/*
 * Runs an about screen whose five rows open introductions, share a message, or check for an
 * update. On create it shows the installed version name and, in the background, reveals a "new"
 * icon when the server's version compares greater. Network and DataTask calls run on worker
 * threads, and their results return to the UI thread through the shared handler. Clicks reach
 * onClick by view id because onResume registers the activity as the listener for every row. The
 * update row either offers a dialog that starts UpdateService with the package URL, or reports the
 * app is current and then checks for new replies.
 */
package com.melvino.xync.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.activity.main.BaseActivity;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model._NewResult;
import com.melvino.xync.ui.CustomDialog;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.DataTask;
import com.melvino.xync.util.HttpMgr;
import com.melvino.xync.util.ShareDataUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;

public class AboutApplicationActivity extends BaseActivity implements OnClickListener{
	private LinearLayout version_update, soft_share, about_app, about_ours,
			msg_share;
	private ImageView image_new_verison, ico_new;
	private TextView text1, text2;

	private String multilying, period_number, period_data;
	private String[] refreshdata;
	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	/**
	 * This is built while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread. That is the only route the workers here use to touch
	 * views.
	 */
	private Handler handler = new Handler();

	private CustomDialog customDialog;
	private UMSocialService mController;

	Context context;
	_NewResult data;
	/**
	 * The msg_share worker writes strData, and the runnable it posts reads it, so the text must be
	 * set before handler.post.
	 */
	String share_data,strData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_application);
		// initUI must come before checkNewVersion, whose posted runnable uses image_new_verison.
		// context must also be set first, because the thread reads it.
		initUI();
		context = this;
		checkNewVersion();
	}



	// shows the "new" marker when the server reports a newer version
	private synchronized void checkNewVersion() {
		final Thread thread = new Thread() {
			public void run() {
				// Gives this worker a Looper, which Android needs for any Handler created on the
				// thread. The loop is never run, only quit below.
				Looper.prepare();
				if (CheckNetwork.isNetworkAvailable(context)) {
					try {
						// The response body is used only as a null check. The version data itself
						// comes from DataTask.getVersionInfo, whose index 1 holds the server
						// version.
						String response = HttpMgr
								.httpByGet1(ConsMgr.VERSION_UPDATE);
						if (response != null) {
							Thread thread = new Thread() {
								public void run() {
									String[] infos = DataTask.getVersionInfo();
									String version = ConverterMgr.getVersionName();
									Log.i("tag",version+"*****version******");
									if (infos != null && version != null
											&& infos[1] != null) {
										// Compared part by part, as numbers. For example,
										// "2.10" against an installed "2.9" gives a positive result
										// and shows the marker.
										if (ConverterMgr.compareVersion(infos[1], version) > 0) {
											handler.post(new Runnable() {
												public void run() {
													image_new_verison
															.setVisibility(View.VISIBLE);
												}
											});
										}
									}
								}
							};
							thread.start();
						}
					} catch (Exception e) {
					}
					Looper.myLooper().quit();
				}
			}
		};
		thread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于应用");
		MobclickAgent.onResume(this);
		// The listeners are rebound on every resume. Passing this sends all five rows into onClick
		// below.
		updateListen(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于应用");
		MobclickAgent.onPause(this);
	}

	private void updateListen(OnClickListener onClickListener) {
		about_app.setOnClickListener(onClickListener);
		about_ours.setOnClickListener(onClickListener);
		msg_share.setOnClickListener(onClickListener);
		soft_share.setOnClickListener(onClickListener);
		version_update.setOnClickListener(onClickListener);
	}

	private void initUI() {
		about_app = (LinearLayout) this.findViewById(R.id.lin_aplication_introduciton);
		about_ours = (LinearLayout) this.findViewById(R.id.lin_about_ours);
		msg_share = (LinearLayout) this.findViewById(R.id.lin_msg_share);
		soft_share = (LinearLayout) this.findViewById(R.id.lin_soft_share);
		version_update = (LinearLayout) this.findViewById(R.id.lin_version_update);
		text1 = (TextView) findViewById(R.id.tx_text1);
		text2 = (TextView) findViewById(R.id.tx_text2);
		image_new_verison = (ImageView) this.findViewById(R.id.ico_new);

		TextView tx_center = (TextView) findViewById(R.id.tx_center);
		tx_center.setText("关于应用");
		TextView tx_back = (TextView) findViewById(R.id.tx_left);
		tx_back.setText("返回");
		tx_back.setTextSize(20);
		tx_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutApplicationActivity.this.finish();

			}
		});

		
		// The same getVersionName value is later compared against the server version in
		// checkVersion.
		String version = ConverterMgr.getVersionName();

		TextView new_version = (TextView) findViewById(R.id.text_version);
		new_version.setText("当前版本号 : " + version);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.lin_aplication_introduciton:
			Intent intent_app = new Intent(this, IntroductionApp.class);
			startActivity(intent_app);
			break;

		case R.id.lin_about_ours:
			Intent intent_ours = new Intent(this,
					Introduction_ours.class);
			startActivity(intent_ours);
			break;

		case R.id.lin_msg_share:
			// The network check and the latest-draw fetch run off the UI thread. The message
			// includes the period and numbers when a result exists, and otherwise only the
			// download and info links.
			final Thread thread1 = new Thread() {
				public void run() {
					boolean isNetwork = CheckNetwork
							.isNetworkAvailable(AboutApplicationActivity.this);
					if (isNetwork) {
						_NewResult result = DataTask.getZuiXinKaiJiang();
						if (result != null) {
							strData = "幸运农场第" + result.period
									+ "期最新开奖：" + result.numbers
									+ "。本软件下载地址：" + ConsMgr.appUrl
									+ "xync，更多购彩资讯详见"
									+ ConsMgr.goUrl + "。"
									;
						} else {
							strData = "本软件下载地址：" + ConsMgr.appUrl
									+ "xync，更多购彩资讯详见"
									+ ConsMgr.goUrl + "。";
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();   
				                intent.setAction(Intent.ACTION_SENDTO);     
				                intent.putExtra("sms_body", strData);     
				                // An "smsto:" URI with no number opens the SMS composer with an
				                // empty recipient, and the sms_body extra fills in the text.
				                intent.setData(Uri.parse("smsto:"));     
				                startActivity(intent);     
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() 
							{
								Toast.makeText(
										AboutApplicationActivity.this,
										"网络不可以用，请检查网络设置", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			};
			thread1.start();
			break;

		case R.id.lin_soft_share:
			// Unlike msg_share, this checks the network on the UI thread, so it can show its toast
			// directly without the handler.
			boolean isNetwork = CheckNetwork.isNetworkAvailable(this);
			if (isNetwork) {
				final Thread thread = new Thread() {
					public void run() {
						Looper.prepare();
						_NewResult result = DataTask.getZuiXinKaiJiang();
						if (result != null) {
							String strData = "幸运农场第" + result.period
									+ "期最新开奖：" + result.numbers
									+ "。本软件下载地址：" + ConsMgr.appUrl
									+ "xync，更多购彩资讯详见"
									+ ConsMgr.goUrl + "。"
									;
							// showShare is called on this worker thread, which has a prepared
							// Looper.
							ShareDataUtil.showShare(AboutApplicationActivity.this, strData);
						} else {
							String strData = "本软件下载地址：" + ConsMgr.appUrl
									+ "xync，更多购彩资讯详见"
									+ ConsMgr.goUrl + "。";
							ShareDataUtil.showShare(AboutApplicationActivity.this, strData);
						}
						Looper.myLooper().quit();
					}
				};
				thread.start();
			} else {
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.lin_version_update:
			// The update check runs on its own thread, so checkVersion below runs off the UI
			// thread.
			new Thread() {
				public void run() {
					if (CheckNetwork.isNetworkAvailable(context)) {
						checkVersion();
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context,
										"网络异常", 300).show();
							}
						});
					}
				}
			}.start();

			break;
		}
	}

	/**
	 * infos is read by position: index 1 is the server version, index 3 the package URL and index
	 * 5 the update notes.
	 */
	private void checkVersion() {
		boolean isNetwork = CheckNetwork.isNetworkAvailable(this);
		if (isNetwork) {
			try {
				String response = HttpMgr.httpByGet1(ConsMgr.VERSION_UPDATE);
				if (response != null) {
					Thread thread = new Thread() {
						public void run() {
							Looper.prepare();
							final String[] infos = DataTask.getVersionInfo();
							final String version = ConverterMgr.getVersionName();
							if (infos != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// A result of zero or less means the server is not newer,
										// so that case takes the else branch: a "latest version"
										// toast, then the reply check.
										if (ConverterMgr.compareVersion(infos[1], version) > 0) {
											image_new_verison
													.setVisibility(View.GONE);
											String msg = "当前版本:"
													+ version
													+ "    "
													+ "最新版本:"
													+ infos[1]
													+ "\n"
													+ "更新内容:"
													+ "\n"
													+ infos[5];
											customDialog = new CustomDialog(
													AboutApplicationActivity.this);
											customDialog
													.setTitle("版本更新提示");
											customDialog.setMessage(msg);
											customDialog.setPositiveButton(
													"马上更新",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															customDialog
																	.dismiss();
															Intent updateIntent = new Intent(
																	AboutApplicationActivity.this,
																	UpdateService.class);
															// UpdateService receives the app name resource id
															// and the package URL from infos[3].
															updateIntent
																	.putExtra(
																			"titleId",
																			R.string.app_name);
															updateIntent
																	.putExtra(
																			"packageUrl",
																			infos[3]);
															startService(updateIntent);
															TextView new_version = (TextView) findViewById(R.id.text_version);
															new_version
																	.setText("当前版本号 : "
																			+ version);
															new_version
																	.setVisibility(View.VISIBLE);
														}
													});
											customDialog.setNegativeButton(
													"暂不更新",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															customDialog
																	.dismiss();
														}
													});
											customDialog.show();
										} else {
											TextView new_version = (TextView) findViewById(R.id.text_version);
											new_version.setText("当前版本号 : "
													+ version);
											Toast.makeText(
													AboutApplicationActivity.this,
													"当前版本已经是最新",
													Toast.LENGTH_LONG).show();
											checkNewReply();
										}
									}
								});
							} else {
								// With no version info, no dialog or toast appears, and the screen
								// goes straight to the reply check.
								checkNewReply();
							}
							Looper.myLooper().quit();
						}
					};
					thread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This is called both from a posted runnable and from a worker thread, and either way it
	 * starts its own thread for checkReply. HuiFuActivity opens only when a new reply is reported,
	 * and nothing happens when offline.
	 */
	private void checkNewReply() { // 检查是否有新回复
		boolean isNetwork = CheckNetwork.isNetworkAvailable(this);
		if (isNetwork) {
			final Thread thread = new Thread() {
				public void run() {
					boolean isNew = DataTask.checkReply();
					if (isNew) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(
										AboutApplicationActivity.this,
										HuiFuActivity.class);
								startActivity(intent);
							}
						});

					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Left empty: this screen takes no action on these BaseActivity callbacks.
	 */
	@Override
	public void refreshUI() {
		
	}



	@Override
	public void refreshUI(String tag, String[] errorMsg) {
		
	}



	@Override
	public void doSomeThingbAfterReceive(Intent intent) {
		
	}

}
