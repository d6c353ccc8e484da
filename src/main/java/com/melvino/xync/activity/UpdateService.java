/*
 * Downloads an update package from the URL passed in the start intent into external storage, and
 * reports progress through a single status-bar notification. A worker thread runs the download and
 * sends a complete or fail message to updateHandler on the main thread. On completion the handler
 * broadcasts "download_success". The receiver registered in onStartCommand then checks the
 * package, opens the installer and stops the service. On failure the handler stops the service
 * directly.
 */
package com.melvino.xync.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.melvino.xync.R;
import com.melvino.xync.updateversion.AppUpgradeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 下载并安装更新包的服务
public class UpdateService extends Service{
	//更新apk下载地址
	public String packageUrl;
	/**
	 * Created and registered only on the first start command, and unregistered in onDestroy.
	 */
	private UpdateReceiver upreceiver;
	
	/**
	 * Every notify call uses this id, so each update replaces the same notification entry.
	 */
	private int titleId = 0;
	/**
	 * These stay null when external storage is not mounted. The worker then throws on updateDir,
	 * and its catch reports the download as failed.
	 */
	private File updateDir = null;
	private File updateFile = null;
	
	/* 创建通知 */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/* 通知跳转  */
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//动态创建接收器, 只注册一次, onDestroy 时注销
		if (upreceiver == null) {
			upreceiver = new UpdateReceiver();
			IntentFilter filter = new IntentFilter("download_success");
			registerReceiver(upreceiver,filter);
		}
		// The start intent must carry extras with "packageUrl", or this line throws.
		packageUrl = intent.getExtras().getString("packageUrl");
				
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
		  updateDir = new File(Environment.getExternalStorageDirectory(), "xync/app/download/");
		  updateFile = new File(updateDir.getPath(), "xync.apk");
		}
		
		this.updateNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		this.updateNotification = new Notification();
				
		this.updateIntent = new Intent(this, MainMenu.class);
		// Tapping the notification opens MainMenu.
		this.updatePendingIntent = PendingIntent.getActivity(this, 0,
				updateIntent, 0);
		this.updateNotification.icon = R.drawable.ic_launcher;
		this.updateNotification.tickerText = "开始下载";
		setLatestEventInfo(updateNotification, "幸运农场", "0%", updatePendingIntent);
		this.updateNotificationManager.notify(titleId, this.updateNotification);
		//开启更新文件下载线程
		new Thread(new updateRunnable()).start();
		// Not restarted after its process is killed: a restart would bring no intent, so no packageUrl.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(upreceiver);
		super.onDestroy();
	}
	
	// Notification.setLatestEventInfo is gone from SDK 23 on: the same title, text and intent set directly.
	private static void setLatestEventInfo(Notification n, CharSequence title, CharSequence text, PendingIntent intent) {
		n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		n.contentIntent = intent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	//接受下载完成后的intent
	  class UpdateReceiver extends BroadcastReceiver{
	   
	   @Override
	   public void onReceive(Context context, Intent intent) {
	    Intent installIntent = new Intent(Intent.ACTION_VIEW);
	    //设置intent的类型为APK文件
	    installIntent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
	    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    //跳转, 只安装包名与签名都与本应用相同的包
	    if (AppUpgradeService.checkApkFile(UpdateService.this, updateFile.getPath())) {
	     UpdateService.this.startActivity(installIntent);
	    }
	    // The service stops whether or not the package check passed and the installer was opened.
	    UpdateService.this.stopSelf();
	   }
	   
	  }
	
	/**
	 * 下载线程
	 */
	class updateRunnable implements Runnable{
		/**
		 * The message is obtained once, when the runnable is built. run() first sets it to
		 * DOWNLOAD_COMPLETE and switches it to DOWNLOAD_FAIL only if something throws.
		 */
		Message message = updateHandler.obtainMessage();
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try{
				if(!updateDir.exists()){
					updateDir.mkdirs();
				}
				if(!updateFile.exists()){
					updateFile.createNewFile();
				}
				//软件下载
				long downloadSize = downloadUpdateFile(packageUrl, updateFile);
				// Completion is reported only when bytes arrived. A zero-byte download sends no
				// message.
				if(downloadSize > 0){
					updateHandler.sendMessage(message);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 下载更新程序
	 * @return 下载的字节数
	 * @throws Exception
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;		
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();			
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// This is -1 when the server sends no length, which disables the progress percentages
			// below.
			updateTotalSize = httpConnection.getContentLength();
			// Only a 404 is rejected here. For other error statuses, getInputStream throws an
			// IOException, which also ends in the failure path.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Opened with append set to false, so an earlier partial file is overwritten.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				
				// The first chunk always updates the notification and sets downloadCount to 1.
				// Later updates need percent - 10 > downloadCount, so the next comes at 12%, then
				// 13%, and so on, roughly one update per percentage point after that.
				if (updateTotalSize > 0 && ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)) {
					downloadCount += 1;					
					setLatestEventInfo(updateNotification, "正在下载", 
							 (int) (totalSize*100/updateTotalSize) + "%", updatePendingIntent);
					updateNotificationManager.notify(titleId, updateNotification);
				}
			}
			
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
	
	/**
	 * 下载完成通知安装，下载失败
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// Only the completion notice plays the default sound.
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				setLatestEventInfo(updateNotification, "幸运农场", "下载完成。", updatePendingIntent);
				updateNotificationManager.notify(titleId, updateNotification);
				//发送下载完成广播
				Intent intent = new Intent();
			    intent.setAction("download_success");
			    sendBroadcast(intent);
				// UpdateReceiver stops the service once the broadcast has reached it.
				break;
			case DOWNLOAD_FAIL:
				setLatestEventInfo(updateNotification, "幸运农场", "下载失败。", updatePendingIntent);
				updateNotificationManager.notify(titleId, updateNotification);
				UpdateService.this.stopSelf();
				break;
			// Any unknown message code stops the service.
			default:
				UpdateService.this.stopSelf();
			}
		}
	};
}
