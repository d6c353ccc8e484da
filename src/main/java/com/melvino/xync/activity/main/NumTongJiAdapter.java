/*
 * Adapts a list of HaomaTongji records to ListView rows, each showing a date and twenty ball
 * values in the num_tongji_items layout. getView inflates a fresh row for every position, fills a
 * GDNumTongJiHolder with the row's text views, and shades rows alternately by position parity.
 * Only getCount and getView read the data; getItem and getItemId return fixed values.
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
import com.melvino.xync.model.HaomaTongji;

import java.util.ArrayList;

public class NumTongJiAdapter extends BaseAdapter {
	
	Context context;
	
	/**
	 * Must be non-null: getCount and getView read it without a check.
	 */
	ArrayList<HaomaTongji> data;
	
	public NumTongJiAdapter( Context context, ArrayList<HaomaTongji> data ) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers cannot reach the record through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Row parity picks the background: position 3 gives 1 and the light gray, position 4 gives
		// 0 and the near-opaque white.
		int i = position%2;
		
		// convertView is never reused, so each call inflates a row and looks up all twenty-one
		// text views again.
		View view = LayoutInflater.from( context ).inflate( R.layout.num_tongji_items, null );
		
		GDNumTongJiHolder holder = new GDNumTongJiHolder();
		
		LinearLayout layout = (LinearLayout)view.findViewById( R.id.layout );
		
		holder.riqi = (TextView)view.findViewById( R.id.riqi );
		
		holder.num1 = (TextView)view.findViewById( R.id.num1 );
		holder.num2 = (TextView)view.findViewById( R.id.num2 );
		holder.num3 = (TextView)view.findViewById( R.id.num3 );
		holder.num4 = (TextView)view.findViewById( R.id.num4 );
		holder.num5 = (TextView)view.findViewById( R.id.num5 );
		
		holder.num6 = (TextView)view.findViewById( R.id.num6 );
		holder.num7 = (TextView)view.findViewById( R.id.num7 );
		holder.num8 = (TextView)view.findViewById( R.id.num8 );
		holder.num9 = (TextView)view.findViewById( R.id.num9 );
		holder.num10 = (TextView)view.findViewById( R.id.num10 );
		
		holder.num11 = (TextView)view.findViewById( R.id.num11 );
		holder.num12 = (TextView)view.findViewById( R.id.num12 );
		holder.num13 = (TextView)view.findViewById( R.id.num13 );
		holder.num14 = (TextView)view.findViewById( R.id.num14 );
		holder.num15 = (TextView)view.findViewById( R.id.num15 );
		
		holder.num16 = (TextView)view.findViewById( R.id.num16 );
		holder.num17 = (TextView)view.findViewById( R.id.num17 );
		holder.num18 = (TextView)view.findViewById( R.id.num18 );
		holder.num19 = (TextView)view.findViewById( R.id.num19 );
		holder.num20 = (TextView)view.findViewById( R.id.num20 );
		
		// The holder is set as the tag and read straight back as gdholder; both names refer to the
		// same object.
		view.setTag( holder );
		
		
		if( i	 == 0 ) {
			layout.setBackgroundColor( Color.argb( 250, 255, 255, 255 ) );
		}
		else {
			layout.setBackgroundColor( Color.argb( 250, 244, 244, 244 ) );
		}
		
		GDNumTongJiHolder gdholder = (GDNumTongJiHolder)view.getTag();

		// position must be below data.size(), the value getCount reports, or get throws.
		HaomaTongji t = data.get( position );
		
		gdholder.riqi.setText( t.dateTime );
		
		// Each ballN goes to numN in order, ball1 through ball20.
		gdholder.num1.setText( t.ball1 );
		gdholder.num2.setText( t.ball2 );
		gdholder.num3.setText( t.ball3 );
		gdholder.num4.setText( t.ball4 );
		gdholder.num5.setText( t.ball5 );
		
		gdholder.num6.setText( t.ball6 );
		gdholder.num7.setText( t.ball7 );
		gdholder.num8.setText( t.ball8 );
		gdholder.num9.setText( t.ball9 );
		gdholder.num10.setText( t.ball10 );
		
		gdholder.num11.setText( t.ball11 );
		gdholder.num12.setText( t.ball12 );
		gdholder.num13.setText( t.ball13 );
		gdholder.num14.setText( t.ball14 );
		gdholder.num15.setText( t.ball15 );
		
		gdholder.num16.setText( t.ball16 );
		gdholder.num17.setText( t.ball17 );
		gdholder.num18.setText( t.ball18 );
		gdholder.num19.setText( t.ball19 );
		gdholder.num20.setText( t.ball20 );
		
		return view;
		
	}
	
}
