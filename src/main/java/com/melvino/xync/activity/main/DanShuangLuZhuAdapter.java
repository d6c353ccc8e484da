/*
 * Adapter for the odd/even road-bead page. It passes its lists straight to SumLuZhuAdapter and
 * keeps its colours: 单 red, 双 blue.
 */
package com.melvino.xync.activity.main;

import android.content.Context;

import com.melvino.xync.model.LuZhu;

import java.util.ArrayList;

/**
 * 单双路珠: the same rows as SumLuZhuAdapter.
 */
public class DanShuangLuZhuAdapter extends SumLuZhuAdapter {

	public DanShuangLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		super(context, content, titles);
	}
}
