/*
 * Adapter for the 中发白 page, passing its lists to SumLuZhuAdapter: 中 red, 白 blue, 发 green.
 */
package com.melvino.xync.activity.main;

import android.content.Context;

import com.melvino.xync.model.LuZhu;

import java.util.ArrayList;

/**
 * 中发白路珠: the same rows as SumLuZhuAdapter.
 */
public class ZhongLuZhuAdapter extends SumLuZhuAdapter {

	public ZhongLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		super(context, content, titles);
	}
}
