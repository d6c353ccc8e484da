/*
 * Adapter over a list of "name:url" strings. getView splits each item at bind time, shows the
 * name, and sets a click listener that opens the url through an ACTION_VIEW intent on the stored
 * context.
 */
package com.melvino.xync.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvino.xync.R;

import java.util.List;

/**
 * The lines of one site. Each item reads "name:url" (the url keeps its own colons); the cell
 * shows the name and a tap opens the url.
 */
public class GrideViewAdupt extends BaseAdapter {
	private Context mCxt;
	private List<String> mList;

	public GrideViewAdupt(Context context, List<String> list) {
		mCxt = context;
		mList = list;
	}

	/**
	 * Replaces the backing list reference and redraws; the list is used as given, without a copy.
	 */
	public void setList(List<String> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mCxt).inflate(
					R.layout.grideview_line_select_itme, parent, false);
		}
		String item = getItem(position);
		// Splits at the first colon only, so "A:b:c" gives name "A" and url "b:c". Every item must
		// contain a colon.
		int split = item.indexOf(":");
		String name = item.substring(0, split);
		final String url = item.substring(split + 1);
		TextView text = (TextView) convertView.findViewById(R.id.text_gride_item);
		text.setText(name);
		// The listener is set again on every bind because rows are recycled; each listener
		// captures this row's url.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mCxt.startActivity(intent);
			}
		});
		return convertView;
	}
}
