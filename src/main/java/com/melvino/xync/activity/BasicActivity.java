/*
 * Gives its subclasses a one-time overlay: setGuideResId checks a per-class flag in private shared
 * preferences, lays a full-screen ImageView over the current content when the flag is unset, and
 * stores the flag at once. The overlay removes itself from its parent on a tap.
 */
package com.melvino.xync.activity;

import android.app.ActivityGroup;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Base of the screens that host child activities or show a guide picture on first use.
 */
public class BasicActivity extends ActivityGroup {

	private static final String GUIDE_SP = "xync_guide";

	/**
	 * Lays the picture over the whole screen the first time this screen (this class) is opened;
	 * a tap removes it. Call after setContentView.
	 */
	public void setGuideResId(int resId) {
		SharedPreferences preferences = getSharedPreferences(GUIDE_SP, MODE_PRIVATE);
		// The runtime class name is the key, so each subclass keeps its own flag. The flag is
		// stored when the picture is added, not when it is tapped, so leaving the screen without a
		// tap still counts as seen.
		String key = getClass().getName();
		if (preferences.getBoolean(key, false)) {
			return;
		}
		ImageView guide = new ImageView(this);
		guide.setImageResource(resId);
		guide.setScaleType(ImageView.ScaleType.FIT_XY);
		guide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ViewGroup) v.getParent()).removeView(v);
			}
		});
		addContentView(guide, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Shown once per screen.
		preferences.edit().putBoolean(key, true).commit();
	}
}
