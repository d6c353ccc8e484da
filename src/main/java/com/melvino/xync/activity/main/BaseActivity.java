/*
 * Base for activities that refresh on a broadcast. On its first onStart it registers a receiver
 * for Sound.REFRESH_TJ_OR_KJ_ACTION and unregisters it in onDestroy. When the command extra equals
 * XYNC_KJ_CMD, the receiver builds a date string, splits it on "-", logs it, then calls
 * refreshUI(dateTime, dt) followed by refreshUI().
 */
package com.melvino.xync.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvino.xync.service.Sound;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.LogWriter;

/**
 * @classDesc: 功能描述（所有需要根据广播刷新的Activity都继承此类）
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Null until the first onStart. It stays registered across onStop, so it keeps receiving while
	 * the activity is in the background.
	 */
	private RefreshReceiver receiver;

	@Override
	protected void onStart() {
		// 只注册一次，避免重复注册
		if (receiver == null) {
			this.receiver = new RefreshReceiver();
			IntentFilter filter = new IntentFilter(Sound.REFRESH_TJ_OR_KJ_ACTION);
			registerReceiver(receiver, filter);
		}
		super.onStart();
	}
	public abstract void refreshUI(String dateTime, String[] dt);
	public abstract void doSomeThingbAfterReceive(Intent intent);
	
	/***
	 ************** 该方法在Receiver调用完refreshUI(dateTime, dt);后调用，子类可实现此方法。*******
	 **/
	public abstract void refreshUI();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//receiver在onStart中才创建
		if(receiver != null){
			// The null check covers an activity destroyed before onStart ever ran, when nothing
			// was registered.
			unregisterReceiver(receiver);
		}
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			
			// A missing extra yields 0, which falls to the default case and is ignored.
			int cmd = i.getIntExtra(Sound.CMD, 0);
			switch (cmd) {
			case Sound.XYNC_KJ_CMD:
				String dateTime = ConverterMgr.parseDate();
				// The number and order of parts in dt depend on the format ConverterMgr.parseDate
				// returns.
				String[] dt = dateTime.split("-");
				LogWriter.write("RefreshReceiver--："+dateTime);
				refreshUI(dateTime, dt);
				refreshUI();
				break;
			default:
				break;
			}
		}

	}


}
