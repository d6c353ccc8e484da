/*
 * Counts are kept as the server's text. getHmTj fills ball1 from counts[0] up to ball20 from
 * counts[19], so ballN holds the count of number N, not a drawn ball.
 */
package com.melvino.xync.model;

/**
 * One day of number statistics: how often each number 01-20 was drawn.
 */
public class HaomaTongji {
	public String dateTime;
	public String ball1;
	public String ball2;
	public String ball3;
	public String ball4;
	public String ball5;
	public String ball6;
	public String ball7;
	public String ball8;
	public String ball9;
	public String ball10;
	public String ball11;
	public String ball12;
	public String ball13;
	public String ball14;
	public String ball15;
	public String ball16;
	public String ball17;
	public String ball18;
	public String ball19;
	public String ball20;
}
