/*
 * Adapter for the 东南西北 page, passing its lists to SumLuZhuAdapter: 东 red, 南 blue, 西 green, 北
 * orange.
 */
package com.melvino.xync.activity.main;

import android.content.Context;

import com.melvino.xync.model.LuZhu;

import java.util.ArrayList;

/**
 * 东南西北路珠: the same rows as SumLuZhuAdapter.
 */
public class DongLuZhuAdapter extends SumLuZhuAdapter {

	public DongLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		super(context, content, titles);
	}
}
