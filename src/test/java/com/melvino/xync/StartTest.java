/*
 * Starts the app as a launcher would. It resolves the manifest's launch activity, lets it look up
 * the data host, and checks the hand-off to MainMenu after two seconds. It then waits for the
 * menu's latest draw and full grid, prints the screen's texts and writes a PNG of it to
 * target/mainmenu.png.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.text;
import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.melvino.xync.activity.MainMenu;
import com.melvino.xync.cons.ConsMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (mvn test -Pstart) and the splash's test: the manifest's launcher activity looks up the
 * data host, opens the main menu after 2 s, and the menu's text and picture are written out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void launcherPicksAHostAndOpensTheMainMenu() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names the activity class, which is loaded by name so the test follows
		// whatever the manifest declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// Emptied so that the host wait below passes only once the splash has stored a host.
		ConsMgr.HOST = "";
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		// line1.url holds a comma-separated host list, and the chosen host must be one of its
		// entries.
		final List<String> hosts = Arrays.asList(AppHost.settings().getProperty("line1.url").split(","));
		waitFor("the host lookup", () -> ConsMgr.HOST.length() > 0);
		assertTrue(ConsMgr.HOST, hosts.contains(ConsMgr.HOST));

		// Advances the main looper by two seconds so the splash's delayed start of MainMenu runs.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		final MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
		waitFor("the latest draw", () -> !text(menu, R.id.ball8).equals("--")); // the layout shows -- until then
		final GridView grid = (GridView) menu.findViewById(R.id.gridview);
		// The grid is complete once every adapter item has a child view.
		waitFor("the grid", () -> grid.getChildCount() == grid.getAdapter().getCount());
		// Three more seconds of looper time let delayed main-thread work run before the screen is
		// drawn.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

		View screen = menu.getWindow().getDecorView();
		System.out.println("== main menu\n" + AppHost.texts(screen));
		// The bitmap takes the decor view's size, which follows the qualifiers in @Config.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/mainmenu.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + file.getAbsolutePath());
	}
}
