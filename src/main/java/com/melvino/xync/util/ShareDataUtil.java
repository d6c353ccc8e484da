/*
 * Hands plain text to other apps through an ACTION_SEND intent wrapped in a chooser, which the
 * given context starts.
 */
package com.melvino.xync.util;

import android.content.Context;
import android.content.Intent;

public class ShareDataUtil {

	/**
	 * Opens Android's share chooser with the text.
	 */
	public static void showShare(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser asks the user to pick a target each time instead of using a default.
		context.startActivity(Intent.createChooser(intent, "分享"));
	}
}
