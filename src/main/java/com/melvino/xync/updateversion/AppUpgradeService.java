/*
 * Downloads and installs an app update as a started service. onStartCommand reads the URL and
 * version names from the intent. It installs an already downloaded new apk or deletes a matching
 * old one, then posts a progress notification and starts AppUpgradeThread. The thread downloads
 * into the download folder on external storage through DownloadAppUtils, and its listener updates
 * the notification. Results reach mHandler, which shows a toast and installs the apk. An apk is
 * used only after checkApkFile confirms that its package name and signatures match the running
 * app.
 */
package com.melvino.xync.updateversion;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.melvino.xync.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 应用更新Service
 * 
 * */
public class AppUpgradeService extends Service {

	// Service保存的nofication的ID号
	public static final int mNotificationId = 100;

	public static final int APP_VERSION_LATEST = 0;// 服务器已经为最新版本
	public static final int APP_VERSION_OLDER = 1; // 有新版本提示用户是否更新

	private String mDownloadUrl = null;
	private String fileName = null;
	/**
	 * Appended to the external storage root path; onStartCommand and the thread build the folder
	 * the same way.
	 */
	private String download_path = "/XYNC/download";

	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	private PendingIntent mPendingIntent = null;

	/**
	 * Suffix for apk names, with the version string from the intent put in front: version 1.2
	 * gives 1.2xync.apk.
	 */
	private String apkName = "xync.apk";
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_FAIL = -1;
	/**
	 * The worker thread sets destFile; the listener and mHandler read it later, so they depend on
	 * the thread having run first.
	 */
	private File destDir = null;
	private File destFile = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		mDownloadUrl = intent.getStringExtra("packageUrl");
		// A missing extra gives null, which string concatenation turns into nullxync.apk.
		fileName = intent.getStringExtra("newversion") + apkName;
		String old_fileName = intent.getStringExtra("oldversion") + apkName;
		// Without mounted external storage, the method returns without posting a notification or
		// starting a download.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
			destDir = new File(Environment.getExternalStorageDirectory().getPath() + download_path);
			if (destDir.exists()) {
				File newApkFile = new File(destDir.getPath() + "/" + fileName);
				File oldApkFile = new File(destDir.getPath() + "/" + old_fileName);
				// Files count only if they pass the package and signature check. A matching
				// old-version apk is deleted and the new version is fetched below. An already
				// downloaded new apk is installed directly.
				if (oldApkFile.exists() && oldApkFile.isFile() && checkApkFile(this, oldApkFile.getPath())) {// 存在指定的apk文件
					oldApkFile.delete();// 删除旧文件
					// 再下载新版本
				} else if (newApkFile.exists() && newApkFile.isFile() && checkApkFile(this, newApkFile.getPath())) {// 存在指定的apk文件
					install(newApkFile);// 安装
					this.stopSelf();
					return START_NOT_STICKY;
				}

			}
			// The notification and pending intent are kept in fields because the download listener
			// edits and re-posts the same Notification object.
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotification = new Notification();
			mNotification.contentView = new RemoteViews(this.getApplication().getPackageName(), R.layout.customnotification);
	
			// 设定接触发事件
			Intent completingIntent = new Intent();
			completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			completingIntent.setClass(getApplication().getApplicationContext(), AppUpgradeService.class);
			mPendingIntent = PendingIntent.getActivity(this, R.string.app_name, completingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// 通知一定要带图标
			mNotification.icon = R.drawable.ic_launcher;
			mNotification.tickerText = "开始下载";// 提示信息
			// 点击后的意图
			mNotification.contentIntent = mPendingIntent;

			// 初始化progressBar
			mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false);
			mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%");
			// 在状态栏上显示notification
			mNotificationManager.cancel(mNotificationId);
			mNotificationManager.notify(mNotificationId, mNotification);

			// The download runs off the main thread, and its results come back through mHandler.
			AppUpgradeThread appThread = new AppUpgradeThread();
			appThread.start();
			// Not restarted after its process is killed: a restart would bring no intent.
			return START_NOT_STICKY;
		}
		return START_NOT_STICKY;
	}

	/**
	 * 处理下载结果：0 下载成功，-1 下载失败
	 * */

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that creates the service,
			// the main thread, so toasts and install run there.
			switch (msg.what) {
			case DOWNLOAD_FAIL:
				AlertUtil.showToast(getApplicationContext(), R.string.app_upgrade_download_fail);
				mNotificationManager.cancel(mNotificationId);
				break;
			case DOWNLOAD_SUCCESS:
				AlertUtil.showToast(getApplicationContext(), R.string.app_upgrade_download_sucess);
				// destFile was set by the thread before the download, so it names the apk that was
				// just checked.
				install(destFile);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Each callback edits the shared RemoteViews and re-posts under mNotificationId, which
	 * replaces the notification in the status bar instead of adding one.
	 */
	private DownloadAppUtils.DownloadListener downloadListener = new DownloadAppUtils.DownloadListener() {

		@Override
		public void downloading(int downloadPrecent) {

			// The progress bar max is 100, so the value is a percent: 45 fills the bar 45% and
			// shows 下载进度45%.
			mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, downloadPrecent, false);
			mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载进度" + downloadPrecent + "%");
			mNotificationManager.notify(mNotificationId, mNotification);

		}

		@Override
		public void downloading(int downloadProgress, String progressSize_mb) {
			// Only the percent is shown; the size string is not displayed.
			mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, downloadProgress, false);
			mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载进度" + downloadProgress + "%");
			mNotificationManager.notify(mNotificationId, mNotification);
		}

		@Override
		public void downloaded() {
			// 隐藏进度条
			mNotification.contentView.setViewVisibility(R.id.app_upgrade_progressblock, View.GONE); 
			// 设置通知的属性：声音
			mNotification.defaults =  Notification.DEFAULT_SOUND;
			mNotification.contentIntent = mPendingIntent;

			mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载完成");

			mNotificationManager.notify(mNotificationId, mNotification);
			
			// A file that fails the check is left in place, and only the notification is
			// cancelled.
			if (destFile.exists() && destFile.isFile() && checkApkFile(AppUpgradeService.this, destFile.getPath())) {// 存在指定的apk文件
				Message message = mHandler.obtainMessage();
				message.what = DOWNLOAD_SUCCESS;
				mHandler.sendMessage(message);
			}
			// Runs whether or not the check passed.
			mNotificationManager.cancel(mNotificationId);
			
		}

	};

	class AppUpgradeThread extends Thread {// 子线程

		@Override
		public void run() {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
				// Rebuilt here if unset, using the same path that onStartCommand uses.
				if (destDir == null) {
					destDir = new File(Environment.getExternalStorageDirectory().getPath() + download_path);
				}
				// mkdirs also creates missing parent folders; if it fails, nothing is downloaded
				// and the service just stops.
				if (destDir.exists() || destDir.mkdirs()) {
					destFile = new File(destDir.getPath() + "/" + fileName);
					// Covers an apk that appeared after onStartCommand's check; in this case
					// install runs on the worker thread.
					if (destFile.exists() && destFile.isFile() && checkApkFile(AppUpgradeService.this, destFile.getPath())) {// 存在指定的apk文件
						install(destFile);// 安装
					} else {
						try {// 下载app到本地存储卡
							// Any exception from download becomes a DOWNLOAD_FAIL message for
							// mHandler.
							DownloadAppUtils.download(mDownloadUrl, destFile, false,downloadListener);
						} catch (Exception e) {
							Message message = mHandler.obtainMessage();
							message.what = DOWNLOAD_FAIL;
							mHandler.sendMessage(message);
							e.printStackTrace();
						}
					}
				}
			}
			// Reached on every path out of run, including failures and missing storage.
			AppUpgradeService.this.stopSelf();
		}

	}

	/**
	 * True only if the archive parses, has this app's package name and carries the same signature
	 * set as the installed app. Any exception gives false. UpdateService checks its package here too.
	 */
	public static boolean checkApkFile(Context context, String apkFilePath) {
		boolean result;
		try {
			PackageManager packageManager = context.getPackageManager();
			// GET_SIGNATURES fills info.signatures for the archive; a null info means the file
			// could not be parsed as a package.
			PackageInfo info = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			if (info == null) {
				result = false;
			} else {
				result = hasSameSignatures(context, packageManager, info);
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private static boolean hasSameSignatures(Context context, PackageManager packageManager, PackageInfo archiveInfo) throws PackageManager.NameNotFoundException {
		// Rejects a different package, or an archive without signatures, before looking up the
		// installed app.
		if (!context.getPackageName().equals(archiveInfo.packageName) || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		PackageInfo installed = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		// Compared as sets, so order does not matter and duplicates collapse: signatures {A,B}
		// match {B,A} but not {A}.
		return installed.signatures != null
				&& new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
	}

	public void install(File apkfile) {
		// A file Uri handed to the installer activity together with the apk MIME type.
		Uri uri = Uri.fromFile(apkfile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because a Service context has no activity task to start into.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
