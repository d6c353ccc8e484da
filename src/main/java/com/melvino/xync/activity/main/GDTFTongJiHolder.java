/*
 * Holds one list row's date view and six more text views.
 */
package com.melvino.xync.activity.main;

import android.widget.TextView;

class GDTFTongJiHolder {
	TextView riqi;
	TextView da;
	TextView xiao;
	TextView dan;
	TextView shuang;
	TextView hu;
	TextView lon;
}
