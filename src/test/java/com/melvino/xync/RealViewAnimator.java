package com.melvino.xync;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix (robolectric.properties): Robolectric's own ViewAnimator shadow keeps a displayed index of
 * its own that setDisplayedChild does not wrap as the device does, so a flipper's only child added at
 * index 0 (StaticsNews, MainActivity, AboutApp) ends up hidden. This shadow shadows nothing: the
 * device's ViewAnimator code runs.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
