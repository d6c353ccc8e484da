/*
 * Adapter for the 尾数大小 page. It passes its lists straight to SumLuZhuAdapter and keeps its
 * colours: 尾大 red, 尾小 blue.
 */
package com.melvino.xync.activity.main;

import android.content.Context;

import com.melvino.xync.model.LuZhu;

import java.util.ArrayList;

/**
 * 尾数大小路珠: the same rows as SumLuZhuAdapter.
 */
public class WeiShuLuZhuAdapter extends SumLuZhuAdapter {

	public WeiShuLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		super(context, content, titles);
	}
}
