/*
 * Holds one row's date view and sixteen number views for DanShuangLiShiAdapter, stored as the
 * row's tag.
 */
package com.melvino.xync.activity.main;

import android.widget.TextView;

class DanShuangLiShiHolder {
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
}
