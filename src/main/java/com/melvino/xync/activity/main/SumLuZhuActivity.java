/*
 * Fetches the LuZhu data at ConsMgr.HOST plus XYNC_ZONGHE_LUZHU on a worker thread and shows it in
 * a list inside a horizontal scroll view. onCreate must show the progress dialog and create the
 * Handler before refreshUI, since the worker posts back through that Handler to build
 * SumLuZhuAdapter, scroll right and dismiss the dialog. onResume and onPause report the page to
 * the analytics library.
 */
package com.melvino.xync.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model.Base;
import com.melvino.xync.model.LuZhu;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.DataTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SumLuZhuActivity extends BaseActivity {
	
	private Handler handler;
	private ListView list;
	private SumLuZhuAdapter adapter;
	
	private Base<ArrayList<LuZhu>> base;
	
	private ArrayList<LuZhu> contentList = new ArrayList<LuZhu>();
	private ArrayList<LuZhu> titleList = new ArrayList<LuZhu>();
	
	private HorizontalScrollView scrollview;
	
	/** 进度条对话框 **/
	private CustomProgressDialog progdialog = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );
		setContentView( R.layout.sumluzhu );
		((TextView)findViewById( R.id.text )).setText( "总和路珠" );
		list = ( ListView )findViewById( R.id.cqluzhu_list );
		list.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
		scrollview = ( HorizontalScrollView )findViewById( R.id.srollview );

		// Built from getParent(), the hosting activity; refreshUI dismisses it on every path, with
		// or without network.
		this.progdialog = CustomProgressDialog.createDialog( getParent() );
		this.progdialog.setMessage( "" );
		this.progdialog.show();
		// Created on the main thread, so runnables the worker posts here run where views may be
		// touched.
		handler = new Handler();
		refreshUI();
	}

	public void refreshUI() {
		
		if( CheckNetwork.isNetworkAvailable( this ) ) {
			new Thread(){
				public void run() {
					String url = ConsMgr.HOST+ConsMgr.XYNC_ZONGHE_LUZHU;
					// Runs off the UI thread; a null result is reported below as a request
					// timeout.
					base = DataTask.getLuZhuAnalysis( url );
					
					handler.post( new Runnable() {
						@Override
						public void run() {
							if( base != null ){
								contentList = base.conList;
								titleList = base.titleList;
								// If either list is null no adapter is set, yet the scroll and the
								// dismiss still run.
								if(contentList != null && titleList != null){
									adapter = new SumLuZhuAdapter( SumLuZhuActivity.this, contentList, titleList );
									list.setAdapter( adapter );
								}
								// The 200 ms delay gives the new rows time to lay out before
								// scrolling to 703 dip converted to pixels; the scroll is skipped
								// if that comes to zero or less.
								scrollview.postDelayed( new Runnable(){
									@Override
									public void run() {
										int len = ConverterMgr.dip2px(SumLuZhuActivity.this, 703);
										if (len > 0) {
											scrollview.smoothScrollTo(len, 0);
										}
									}
								}, 200 );
							}
							else{
								Toast.makeText( SumLuZhuActivity.this,  R.string.request_timeout, Toast.LENGTH_SHORT ).show();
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
	
	public void refreshUI( String date , String[] dt ) { }
	
	public void doSomeThingbAfterReceive( Intent intent ) {}
	
	public void onResume() {
		super.onResume();
		// This name must match the one passed to onPageEnd in onPause so the analytics library
		// pairs the two calls.
		MobclickAgent.onPageStart( "总和路珠" );
		MobclickAgent.onResume( this );
	}
	
	public void onPause() { 
		super.onPause();
		MobclickAgent.onPageEnd( "总和路珠" );
		MobclickAgent.onPause( this );
	}

}
