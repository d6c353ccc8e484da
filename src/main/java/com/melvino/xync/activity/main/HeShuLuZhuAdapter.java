/*
 * Adapter for the 合数单双 page. It passes its lists straight to SumLuZhuAdapter and keeps its
 * colours: 合单 red, 合双 blue.
 */
package com.melvino.xync.activity.main;

import android.content.Context;

import com.melvino.xync.model.LuZhu;

import java.util.ArrayList;

/**
 * 合数单双路珠: the same rows as SumLuZhuAdapter.
 */
public class HeShuLuZhuAdapter extends SumLuZhuAdapter {

	public HeShuLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		super(context, content, titles);
	}
}
