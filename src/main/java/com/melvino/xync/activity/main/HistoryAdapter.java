/*
 * Adapts a list of Lishi draw records to rows of the history_items layout. Each row shows the
 * period with a 期 suffix, the time and eight ball texts. Rows are recycled through a holder kept
 * in the view tag, and backgrounds alternate by position parity.
 */
package com.melvino.xync.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvino.xync.R;
import com.melvino.xync.model.Lishi;

import java.util.ArrayList;

/**
 * 历史开奖适配器
 */
public class HistoryAdapter extends BaseAdapter {

	Context context;
	ArrayList<Lishi> data;

	public HistoryAdapter(Context context, ArrayList<Lishi> data) {
		this.context = context;
		this.data = data;

	}

	@Override
	public int getCount() {
		// data must be non-null; HistoryActivity builds this adapter only with a non-empty list.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId returns 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Parity picks the background: position 4 gives 0 and white, and position 5 gives 1 and
		// the (245, 243, 233) color.
		int p = position % 2;
		// Only a newly inflated view gets a holder; a recycled view already carries one in its
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.history_items, null);
			historyHolder holder = new historyHolder();
			holder.qishu = (TextView) convertView.findViewById(R.id.qishu);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.ball1 = (TextView) convertView.findViewById(R.id.ball1);
			holder.ball2 = (TextView) convertView.findViewById(R.id.ball2);
			holder.ball3 = (TextView) convertView.findViewById(R.id.ball3);
			holder.ball4 = (TextView) convertView.findViewById(R.id.ball4);
			holder.ball5 = (TextView) convertView.findViewById(R.id.ball5);
			holder.ball6 = (TextView) convertView.findViewById(R.id.ball6);
			holder.ball7 = (TextView) convertView.findViewById(R.id.ball7);
			holder.ball8 = (TextView) convertView.findViewById(R.id.ball8);
			convertView.setTag(holder);
		} 
		
		// Set on every call, because a recycled view keeps the color of the row it last showed.
		if(p==0){
			convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		}else{
			convertView.setBackgroundColor(Color.argb(250, 245, 243, 233));
		}

		historyHolder holder = (historyHolder) convertView.getTag();
		// Any exception while binding is printed, and the row view is still returned.
		try {
			Lishi model = data.get(position);
			holder.qishu.setText(model.period+"期");
			holder.time.setText(model.time);
			holder.ball1.setText(model.ball1);
			holder.ball2.setText(model.ball2);
			holder.ball3.setText(model.ball3);
			holder.ball4.setText(model.ball4);
			holder.ball5.setText(model.ball5);
			holder.ball6.setText(model.ball6);
			holder.ball7.setText(model.ball7);
			holder.ball8.setText(model.ball8);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
