/*
 * getLishi fills ball1 to ball8 from the first eight comma-separated parts of the answer's
 * numbers, kept as text.
 */
package com.melvino.xync.model;

/**
 * One draw of a day's history: its period, draw time and the 8 numbers in draw order.
 */
public class Lishi {
	public String period;
	public String time;
	public String ball1;
	public String ball2;
	public String ball3;
	public String ball4;
	public String ball5;
	public String ball6;
	public String ball7;
	public String ball8;
}
