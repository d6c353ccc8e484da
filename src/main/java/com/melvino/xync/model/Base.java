/*
 * Generic holder; getLuZhuAnalysis fills both fields with ArrayList<LuZhu> lists of equal length.
 */
package com.melvino.xync.model;

/**
 * A road-bead answer: the bead rows and, at the same index, the title of each row.
 */
public class Base<T> {
	public T conList;
	public T titleList;
}
