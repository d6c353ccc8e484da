/*
 * Shows the splash layout for 2000 ms, then opens MainMenu and closes itself. Meanwhile
 * setHostPath fetches a JSON config on a background thread and fills the static fields
 * ConsMgr.HOST, appUrl and goUrl. The splash does not wait for that thread, so MainMenu can start
 * before these fields are set. The config's url value is a comma-separated host list from which
 * one host is picked at random, and line2 is used when line1 returns nothing, has an empty url or
 * fails.
 */
package com.melvino.xync.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melvino.xync.R;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.HttpMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.json.JSONObject;

public class Splashy extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// The Handler is created on the main thread, so the Runnable runs there after 2000 ms.
		new Handler().postDelayed(new Runnable(){
			public void run(){
				Intent intent = new Intent(Splashy.this,MainMenu.class);
				startActivity(intent);
				Splashy.this.finish();
			}
		}, 2000);
		//友盟统计
		MobclickAgent.updateOnlineConfig(this); 
		String line1 = ConsMgr.LINE1;
		String line2 = ConsMgr.LINE2;
		setHostPath(line1,line2);
	}
	
	/**
	 * Static and fire-and-forget: it returns at once while the thread writes the shared ConsMgr
	 * fields. A null line2 marks the last attempt, since the catch only retries while line2 is
	 * non-null.
	 */
	public static void setHostPath(final String line1,final String line2){
		new Thread(){
			@Override
			public void run() {
				try{
					String json_data = HttpMgr.httpByGet1(line1);
					if(json_data!=null&&!json_data.equals("")){
						JSONObject object = new JSONObject(json_data);
						// getString throws when a key is missing, which lands in the catch. appUrl
						// and goUrl are taken from line1 even when its url list is empty.
						String service_path = object.getString("url");
						ConsMgr.appUrl = object.getString("appurl");
						ConsMgr.goUrl = object.getString("gourl");
						
						
						service_path = service_path.trim();
						String[] split = service_path.split(",");
						// An empty url after trimming asks line2 for hosts only; line2's appurl
						// and gourl are not read on this path.
						if(service_path.equals("")){
							String data = HttpMgr.httpByGet1(line2);
							if(data!=null){
								JSONObject inner_obj = new JSONObject(data);
								String inner_url = inner_obj.getString("url").trim();
								String[] inner_arr = inner_url.split(",");
								if(!inner_url.equals("")){
									Random second_random = new Random();
									int number = second_random.nextInt(inner_arr.length);
									ConsMgr.HOST = inner_arr[number];
								}
							}
						}else{
							// For example, url "h1,h2" splits into two entries, nextInt(2) gives 0
							// or 1, and that entry becomes HOST.
							Random random = new Random();
							int number = random.nextInt(split.length);
							ConsMgr.HOST = split[number];
						}
					}else{
						ConverterMgr.getVersionName().trim();
						// When line1 returns no data, line2 supplies both the hosts and the two
						// app URLs.
						String data = HttpMgr.httpByGet1(line2);
						if(data!=null){
							JSONObject inner_object = new JSONObject(data);
							String inner_path = inner_object.getString("url").trim();
							ConsMgr.appUrl = inner_object.getString("appurl");
							ConsMgr.goUrl = inner_object.getString("gourl");
							String[] inner_split = inner_path.split(",");
							// If line2's url is empty as well, HOST keeps whatever value it
							// already had.
							if(!inner_path.equals("")){
								Random inner_random = new Random();
								int number = inner_random.nextInt(inner_split.length);
								ConsMgr.HOST = inner_split[number];
							}
						}
					}
				}catch(Exception e){
					// A JSON error, such as a missing key, ends this lookup; the first lookup then
					// asks line2 alone.
					e.printStackTrace();
					if (line2 != null)
						setHostPath(line2, null);
				}
				super.run();
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计用户使用情况
		MobclickAgent.onPageStart("闪屏界面");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		//友盟统计用户使用情况
		MobclickAgent.onPageEnd("闪屏界面");
		MobclickAgent.onPause(this);
	}
}
