/*
 * Counts are kept as text; lon takes the answer's "long" key.
 */
package com.melvino.xync.model;

/**
 * One day of two-sided counts: 单 双 大 小 龙 虎.
 */
public class LiangMianTongji {
	public String dateTime;
	public String dan;
	public String shuang;
	public String da;
	public String xiao;
	public String lon;
	public String hu;
}
