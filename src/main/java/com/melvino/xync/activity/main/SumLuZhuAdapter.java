/*
 * Builds each road-bead row at bind time: first the title text, then one vertical LinearLayout per
 * column holding one fixed-size TextView per result, coloured by colorOf. All sizes are worked out
 * once in the constructor from the content of every row. As a result, cells are equal in every row
 * and all rows share one width. Subclasses pass their lists through unchanged and change colours
 * by overriding colorOf.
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
import com.melvino.xync.model.LuZhu;
import com.melvino.xync.util.ConverterMgr;

import java.util.ArrayList;

/**
 * 路珠适配器. Row i shows titles.get(i).title on its title line and, below it, the bead columns of
 * content.get(i) from left (oldest) to right (newest), each column a stack of fixed-size cells.
 * The other road-bead pages use this adapter through their own subclasses.
 */
public class SumLuZhuAdapter extends BaseAdapter {

	/**
	 * Package-private, so NumLuZhuAdapter can return the same red and blue from its own colorOf.
	 */
	static final int RED = Color.rgb(211, 47, 47);
	static final int BLUE = Color.rgb(21, 101, 192);
	private static final int GREEN = Color.rgb(46, 125, 50);
	private static final int ORANGE = Color.rgb(230, 120, 0);

	private static final String[] REDS = { "大", "单", "龙", "尾大", "合单", "东", "中" };
	private static final String[] BLUES = { "小", "双", "虎", "尾小", "合双", "南", "白" };
	private static final String[] GREENS = { "和", "西", "发" };

	Context context;
	ArrayList<LuZhu> content;
	ArrayList<LuZhu> titles;

	/** Cell width and height in px, and the bead area's width, the same for every row. */
	private int cellWidth;
	private int cellHeight;
	private int rowWidth;

	public SumLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		this.context = context;
		this.content = content;
		this.titles = titles;

		// Two-character results (尾大, 合单, 05) get wider cells than one-character ones.
		int maxLen = 1;
		// maxColumns is the longest row's column count. It sets both the upper limit on the cell
		// width and the shared row width.
		int maxColumns = 0;
		for (LuZhu row : content) {
			maxColumns = Math.max(maxColumns, row.columns.size());
			for (ArrayList<String> column : row.columns) {
				for (String result : column) {
					maxLen = Math.max(maxLen, result.length());
				}
			}
		}
		// A single result longer than one character widens the cells of every row: 28dp instead of
		// 20dp.
		cellWidth = ConverterMgr.dip2px(context, maxLen > 1 ? 28 : 20);
		cellHeight = ConverterMgr.dip2px(context, 20);
		// The list takes its width from one row, so every row is made as wide as the longest
		// one: a column is a cell plus its 1dp margins, the area has 1dp padding.
		int margin = ConverterMgr.dip2px(context, 1);
		// The pages scroll 703dp right to show the newest columns (the scroll stops at the row's
		// end), so a long day's columns are narrowed until a row, with its paddings (24dp kept for
		// them), fits the screen plus that.
		int fit = (ConverterMgr.dip2px(context, 703 - 24) + context.getResources().getDisplayMetrics().widthPixels)
				/ Math.max(maxColumns, 1) - 2 * margin;
		// Example at density 2 on a 1080px screen with 60 columns: fit = (1358 + 1080) / 60 - 4 =
		// 36, so the 56px cell shrinks to 36px. rowWidth is then 60 × 40 + 4 = 2404px, which stays
		// within the 2438px budget. Math.max(maxColumns, 1) stops an empty content list from
		// dividing by zero; with no rows, rowWidth is just 2 * margin.
		cellWidth = Math.min(cellWidth, fit);
		rowWidth = maxColumns * (cellWidth + 2 * margin) + 2 * margin;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so everything below is set again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.luzhu_items, null);
		}
		// 奇偶行背景
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			convertView.setBackgroundColor(Color.argb(250, 244, 244, 244));
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		// titles must have at least as many entries as content, because getCount counts content
		// while the title is read by the same index.
		title.setText(titles.get(position).title);

		LinearLayout beads = (LinearLayout) convertView.findViewById(R.id.layout);
		// A recycled row still holds the previous row's columns, so they are removed before this
		// row's columns are added.
		beads.removeAllViews();
		beads.setMinimumWidth(rowWidth);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (ArrayList<String> results : content.get(position).columns) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			for (String result : results) {
				// Inflating with column as parent, but without attaching, yields
				// LinearLayout.LayoutParams, which the cast on the next line needs. The width and
				// height then override the layout's own values.
				TextView cell = (TextView) inflater.inflate(R.layout.luzhu_items_tag, column, false);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cell.getLayoutParams();
				lp.width = cellWidth;
				lp.height = cellHeight;
				cell.setBackgroundColor(Color.WHITE);
				cell.setText(result);
				// The colour comes from the overridable colorOf, so subclasses can recolour beads
				// without touching the layout.
				cell.setTextColor(colorOf(result));
				column.addView(cell, lp);
			}
			beads.addView(column);
		}
		return convertView;
	}

	/**
	 * The text colour of one result: 大 单 龙 尾大 合单 东 中 red, 小 双 虎 尾小 合双 南 白 blue,
	 * 和 西 发 green, 北 orange.
	 */
	int colorOf(String result) {
		// The three arrays share no entry, so the order of the checks changes nothing. Anything
		// unlisted, such as a number bead "05", is black.
		if (in(REDS, result)) {
			return RED;
		}
		if (in(BLUES, result)) {
			return BLUE;
		}
		if (in(GREENS, result)) {
			return GREEN;
		}
		if ("北".equals(result)) {
			return ORANGE;
		}
		return Color.BLACK;
	}

	/**
	 * A linear scan with equals; a null result matches nothing and falls through to black.
	 */
	private static boolean in(String[] names, String result) {
		for (String name : names) {
			if (name.equals(result)) {
				return true;
			}
		}
		return false;
	}
}
