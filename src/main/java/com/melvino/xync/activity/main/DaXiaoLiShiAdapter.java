/*
 * Binds each DxDs record to one history row. It shows the record's date and sixteen cells read in
 * pairs from its 8×2 string array, with alternating row backgrounds. getItem always returns null
 * and getItemId always returns 0, so the models are reachable only through the list passed to the
 * constructor.
 */
package com.melvino.xync.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvino.xync.R;
import com.melvino.xync.model.DxDs;

import java.util.ArrayList;

public class DaXiaoLiShiAdapter extends BaseAdapter{

	Context context;
	ArrayList<DxDs> data;

	public DaXiaoLiShiAdapter(Context context, ArrayList<DxDs> data) {
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int index) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Even positions get white and odd positions light gray, so rows 0, 2, 4 are white.
		int pos = position%2; //  判断奇偶行
		// A new row is inflated on every call. The holder set as its tag is never read back,
		// because convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.daxiaolishi_items, null);
		DaXiaoLiShiHolder holder = new DaXiaoLiShiHolder();
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
		// 获取控件
		holder.riqi = (TextView)view.findViewById(R.id.riqi);
		holder.num1 = (TextView)view.findViewById(R.id.num1);
		holder.num2 = (TextView)view.findViewById(R.id.num2);
		holder.num3 = (TextView)view.findViewById(R.id.num3);
		holder.num4 = (TextView)view.findViewById(R.id.num4);
		holder.num5 = (TextView)view.findViewById(R.id.num5);
		holder.num6 = (TextView)view.findViewById(R.id.num6);
		holder.num7 = (TextView)view.findViewById(R.id.num7);
		holder.num8 = (TextView)view.findViewById(R.id.num8);
		holder.num9 = (TextView)view.findViewById(R.id.num9);
		holder.num10 = (TextView)view.findViewById(R.id.num10);
		holder.num11 = (TextView)view.findViewById(R.id.num11);
		holder.num12 = (TextView)view.findViewById(R.id.num12);
		holder.num13 = (TextView)view.findViewById(R.id.num13);
		holder.num14 = (TextView)view.findViewById(R.id.num14);
		holder.num15 = (TextView)view.findViewById(R.id.num15);
		holder.num16 = (TextView)view.findViewById(R.id.num16);
		view.setTag(holder);
		
		if (pos == 0) {
			// Alpha 250 is nearly opaque. The two colours differ only by the gray level, 255
			// against 244.
			layout.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			layout.setBackgroundColor(Color.argb(250, 244, 244, 244));
		}
		
		DxDs model = data.get(position);
		// arr needs at least 8 rows of at least 2 entries each, or an
		// ArrayIndexOutOfBoundsException is thrown. Row k fills cells 2k+1 and 2k+2, so arr[3][0]
		// goes to num7 and arr[3][1] to num8.
		String arr[][] = model.data;
		holder.riqi.setText(model.date);
		holder.num1.setText(arr[0][0]);
		holder.num2.setText(arr[0][1]);
		holder.num3.setText(arr[1][0]);
		holder.num4.setText(arr[1][1]);
		holder.num5.setText(arr[2][0]);
		holder.num6.setText(arr[2][1]);
		holder.num7.setText(arr[3][0]);
		holder.num8.setText(arr[3][1]);
		holder.num9.setText(arr[4][0]);
		holder.num10.setText(arr[4][1]);
		holder.num11.setText(arr[5][0]);
		holder.num12.setText(arr[5][1]);
		holder.num13.setText(arr[6][0]);
		holder.num14.setText(arr[6][1]);
		holder.num15.setText(arr[7][0]);
		holder.num16.setText(arr[7][1]);

		return view;
	}

}
