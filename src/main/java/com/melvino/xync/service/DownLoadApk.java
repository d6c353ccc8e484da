/*
 * Downloads an APK from the URL passed in the start intent on a background thread, saves it to
 * external storage under the last path segment of the URL, and then asks a main-thread handler to
 * open the package installer for that same file. Progress goes out as broadcasts on one action
 * with a "state" extra: "1" when the server answers HTTP 200, and "3" once the installer activity
 * has been started. Both carry the request's id. onStartCommand passes through to onStart, which
 * reads the "url" and "id" extras, and every start creates its own download thread.
 */
package com.melvino.xync.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadApk extends Service{

	InputStream inputStream;
	int fileSize;//apk文件大小
	File cacheDir; //缓存目录
	FileOutputStream fileOutputStream;
	Context context;
	String id;
	/**
	 * Created when the service object is built, which Android does on the main thread, so
	 * installApk and the "3" broadcast run there and not on the download thread.
	 */
	Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)//下载完成,启动安装程序
			{
				String[] urlAndId=(String[]) msg.obj;//本次下载的地址和id, 不受之后的下载影响
				// installApk rebuilds the file path from the URL alone, so the name it derives
				// must match the one used when the file was written.
				boolean flag_install=installApk(urlAndId[0]);
				if(flag_install)//已启动安装,发送广播通知UI层
				{
					Intent intent = new Intent();
					intent.setAction("com.quanle.xync.service");
					intent.putExtra("state","3");
					intent.putExtra("id", urlAndId[1]);
					DownLoadApk.this.sendBroadcast(intent);
				}
			}
			else{
				//其他消息不处理
			}
		};
	};
	/**
	 * Holds only the most recent start request; the download thread works on its own final copy,
	 * so a later start does not redirect a running download.
	 */
	String url="";
	//启动本服务时,执行oncreat函数,获取缓存目录
	public void onCreate() {
		context=this;
		super.onCreate();
		cacheDir=getCacheDir();
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Bundle extras= intent.getExtras();
		if(null!=extras)
		{
			url=extras.getString("url");
			id=extras.getString("id");
			if(null!=url&&!url.equals(""))
			{
				downFile(url,id);//下载apk
			}
		}
		
	}



	/**
	 * Returns false at once without waiting; the outcome is reported only through the broadcasts
	 * and the handler message.
	 */
	private boolean downFile(final String url,final String id){
		new Thread()
		{
			public void run() {
				Looper.prepare();
				try{
					URL new_url=new URL(url);
					HttpURLConnection conn=(HttpURLConnection)new_url.openConnection();
					conn.setRequestMethod("GET");
					fileSize=conn.getContentLength();//获得下载文件的大小
					conn.setReadTimeout(50000);//设定读取超时的阙值是50秒
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
					{
						Intent intent = new Intent();
						intent.setAction("com.quanle.xync.service");
						intent.putExtra("state","1");
						intent.putExtra("id",id);
						sendBroadcast(intent);
						
						InputStream inputStream=conn.getInputStream();
						if(null!=inputStream)
						{
							String appname=url.substring(new_url.toString().lastIndexOf("/")+1).trim();
							FileOutputStream fileOutputStream=new FileOutputStream(new File("/sdcard/",appname));
							System.out.println(appname+"*******appname************");
							int len=0;
							// Copies in 1024-byte chunks until read returns -1 at end of stream.
							byte b[]=new byte[1024];
							while(-1!=(len=inputStream.read(b)))
							{
								fileOutputStream.write(b, 0, len);
								System.out.println("*****下载中*****");
							}
							fileOutputStream.close();
							fileOutputStream.flush();
						}
						inputStream.close();
						System.out.println("下载完成");
						// Sent only after the whole stream has been copied, so the installer is
						// never opened on a partly written file.
						Message  msg	=handler.obtainMessage();
						msg.what=1;
						msg.obj=new String[]{url,id};
						handler.sendMessage(msg);
						Looper.myLooper().quit();
					}
				}catch(Exception e){
				}

			};
			
		}.start();
		return false;
	}
	
	/**
	 * 方法描述：installApk安装apk
	 * @param url apk下载地址
	 * @return 是否已启动安装
	 */
	
	public boolean installApk(String url)
	{
		boolean started=false;
		if(null!=url&&!url.equals(""))
		{
			// Same last-segment rule as the download, so "…/app.apk" resolves to
			// "/sdcard/app.apk".
			String apk_name=url.substring(url.lastIndexOf("/")+1).trim();
			System.out.println(apk_name+"*****apkname****");
			String filename="/sdcard/"+apk_name;
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A service is not an activity, so starting an activity from it requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(filename)),
					"application/vnd.android.package-archive");
			getApplication().startActivity(intent);
			started=true;
		}
		return started;
		
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);//调用onStart
		return START_NOT_STICKY;//进程被杀后不重启: 重启时没有intent, 也就没有url
	}


}
