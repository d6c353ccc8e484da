/*
 * Adapter for the 龙虎 page. It passes its lists straight to SumLuZhuAdapter and keeps its colours:
 * 龙 red, 虎 blue, 和 green.
 */
package com.melvino.xync.activity.main;

import android.content.Context;

import com.melvino.xync.model.LuZhu;

import java.util.ArrayList;

/**
 * 龙虎路珠: the same rows as SumLuZhuAdapter.
 */
public class LongHuLuZhuAdapter extends SumLuZhuAdapter {

	public LongHuLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		super(context, content, titles);
	}
}
