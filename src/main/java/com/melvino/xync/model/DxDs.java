/*
 * getDxDsLishi always builds data as an 8 by 4 array of count text.
 */
package com.melvino.xync.model;

/**
 * One day of big/small and odd/even counts: data[ball][0..3] = 大 小 单 双 for balls 1 to 8.
 */
public class DxDs {
	public String date;
	public String[][] data;
}
