package com.melvino.xync;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Device side: an activity that a LocalActivityManager started has its ActivityGroup as parent. */
@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
