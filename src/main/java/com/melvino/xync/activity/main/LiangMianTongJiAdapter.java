/*
 * Adapts LiangMianTongji records to rows of the tf_tongji_items layout, showing the date and the
 * dan, shuang, da, xiao, lon and hu values. A fresh row view is inflated on every call and shaded
 * by position parity.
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
import com.melvino.xync.model.LiangMianTongji;

import java.util.ArrayList;

/**
 *两面统计适配器
 */
public class LiangMianTongJiAdapter extends BaseAdapter {

	Context context;
	ArrayList<LiangMianTongji> data;

	public LiangMianTongJiAdapter(Context context,
			ArrayList<LiangMianTongji> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int p = position % 2;
		// The incoming convertView is replaced on every call, so each row is inflated anew and no
		// state from a recycled view carries over.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.tf_tongji_items, null);
		GDTFTongJiHolder holder = new GDTFTongJiHolder();
		LinearLayout layout=(LinearLayout)convertView.findViewById(R.id.layout);
		holder.riqi = (TextView) convertView.findViewById(R.id.riqi);
		holder.dan = (TextView) convertView.findViewById(R.id.dan);
		holder.shuang = (TextView) convertView.findViewById(R.id.shuang);
		holder.da = (TextView) convertView.findViewById(R.id.da);
		holder.xiao = (TextView) convertView.findViewById(R.id.xiao);
		holder.lon = (TextView) convertView.findViewById(R.id.lon);
		holder.hu = (TextView) convertView.findViewById(R.id.hu);
		convertView.setTag(holder);

		// Even positions get white and odd ones get (244, 244, 244); for example, position 3 gives
		// 1 and the grey. The color goes on the inner R.id.layout, not on the row root.
		if(p==0){
			layout.setBackgroundColor(Color.argb(250, 255, 255, 255));
		}else{
			layout.setBackgroundColor(Color.argb(250, 244, 244, 244));
		}
		// Reads back the holder stored just above, which is the same object.
		holder = (GDTFTongJiHolder) convertView.getTag();
		// position must lie within data, and data must be non-null; binding here is not wrapped in
		// a catch.
		LiangMianTongji model = data.get(position);
		holder.riqi.setText(model.dateTime);
		holder.dan.setText(model.dan);
		holder.shuang.setText(model.shuang);
		holder.da.setText(model.da);
		holder.xiao.setText(model.xiao);
		holder.lon.setText(model.lon);
		holder.hu.setText(model.hu);

		return convertView;
	}
}
