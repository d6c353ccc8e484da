/*
 * Keeps SumLuZhuAdapter's sizing and row building and changes only the bead colours.
 */
package com.melvino.xync.activity.main;

import android.content.Context;

import com.melvino.xync.model.LuZhu;

import java.util.ArrayList;

/**
 * 号码路珠: a row a number, a bead 出 when that draw holds the number, 未 when not.
 */
public class NumLuZhuAdapter extends SumLuZhuAdapter {

	public NumLuZhuAdapter(Context context, ArrayList<LuZhu> content, ArrayList<LuZhu> titles) {
		super(context, content, titles);
	}

	/** 出 red, 未 blue. */
	@Override
	int colorOf(String result) {
		// Every result other than 出, 未 included, is blue; the base class's colour arrays are not
		// consulted.
		return "出".equals(result) ? RED : BLUE;
	}
}
