/*
 * Holds four TextView references for one list row; the fields have package access.
 */
package com.melvino.xync.activity;

import android.widget.TextView;

class HFHolder {
	TextView text1;
	TextView text2;//文本内容
	TextView text3;//回复电话号码
	TextView text4;
}
