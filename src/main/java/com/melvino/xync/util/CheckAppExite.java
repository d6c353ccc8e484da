/*
 * Maps an offered app to an install state by looking up its package in the PackageManager; a bare
 * package name is passed on to Utils.
 */
package com.melvino.xync.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvino.xync.model.App;

/**
 * What is installed of the recommended apps.
 */
public class CheckAppExite {

	/**
	 * 3 when the app is installed at the offered version or newer, 2 when an older version is
	 * installed, 0 when it is not installed.
	 */
	public static int isAvilible(Context context, App app) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					app.getPackageName(), 0);
			// Example: with an offered versionCode of 15, an installed 12 returns 2, while an
			// installed 15 or 16 returns 3.
			if (info.versionCode >= app.getVersionCode()) {
				return 3;
			}
			return 2;
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException is the only failure caught; it means the package is not
			// installed.
			return 0;
		}
	}

	public static boolean isAvilible(Context context, String packageName) {
		return Utils.isAppInstalled(context, packageName);
	}
}
