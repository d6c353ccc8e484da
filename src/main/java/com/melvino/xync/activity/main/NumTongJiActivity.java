/*
 * Loads a list of HaomaTongji rows with DataTask.getHmTj on a worker thread and shows them through
 * NumTongJiAdapter, keeping the screen on meanwhile. onCreate shows the progress dialog and
 * creates the Handler before refreshUI, whose worker posts back through that Handler to set the
 * adapter or show a timeout toast, then dismiss the dialog. With no network it toasts and
 * dismisses at once.
 */
package com.melvino.xync.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.model.HaomaTongji;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.DataTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NumTongJiActivity extends BaseActivity {
	
	private Handler handler;
	private ListView list;
	private NumTongJiAdapter numtongjiAdapter;
	private ArrayList<HaomaTongji> listItem;

	private CustomProgressDialog progdialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		/** 设置屏幕长亮 */
		getWindow().addFlags( android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView( R.layout.num_tongji );
		list = (ListView)findViewById( R.id.gdnumtongji_list );
		list.setSelector( new ColorDrawable(Color.TRANSPARENT) );

		// Built from getParent(), the hosting activity; each path through refreshUI dismisses it.
		this.progdialog = CustomProgressDialog.createDialog( this.getParent() );
		this.progdialog.setMessage( "" );
		this.progdialog.show();
		// Bound to the main thread, so the posted result handling may update the list.
		handler = new Handler();
		refreshUI();
	}

	public void refreshUI() {
		
		if( CheckNetwork.isNetworkAvailable( this ) ) {
			new Thread(){
				public void run() {
					listItem = DataTask.getHmTj();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A null from getHmTj counts as a timeout; an empty list still sets an
							// adapter, which then shows no rows.
							if( listItem != null ) {
								numtongjiAdapter = new NumTongJiAdapter( NumTongJiActivity.this,listItem );
								list.setAdapter(numtongjiAdapter);
							}
							else {
								Toast.makeText( NumTongJiActivity.this,  R.string.request_timeout, Toast.LENGTH_SHORT ).show();
							}
							progdialog.dismiss();
						}
					});
				}
			}.start();
		}
		else {
			Toast.makeText( this,  R.string.check_network, Toast.LENGTH_SHORT ).show();
			progdialog.dismiss();
		}
	}

	@Override
	public void refreshUI(String date, String[] dt) {
	}

	@Override
	public void doSomeThingbAfterReceive(Intent intent) {
	}

	public void onResume() {
		super.onResume();
		// Must match the name passed to onPageEnd in onPause so the page start and end pair up.
		MobclickAgent.onPageStart( "号码统计" );
		MobclickAgent.onResume( this );
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "号码统计" );
		MobclickAgent.onPause( this );
	}
}
