/*
 * Adapter over a list of Reply objects. Each row's four text views are found once when the row is
 * inflated and kept in an HFHolder tag. On every bind they are refilled with the time and the
 * labelled content, contact and reply.
 */
package com.melvino.xync.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvino.xync.R;
import com.melvino.xync.model.Reply;

import java.util.ArrayList;

/**
 * Rows of this device's feedback: time, content, contact and the staff's reply.
 */
public class HuiFuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Reply> data;

	public HuiFuAdapter(Context context, ArrayList<Reply> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row carries its holder as the view tag, so findViewById runs only for newly
		// inflated rows.
		HFHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.huifulist_items, parent, false);
			holder = new HFHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);
			convertView.setTag(holder);
		} else {
			holder = (HFHolder) convertView.getTag();
		}
		// Reads the list by position. data is kept by reference, so after the caller changes it,
		// notifyDataSetChanged must be called before the list redraws.
		Reply reply = data.get(position);
		holder.text1.setText(reply.time);
		holder.text2.setText("反馈内容：" + reply.content);
		holder.text3.setText("联系方式：" + reply.contact);
		// The reply stays empty until the staff answer.
		holder.text4.setText("客服回复：" + reply.reply);
		return convertView;
	}
}
