/*
 * Helpers for Robolectric tests of the app. allowActivityGroups should run before any
 * ActivityGroup is built, and waitFor pumps the main looper while background work posts its
 * results. settings, setSetting and resetSettings read and rewrite the properties file named by
 * the xync.settings.copy system property, restoring it from the one named by xync.settings. texts
 * and text read what screens show, and fromMenu drives the main menu's grid to learn which
 * activity an entry opens.
 */
package com.melvino.xync;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.melvino.xync.activity.MainMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device side of the tests: the ActivityGroup host fix, waiting for the app's worker threads,
 * and the stand-in's settings.
 */
public final class AppHost {

	/**
	 * At SDK 35 LocalActivityManager.startActivity dies in Robolectric without this flag off. And
	 * Robolectric's getParent() answers only what its shadow was told (null), not the parent that
	 * LocalActivityManager attached: each activity is told its real parent before its onCreate.
	 */
	public static void allowActivityGroups() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replaces the static flag object that Flags reads, so the change holds for every later
		// check in this JVM, not just one test.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// Registered on the application, so the fix reaches every activity created afterwards,
		// including those that LocalActivityManager starts.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ParentFix());
	}

	private static final class ParentFix implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreCreated(Activity activity, Bundle state) {
			// Copies the parent from the framework's mParent field, which attach has already set
			// when pre-create callbacks run.
			Shadows.shadowOf(activity).setParent((Activity) ReflectionHelpers.getField(activity, "mParent"));
		}

		/**
		 * Only the pre-create hook does anything; the other callbacks are empty.
		 */
		public void onActivityCreated(Activity activity, Bundle state) {}
		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		public void onActivityDestroyed(Activity activity) {}
	}

	/** Runs the main looper until the condition holds (the app's threads post their results to it). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Allows 15 seconds. Each round runs the due main-looper work, tests the condition, then
		// sleeps 50 ms so worker threads can post.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// fail throws, so a timed-out wait ends the test.
		fail("timed out waiting for " + what);
	}

	/** The stand-in's settings as it reads them now. */
	public static Properties settings() throws Exception {
		Properties p = new Properties();
		// Read as UTF-8 through a Reader, matching the writer in setSetting.
		try (InputStreamReader in = new InputStreamReader(
				new FileInputStream(System.getProperty("xync.settings.copy")), "UTF-8")) {
			p.load(in);
		}
		return p;
	}

	/** Changes one of the stand-in's settings (it re-reads them on every request); null removes it. */
	public static void setSetting(String key, String value) throws Exception {
		// Rewrites the whole file, and every other key keeps its current value.
		Properties p = settings();
		if (value == null) {
			p.remove(key);
		} else {
			p.setProperty(key, value);
		}
		try (OutputStreamWriter out = new OutputStreamWriter(
				new FileOutputStream(System.getProperty("xync.settings.copy")), "UTF-8")) {
			// Properties.store escapes keys and values and writes a timestamp comment line;
			// passing null adds no other header.
			p.store(out, null);
		}
	}

	/** Puts back the run's own settings (call it in an @After of a test that changed them). */
	public static void resetSettings() throws Exception {
		// Overwrites the copy with the original file, undoing every setSetting since the last
		// reset.
		Files.copy(new File(System.getProperty("xync.settings")).toPath(),
				new File(System.getProperty("xync.settings.copy")).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that isn't visible hides its whole subtree, so nothing under it is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped and each kept one ends with a newline, so the result is empty
		// when nothing shows.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/**
	 * Opens the main menu, taps entry POSITION of its grid once its six entries are laid out, and
	 * gives the Intent that the tap started. The menu is closed after, so its advert timer ends.
	 */
	public static Intent fromMenu(int position) throws Exception {
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = controller.get();
		final GridView grid = (GridView) menu.findViewById(R.id.gridview);
		// The grid fills in from the app's own work, so the tap waits until all six child views
		// exist.
		waitFor("the grid's six entries", () -> grid.getChildCount() == 6);
		// Drains the intents the menu started while opening, so the next one read comes from the
		// tap.
		while (shadowOf(menu).getNextStartedActivity() != null) {
		}
		// position serves as both the adapter position and the id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent next = shadowOf(menu).getNextStartedActivity();
		// next is null when the tap started nothing.
		controller.pause().stop().destroy();
		return next;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private AppHost() {
	}
}
