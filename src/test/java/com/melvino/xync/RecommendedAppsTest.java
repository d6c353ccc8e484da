/*
 * Exercises the recommended-apps list in _More1Activity, its pull-to-refresh paging, and the
 * DownLoadApk service with the state broadcasts it sends. The helpers carry the shared steps:
 * openList starts the screen and waits for a given number of data rows, row builds a fresh row
 * view from the wrapped adapter, tap clicks a row's layou_two and returns whatever activity that
 * started, and drag feeds a vertical touch gesture. install registers packages with the shadow
 * package manager, which changes each row's action word and what a tap does. AppHost.resetSettings
 * runs after each test, so an app entry changed with setSetting stays within its test.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvino.xync.activity.Splashy;
import com.melvino.xync.activity._More1Activity;
import com.melvino.xync.service.DownLoadApk;
import com.melvino.xync.ui.CustomDialog;
import com.melvino.xync.view.PullToRefreshListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Recommended apps, the DownLoadApk service, and the rules the rows rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendedAppsTest {
	/**
	 * Download addresses are expected to be this base plus apk/<package name>.apk, both for a
	 * row's app and for the store app.
	 */
	static final String APPCENTRE = "http://api.appcenter.example/";

	@After
	public void reset() throws Exception {
		AppHost.resetSettings();
	}

	static ListView list(Activity screen) {
		// _more_lv is the PullToRefreshListView wrapper; the ListView inside it holds the rows
		// together with headers and footers.
		return ((PullToRefreshListView) screen.findViewById(R.id._more_lv)).getRefreshableView();
	}

	static ActivityController<_More1Activity> openList(Intent intent, final int rows) throws Exception {
		ActivityController<_More1Activity> shown = Robolectric.buildActivity(_More1Activity.class, intent).setup();
		final ListView lv = list(shown.get());
		// Footers are subtracted because the load-more footer adds one to getCount; in a later
		// test 20 rows give a count of 21.
		waitFor(rows + " rows", () -> lv.getAdapter() != null && lv.getCount() - lv.getFooterViewsCount() == rows);
		return shown;
	}

	static View row(Activity screen, int position) {
		ListView lv = list(screen);
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist. A
		// null convertView builds a new row on each call, so the text reflects the item's current
		// state rather than a cached view.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(position, null, lv);
	}

	static String word(Activity screen, int position) {
		return ((TextView) row(screen, position).findViewById(R.id._more_tv_download)).getText().toString();
	}

	static Intent tap(Activity screen, int position) {
		row(screen, position).findViewById(R.id.layou_two).performClick();
		// Idling the main looper runs any work the click posted before the started activity is
		// read. Null means the tap started nothing.
		ShadowLooper.idleMainLooper();
		return shadowOf(screen).getNextStartedActivity();
	}

	static void drag(View view, float from, float to) {
		// Every event shares down time 1000, so the ten moves and the up form one gesture. The
		// moves are 30 ms apart at x 200; from 100 to 900, move 5 lands at y 500 at time 1150.
		long t = 1000;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(1000, t += 30, MotionEvent.ACTION_MOVE, 200, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(1000, t, MotionEvent.ACTION_UP, 200, to, 0));
		// Lets the list act on the finished gesture, such as starting a refresh or a load.
		ShadowLooper.idleMainLooper();
	}

	static void install(String packageName, int versionCode) {
		// A minimal package with no activities, so an app installed this way has no launcher
		// screen to open, as the tap on row 0 in installedVersionDecidesWordAndTap shows.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void recommendedAppsPageReloadAndDownloadOffer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cache file for app 101's icon; deleting it first means the wait below proves the
		// screen wrote it again.
		final File icon = new File("/sdcard/appstore_cache/101.png");
		icon.delete();
		Intent intent = AppHost.fromMenu(3);
		// Menu position 3 is expected to open this screen.
		assertEquals(_More1Activity.class.getName(), intent.getComponent().getClassName());
		final _More1Activity screen = openList(intent, 20).get();

		// Row 0 lists name, download count, size, description and the action word.
		assertEquals("开奖快报\n下载数:12034\n大小:3.2M\n各彩种开奖结果实时推送\n下载\n", AppHost.texts(row(screen, 0)));
		waitFor("the icon in the cache", () -> icon.length() > 0);

		// 下载 without the app store: the offer, 继续下载 opens the app's address
		assertNull(tap(screen, 0));
		// The offer appears because no store package is installed: button1 names the store, and
		// button2 continues to the app's own address.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("下载博应用", ((TextView) offer.findViewById(R.id.button1)).getText().toString());
		offer.findViewById(R.id.button2).performClick();
		assertEquals(Uri.parse(APPCENTRE + "apk/com.example.kjkb.apk"), shadowOf(screen).getNextStartedActivity().getData());
		assertFalse(offer.isShowing());

		// pull down reloads page 1
		AppHost.setSetting("app.1", "101|开奖快报Pro|com.example.kjkb|3|新版|1|1M|free|#E53935");
		// Gestures go to the wrapper, which handles the pull, not to the inner ListView.
		View pull = screen.findViewById(R.id._more_lv);
		// Dragging down from y 100 to 900 reloads page 1; the edited app.1 entry shows that new
		// data arrived.
		drag(pull, 100, 900);
		waitFor("page 1 again", () -> AppHost.texts(row(screen, 0)).startsWith("开奖快报Pro\n"));
		// After a refresh the header shows the refresh time in MM-dd HH:mm form.
		assertTrue(AppHost.texts(pull).matches("(?s).*\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));

		// reaching the end appends page 2: 22 apps in all
		ListView lv = list(screen);
		// Selecting the last item places the list at its end, which an upward drag needs in order
		// to load more.
		lv.setSelection(lv.getCount() - 1);
		ShadowLooper.idleMainLooper();
		drag(pull, 900, 500);
		// 20 apps from page 1 plus 2 from page 2 gives 22.
		waitFor("page 2", () -> lv.getCount() - lv.getFooterViewsCount() == 22);
		assertTrue(AppHost.texts(row(screen, 21)).startsWith("录音机\n"));
	}

	@Test
	public void downloadServiceFetchesInstallsAndChangesTheRow() throws Exception {
		// The service writes the file directly under /sdcard, so the directory must exist.
		new File("/sdcard").mkdirs();
		File apk = new File("/sdcard/com.example.kjkb.apk");
		apk.delete();
		final _More1Activity screen = openList(null, 20).get();
		Intent start = new Intent(screen, DownLoadApk.class).putExtra("url", APPCENTRE + "apk/com.example.kjkb.apk").putExtra("id", "101");
		// START_NOT_STICKY: the service is not restarted after being killed.
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(DownLoadApk.class, start).create().get().onStartCommand(start, 0, 1));

		final Intent[] installer = new Intent[1];
		// The one-element array lets the lambda keep the intent it popped; a second
		// getNextStartedActivity call would find the queue empty.
		waitFor("the installer", () -> (installer[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(Uri.fromFile(apk), installer[0].getData());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals(65536, apk.length());
		// its broadcast "3" puts the row in state 1, where a tap does nothing
		waitFor("the broadcast", () -> _More1Activity.apps.get(0).getState() == 1);
		// In state 1 a tap starts nothing and shows no CustomDialog, the type used for the store
		// offer.
		assertNull(tap(screen, 0));
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	@Test
	public void installedVersionDecidesWordAndTap() throws Exception {
		// Installed codes against offered ones: kjkb 3 = 3 gives 打开, zsfx 4 < 5 gives 更新, and a
		// package not installed gives 下载.
		install("com.example.kjkb", 3);
		install("com.example.zsfx", 4);
		install("com.example.hmzs", 8);
		_More1Activity screen = openList(null, 20).get();
		// offered 3, 5, 1 (this app, versionCode 1), 2, 7
		assertEquals("打开 更新 打开 下载 打开", word(screen, 0) + " " + word(screen, 1) + " " + word(screen, 2)
				+ " " + word(screen, 3) + " " + word(screen, 4));
		// an installed app without a launcher screen: 打开 does nothing
		assertNull(tap(screen, 0));

		// Row 2 is this app itself, which has a launcher screen, Splashy; the launch intent
		// carries FLAG_ACTIVITY_NEW_TASK.
		Intent open = tap(screen, 2);
		assertEquals(Splashy.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// 更新 without the app store offers it; 下载博应用 opens the store's address
		assertNull(tap(screen, 1));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals(Uri.parse(APPCENTRE + "apk/com.melvino.appstore.apk"), shadowOf(screen).getNextStartedActivity().getData());

		// with the store installed, 更新 and 下载 open the app's own address
		install("com.melvino.appstore", 1);
		// Once the store is installed, no offer dialog appears and the tap opens the address
		// directly.
		assertEquals(Uri.parse(APPCENTRE + "apk/com.example.zsfx.apk"), tap(screen, 1).getData());
		assertEquals(Uri.parse(APPCENTRE + "apk/com.example.cpjsq.apk"), tap(screen, 3).getData());
	}

	@Test
	public void receiverMapsServiceStatesToRows() throws Exception {
		// The controller is kept so the lifecycle can be driven later with pause, resume and
		// destroy.
		ActivityController<_More1Activity> shown = openList(null, 20);
		_More1Activity screen = shown.get();
		// Pairs of id and state: " 102 " still matches row 1, so ids are trimmed; state 2 gives 2,
		// state 3 gives 1, a null or non-numeric state and the ids abc and 999 leave rows alone;
		// 104's 1 then 4 ends at 0.
		String[][] sent = { { "101", "2" }, { " 102 ", "3" }, { "104", "1" }, { "104", "4" }, { "105", null },
				{ "105", "x" }, { "abc", "2" }, { "999", "2" } };
		for (String[] b : sent) {
			screen.sendBroadcast(new Intent("com.quanle.xync.service").putExtra("id", b[0]).putExtra("state", b[1]));
		}
		// The receiver runs on the main looper; idling delivers all eight broadcasts in order.
		ShadowLooper.idleMainLooper();
		int[] states = new int[5];
		for (int i = 0; i < 5; i++) {
			states[i] = _More1Activity.apps.get(i).getState();
		}
		assertEquals("[2, 1, 3, 0, 0]", java.util.Arrays.toString(states));

		// state 2 (downloaded): a tap starts the installer on /sdcard/<last path segment>; the row
		// opens once the app is installed and the screen is back
		Intent installer = tap(screen, 0);
		// The file name is the last path segment of the app's address, placed under /sdcard.
		assertEquals(Uri.parse("file:///sdcard/com.example.kjkb.apk"), installer.getData());
		// Starting the installer does not change the row; it shows 下载 until the package is
		// actually installed.
		assertEquals("下载", word(screen, 0));
		install("com.example.kjkb", 3);
		// Pause and resume make the screen check the installed packages again.
		shown.pause().resume();
		assertEquals("打开", word(screen, 0));

		shown.pause().stop().destroy();
		// After destroy no receiver is left for the service's action, so it was unregistered.
		assertTrue(shadowOf(screen.getApplication()).getReceiversForIntent(new Intent("com.quanle.xync.service")).isEmpty());
	}

	static void loadMore(View pull) throws Exception {
		ListView lv = ((PullToRefreshListView) pull).getRefreshableView();
		lv.setSelection(lv.getCount() - 1);
		ShadowLooper.idleMainLooper();
		drag(pull, 900, 500);
		// The footer shows 正在加载 while a load runs; waiting for it to go covers both success and
		// failure.
		waitFor("the footer back", () -> !AppHost.texts(pull).contains("正在加载"));
	}

	@Test
	public void failedLoadsKeepTheRowsAndEndTheirSpinners() throws Exception {
		_More1Activity screen = openList(null, 20).get();
		View pull = screen.findViewById(R.id._more_lv);
		ListView lv = list(screen);
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the online state can be restored after the offline step.
		NetworkInfo online = cm.getActiveNetworkInfo();

		// the end reached offline, then with page 2 failing; then page 2 comes
		shadowOf(cm).setActiveNetworkInfo(null);
		loadMore(pull);
		// Offline, the end brings no page: 20 rows plus the footer still count 21.
		assertEquals(21, lv.getCount());
		shadowOf(cm).setActiveNetworkInfo(online);
		// A malformed app.21 entry makes the page 2 load fail; resetSettings two lines below
		// restores it.
		AppHost.setSetting("app.21", "x");
		loadMore(pull);
		AppHost.resetSettings();
		loadMore(pull);
		// 22 apps plus the footer gives 23, so the failed tries appended nothing.
		assertEquals(23, lv.getCount());
		assertTrue(AppHost.texts(row(screen, 21)).startsWith("录音机\n"));

		// a pull down that gets no apps keeps the rows; the end then brings no page twice
		AppHost.setSetting("app.1", "x");
		// Back to the top, where a downward drag refreshes instead of loading more.
		lv.setSelection(0);
		ShadowLooper.idleMainLooper();
		drag(pull, 100, 900);
		// The header shows 正在加载 during a refresh; its disappearance means the failed refresh is
		// over.
		waitFor("the header back", () -> !AppHost.texts(pull).contains("正在加载"));
		AppHost.resetSettings();
		loadMore(pull);
		// Still 23: after the empty refresh, page 2 is not appended a second time.
		assertEquals(23, lv.getCount());
	}

	@Test
	public void installApkTakesTheNameAfterTheLastSlash() throws Exception {
		_More1Activity screen = openList(null, 20).get();
		// A trailing space is dropped and only the text after the last slash is kept.
		assertTrue(_More1Activity.installApk("http://h.example/files/game.apk "));
		assertEquals(Uri.parse("file:///sdcard/game.apk"), shadowOf(screen).getNextStartedActivity().getData());
		// With no slash, the whole value is taken as the name.
		assertTrue(_More1Activity.installApk("plain.apk"));
		assertEquals(Uri.parse("file:///sdcard/plain.apk"), shadowOf(screen).getNextStartedActivity().getData());
		// An empty or null value returns false and starts no installer, as the last line confirms.
		assertFalse(_More1Activity.installApk(""));
		assertFalse(_More1Activity.installApk(null));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
