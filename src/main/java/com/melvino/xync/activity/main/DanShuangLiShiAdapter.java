/*
 * Turns each DxDs record into one list row: its date plus sixteen text cells taken from columns 2
 * and 3 of the first eight rows of its data table. Rows alternate between two near-white
 * backgrounds by position parity.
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

public class DanShuangLiShiAdapter extends BaseAdapter {

	Context context;
	ArrayList<DxDs> data;

	public DanShuangLiShiAdapter(Context context, ArrayList<DxDs> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// data must be non-null; its size is the row count.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values, so a click listener cannot get the record
		// from the adapter and must index data directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position parity picks the background: even rows (0, 2, ...) get white, odd rows light
		// grey, both at alpha 250.
		int pos = position % 2;
		// convertView is not reused: a new row is inflated and a new holder filled on every call,
		// and the tag set below is not read back here.
		View view = LayoutInflater.from(context).inflate(
				R.layout.danshuanglishi_items, null);
		DanShuangLiShiHolder holder = new DanShuangLiShiHolder();
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
		holder.riqi = (TextView) view.findViewById(R.id.riqi);
		holder.num1 = (TextView) view.findViewById(R.id.num1);
		holder.num2 = (TextView) view.findViewById(R.id.num2);
		holder.num3 = (TextView) view.findViewById(R.id.num3);
		holder.num4 = (TextView) view.findViewById(R.id.num4);
		holder.num5 = (TextView) view.findViewById(R.id.num5);
		holder.num6 = (TextView) view.findViewById(R.id.num6);
		holder.num7 = (TextView) view.findViewById(R.id.num7);
		holder.num8 = (TextView) view.findViewById(R.id.num8);
		holder.num9 = (TextView) view.findViewById(R.id.num9);
		holder.num10 = (TextView) view.findViewById(R.id.num10);
		holder.num11 = (TextView) view.findViewById(R.id.num11);
		holder.num12 = (TextView) view.findViewById(R.id.num12);
		holder.num13 = (TextView) view.findViewById(R.id.num13);
		holder.num14 = (TextView) view.findViewById(R.id.num14);
		holder.num15 = (TextView) view.findViewById(R.id.num15);
		holder.num16 = (TextView) view.findViewById(R.id.num16);
		view.setTag(holder);

		// alternate row background colours
		if (pos == 0) {
			layout.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			layout.setBackgroundColor(Color.argb(250, 244, 244, 244));
		}

		DxDs model = data.get(position);
		// arr needs at least eight rows of at least four entries each, or the lookups below throw
		// ArrayIndexOutOfBoundsException; extra rows and columns are ignored.
		String[][] arr = model.data;

		holder.riqi.setText(model.date);
		// Pairs map as num(2k+1) = arr[k][2] and num(2k+2) = arr[k][3]. For example, num5 and
		// num6 come from row 2.
		holder.num1.setText(arr[0][2]);
		holder.num2.setText(arr[0][3]);

		holder.num3.setText(arr[1][2]);
		holder.num4.setText(arr[1][3]);

		holder.num5.setText(arr[2][2]);
		holder.num6.setText(arr[2][3]);

		holder.num7.setText(arr[3][2]);
		holder.num8.setText(arr[3][3]);

		holder.num9.setText(arr[4][2]);
		holder.num10.setText(arr[4][3]);

		holder.num11.setText(arr[5][2]);
		holder.num12.setText(arr[5][3]);

		holder.num13.setText(arr[6][2]);
		holder.num14.setText(arr[6][3]);

		holder.num15.setText(arr[7][2]);
		holder.num16.setText(arr[7][3]);

		return view;
	}

}
