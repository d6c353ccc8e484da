package com.melvino.xync.model;

/**
 * The latest draw and the countdown to the next one.
 */
public class NewResult {
	/** the latest drawn period */
	public String period;
	/** the next period to be drawn */
	public String period2;
	/** the latest draw's numbers, "n,n,n,n,n,n,n,n" */
	public String numbers;
	/** milliseconds to the next draw as integer text; negative while drawing */
	public String awardTimeInterval;
}
