/*
 * Adapter for the big/small road-bead page. It passes its lists straight to SumLuZhuAdapter and
 * keeps its colours: 大 red, 小 blue.
 */
package com.melvino.xync.activity.main;

import android.content.Context;

import com.melvino.xync.model.LuZhu;

import java.util.ArrayList;

/**
 * 大小路珠: the same rows as SumLuZhuAdapter.
 */
public class DaXiaoLuZhuAdapter extends SumLuZhuAdapter {

	public DaXiaoLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		super(context, content, titles);
	}
}
