/*
 * getZuiXinKaiJiang fills it from the same answer NewResult uses, without the countdown fields.
 */
package com.melvino.xync.model;

/**
 * The latest drawn period and its numbers ("n,n,n,n,n,n,n,n").
 */
public class _NewResult {
	public String period;
	public String numbers;
}
