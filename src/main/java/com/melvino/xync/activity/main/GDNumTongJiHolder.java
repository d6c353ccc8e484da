/*
 * Caches the text views of one statistics row so they are looked up once per inflated row. The
 * fields are package-private, so they can be set and read only from this package.
 */
package com.melvino.xync.activity.main;

import android.widget.TextView;

/**
 * Per-row view references for the number statistics table: the date and the counts of 01 to 20.
 */
class GDNumTongJiHolder {
	TextView riqi;
	TextView num1;
	TextView num2;
	TextView num3;
	TextView num4;
	TextView num5;
	TextView num6;
	TextView num7;
	TextView num8;
	TextView num9;
	TextView num10;
	TextView num11;
	TextView num12;
	TextView num13;
	TextView num14;
	TextView num15;
	TextView num16;
	TextView num17;
	TextView num18;
	TextView num19;
	TextView num20;
}
