/*
 * Drives the LookMoreProduct screen through its expandable list of sites, each of which opens a
 * grid of lines. It also covers getProductLines when a site is cleared or the answer is missing.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.melvino.xync.activity.LookMoreProduct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The site lines, and getProductLines on empty answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SiteLinesTest {
	/**
	 * Address of the product lines answer served by the DataServer; the second test passes it to
	 * getProductLines directly.
	 */
	static final String LINES = "http://lines.vendor.example/product_line.js";

	@After
	public void reset() throws Exception {
		// Without this, settings changed through AppHost.setSetting would carry into the next
		// test.
		AppHost.resetSettings();
	}

	/**
	 * Reads the solid colour of a group's arrow background, which is the test's only sign of
	 * whether that group is expanded.
	 */
	static int arrowColour(View group) {
		return ((GradientDrawable) group.findViewById(R.id.image_expand).getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void sitesExpandToLinesThatOpen() throws Exception {
		// The fifth main-menu entry (index 4) must start LookMoreProduct.
		Intent intent = AppHost.fromMenu(4);
		assertEquals(LookMoreProduct.class.getName(), intent.getComponent().getClassName());
		LookMoreProduct screen = Robolectric.buildActivity(LookMoreProduct.class, intent).setup().get();
		final ExpandableListView sites = (ExpandableListView) screen.findViewById(R.id.exlv_procuct);
		waitFor("the sites", () -> sites.getChildCount() == 2);
		assertEquals("站点一\n站点二\n", AppHost.texts(sites));
		// A collapsed group draws the grey arrow.
		assertEquals(0xFF9E9E9E, arrowColour(sites.getChildAt(0)));

		// Tapping group 0 expands it. Idling the main looper lets the list lay out the new child
		// row before it is read.
		sites.performItemClick(sites.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(0xFFC62828, arrowColour(sites.getChildAt(0)));
		// Once group 0 is expanded, the list's second child is its child row holding the GridView,
		// which pushes the second site down to index 2.
		GridView lines = (GridView) sites.getChildAt(1).findViewById(R.id.gridview);
		assertEquals("线路1\n线路2\n线路3\n", AppHost.texts(lines));
		assertEquals("站点二\n", AppHost.texts(sites.getChildAt(2)));

		lines.getChildAt(1).performClick();
		// Tapping the second line starts an activity whose data is that line's address.
		assertEquals(Uri.parse("http://line-a2.vendor.example"), shadowOf(screen).getNextStartedActivity().getData());
	}

	@Test
	public void productLinesOfEmptyAnswers() throws Exception {
		LookMoreProduct screen = Robolectric.buildActivity(LookMoreProduct.class).setup().get();
		// The first site's name is cleared before the empty answers are tried.
		AppHost.setSetting("site.1", null);
		// "[]" and no answer at all give an empty map (the list keeps no adapter), not null
		assertEquals(0, screen.getProductLines(LINES).size());
		assertEquals(0, screen.getProductLines("http://lines.vendor.example/none.js").size());
		// a site without lines is left out, the others stay
		AppHost.setSetting("site.1", "空站点");
		assertEquals("[站点二]", screen.getProductLines(LINES).keySet().toString());
	}
}
