/*
 * Fetches a JSON list of sites and their lines, flattens it to one string per site and shows the
 * result in an ExpandableListView through MoreProductAdapter. initData runs getProductLines on a
 * worker thread and stores the map in the shared field. Then, on the UI thread, it turns each
 * entry into a "site#name:url,..." item. Nothing is shown when the network is down, the fetch
 * fails or no site has lines.
 */
package com.melvino.xync.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.melvino.xync.R;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.HttpMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看更多线路
 *
 */
public class LookMoreProduct extends Activity{
	Context context;
	ExpandableListView exLv;
	Button text_back;
	
	LinkedHashMap<String,String> map;
	ArrayList<String> list;
	
	String path = "http://lines.vendor.example/product_line.js";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_more_product);
		context = this;
		initView();
		initData();
	}

	/**
	 * Expects an array of objects with "sitename" and a "lins" array of {name,url} objects.
	 * Returns site name mapped to "name:url,..." in response order, an empty map for an empty
	 * body, and null after any exception, such as a failed request, malformed JSON or a missing
	 * key.
	 */
	public LinkedHashMap<String,String> getProductLines(String path){
		
		LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
		
		try {
			String json = HttpMgr.httpByGet1(path);
			if(!TextUtils.isEmpty(json)){
				JSONArray arr = new JSONArray(json);
				
				for(int i=0;i<arr.length();i++){
					// A non-object element throws ClassCastException, which the outer catch turns
					// into a null result.
					JSONObject site = (JSONObject) arr.get(i);
					String sitename = site.getString("sitename");
					JSONArray lines = site.getJSONArray("lins");
					if(lines.length()==0){
						continue; // a site without lines has nothing to show
					}
					
					StringBuffer buf = new StringBuffer();
					for(int j=0;j<lines.length();j++){
						JSONObject line = (JSONObject) lines.get(j);
						String name = line.getString("name");
						String url = line.getString("url");
						buf.append(name).append(":")
						.append(url).append(",");
					}
					// Drops the trailing comma, so "A:u1,B:u2," becomes "A:u1,B:u2". A site with an
					// empty "lins" was skipped above, so there is always one to drop.
					String urls = buf.toString().substring(0, buf.toString().length()-1);
					// A repeated sitename overwrites the earlier value but keeps its first
					// insertion position.
					map.put(sitename, urls);
				}
				return map;
			}else{
				return map;
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Reached only after an exception; both normal paths return a map above.
		return null;
	}
	
	private void initData() {
		if(CheckNetwork.isNetworkAvailable(this)){
			new Thread() {
				public void run() {
					map = getProductLines(path);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Null (fetch failed) and empty (no site had lines) both leave the
							// list without an adapter.
							if (map != null && map.size() >= 1) {
								list = new ArrayList<String>();
								Set<Entry<String, String>> entrySet = map.entrySet();
								for (Iterator<Entry<String, String>> iter = entrySet.iterator(); iter.hasNext();) {
									Map.Entry<String, String> entry = iter.next();
									String key = entry.getKey();
									String value = entry.getValue();
									// E.g. key "S" with value "A:u1,B:u2" becomes "S#A:u1,B:u2".
									String item = key+"#"+value;
									list.add(item);
								}
								exLv.setAdapter(new MoreProductAdapter(context, list, R.layout.line_select_item,R.layout.lins_show));
							}
						}
					});
				}
			}.start();
		}	
	}

	private void initView(){
		exLv = (ExpandableListView) findViewById(R.id.exlv_procuct);
		text_back = (Button) findViewById(R.id.mainmenu_btn);
		
		text_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
