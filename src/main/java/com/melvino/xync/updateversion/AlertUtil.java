/*
 * Shows a short Toast holding the text of a string resource.
 */
package com.melvino.xync.updateversion;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
