/*
 * getNotice fills both fields; color is an ARGB int from Color.parseColor.
 */
package com.melvino.xync.model;

/**
 * The notice line: its text and colour (0 keeps the layout's colour).
 */
public class Notice {
	public String content;
	public int color;
}
