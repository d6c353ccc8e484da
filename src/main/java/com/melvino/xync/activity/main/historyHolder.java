/*
 * Caches one history row's text views so they are found once per inflated row; the fields are
 * package-private.
 */
package com.melvino.xync.activity.main;

import android.widget.TextView;

/**
 * Per-row view references for a history row: the period, its time and the eight balls.
 */
class historyHolder {
	TextView qishu;
	TextView time;
	TextView ball1;
	TextView ball2;
	TextView ball3;
	TextView ball4;
	TextView ball5;
	TextView ball6;
	TextView ball7;
	TextView ball8;
}
