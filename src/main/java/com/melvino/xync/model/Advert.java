/*
 * One class serves two answers. getAdsInfo fills the first three fields, checkCacheState the last
 * three, and the rest keep their default values.
 */
package com.melvino.xync.model;

/**
 * An advert (image file in the cache dir, link, seconds shown), or, from the state check, the
 * number of positions, the advert count per position and whether the adverts were modified.
 */
public class Advert {
	public String fileName;
	public String adUrlPath;
	public int interval;

	public int showPostions;
	public int[] showNums;
	public boolean modified;
}
