/*
 * Small helpers over a Context: the app's version label, short toasts, and checks through the
 * PackageManager that a package is present.
 */
package com.melvino.xync.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class Utils {

	/**
	 * The version text shown on the main menu.
	 */
	public static String getVersion(Context context) {
		try {
			// Looks up this app's own package; if the lookup fails, the caller gets an empty label
			// rather than an exception.
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return "当前版本号 : " + name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void toastMes(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Presence is judged only by whether getPackageInfo throws; flags 0 asks for no extra
			// details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isApkInstalledQQ(Context context) {
		// Checks one fixed package name through isAppInstalled.
		return isAppInstalled(context, "com.tencent.mobileqq");
	}
}
