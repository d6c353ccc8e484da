/*
 * Exercises MainMenu and the screens it opens as a user meets them: the grid, notice and update
 * dialogs, the upgrade service's download and install checks, reply notification, adverts, the
 * back key and the first-use guide. Server answers are shaped with setSetting before a menu is
 * built, and waitFor polls for results that arrive off the main thread. Activities come from
 * open(), which records each controller so close() can destroy them after the test. started(),
 * tap() and dialog() read what the last action launched or showed, and started() consumes one
 * queued intent per call.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.setSetting;
import static com.melvino.xync.AppHost.texts;
import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.melvino.xync.activity.*;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.ui.GongGaoDialog;
import com.melvino.xync.updateversion.AppUpgradeService;
import com.melvino.xync.util.DataTask;

import java.io.File;
import java.net.URL;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The main menu as a user meets it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the advert pictures
public class MainMenuTest {
	/**
	 * Prefix of every advert's link; the tests identify an advert by the number after it.
	 */
	private static final String PROMO = "http://www.xync.example/promo/";
	/**
	 * Controllers of every activity opened in a test, destroyed in close().
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void close() throws Exception {
		for (ActivityController<?> c : opened)
			c.destroy(); // stops the activities' timers
		AppHost.resetSettings();
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	MainMenu menu() {
		return open(MainMenu.class, null);
	}

	/**
	 * Gives the class name for explicit intents, the data string for links, or null when nothing
	 * started; each call consumes one intent.
	 */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
	}

	static String tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return started(a);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * All texts in the dialog's window, as AppHost.texts joins them (each followed by a newline in
	 * the expected strings).
	 */
	static String dialogText() {
		return texts(dialog().getWindow().getDecorView());
	}

	@Test
	public void gridOpensEachScreenWithAndWithoutApps() throws Exception {
		final GridView grid = (GridView) menu().findViewById(R.id.gridview);
		// The grid grows to six entries once the app centre allows more apps.
		waitFor("the app centre's answer", () -> grid.getAdapter().getCount() == 6);
		Class<?>[] six = { StaticsNews.class, Setting.class, UserAdvice.class, _More1Activity.class, LookMoreProduct.class,
				MoreOptionsActivity.class };
		// Each part is an entry's label followed by its icon number.
		assertEquals("统计资讯1 设置2 用户反馈3 应用推荐5 更多线路7 更多more ", labels(grid, six));

		// With apps not allowed, the app-recommendation entry is left out.
		setSetting("cangetmoreapplist.xync_android", "false");
		GridView five = (GridView) menu().findViewById(R.id.gridview);
		Thread.sleep(500); // the answer leaves the grid as onCreate built it
		idleMainLooper();
		List<Class<?>> screens = new ArrayList<Class<?>>(Arrays.asList(six));
		// Index 3 is _More1Activity; remove(int) drops by position.
		screens.remove(3);
		assertEquals("统计资讯1 设置2 用户反馈3 更多线路7 更多more ", labels(five, screens.toArray(new Class<?>[5])));
	}

	/** Each entry's label and icon number; a tap on it opens its screen. */
	private String labels(GridView grid, Class<?>[] screens) {
		// The grid must hold exactly one entry per expected screen.
		assertEquals(screens.length, grid.getAdapter().getCount());
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < screens.length; i++) {
			ViewGroup item = (ViewGroup) grid.getAdapter().getView(i, null, grid);
			// The resource the item's background was created from. The part of its entry name
			// after the last '_' becomes the icon number, e.g. a name ending "_5" gives "5".
			int icon = shadowOf(item.findViewById(R.id.image1).getBackground()).getCreatedFromResId();
			String name = grid.getResources().getResourceEntryName(icon);
			out.append(texts(item).trim()).append(name.substring(name.lastIndexOf('_') + 1)).append(' ');
			// Clicking the entry must start that screen from the grid's own activity.
			grid.performItemClick(item, i, i);
			assertEquals(screens[i].getName(), started((Activity) grid.getContext()));
		}
		return out.toString();
	}

	@Test
	public void noticeThenUpdateOfferStartsTheUpgrade() throws Exception {
		setSetting("version.version", "1.1");
		setSetting("version.notice", "今晚23:30系统维护");
		MainMenu menu = menu();
		// The notice must be showing before the update offer.
		waitFor("the notice", () -> dialog() instanceof GongGaoDialog);
		Dialog notice = dialog();
		assertEquals("今晚23:30系统维护\n", texts(notice.findViewById(R.id.tv_message)));
		notice.findViewById(R.id.im_exit).performClick();
		idleMainLooper(); // the dismiss listener
		assertEquals("版本更新提示\n当前版本:1.0    最新版本:1.1\n更新内容:\n1. 修复若干问题\n2. 优化开奖倒计时\n马上更新\n暂不更新\n",
				dialogText());
		// left is 马上更新; it starts AppUpgradeService with the package address and both versions.
		dialog().findViewById(R.id.left).performClick();
		Intent upgrade = startedService(menu, "AppUpgradeService");
		assertEquals("http://update.xync.example/xync/xync-1.1.apk 1.1 1.0", upgrade.getStringExtra("packageUrl") + " "
				+ upgrade.getStringExtra("newversion") + " " + upgrade.getStringExtra("oldversion"));
		// An unforced update leaves the menu open.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void upgradeDownloadsButInstallsNoInvalidArchive() throws Exception {
		// Storage is reported mounted so the download can be written under the external directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setSetting("version.version", "1.1");
		MainMenu menu = menu();
		waitFor("the offer", () -> dialog() != null);
		dialog().findViewById(R.id.left).performClick();
		AppUpgradeService service = upgrade(startedService(menu, "AppUpgradeService"));

		assertEquals(65536, apk().length()); // package.size
		Notification progress = getField(service, "mNotification");
		View shown = progress.contentView.apply(service, null);
		// The progress notification ends at 100% with 下载完成.
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.app_upgrade_progressbar)).getProgress());
		assertEquals("下载完成", texts(shown.findViewById(R.id.app_upgrade_progresstext)).trim());
		// No notification stays posted once the download ends.
		assertEquals(0, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertNull(started(menu)); // no installer: the stand-in's package is no valid archive
	}

	/**
	 * Builds and starts the service, waits until it stops itself, then idles the main looper so
	 * anything it posted, such as the installer start or a toast, runs.
	 */
	static AppUpgradeService upgrade(Intent intent) throws Exception {
		final AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1).get();
		waitFor("the download", () -> shadowOf(service).isStoppedBySelf());
		idleMainLooper();
		return service;
	}

	@Test
	public void installsOnlyThisPackageWithItsSignatures() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		ShadowPackageManager device = shadowOf(app.getPackageManager());
		// The installed app's signature, which a downloaded archive must match.
		device.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
		File apk = apk();
		Intent intent = new Intent(app, AppUpgradeService.class).putExtra("packageUrl", "http://update.xync.example/xync/xync-1.1.apk")
				.putExtra("newversion", "1.1").putExtra("oldversion", "1.0");
		// Right name with a wrong signature, a wrong name with the right signature, then both
		// right: only the last may start the installer.
		String[][] archives = { { "com.melvino.xync", "0c0d" }, { "com.example.other", "0a0b" }, { "com.melvino.xync", "0a0b" } };
		Intent install = null;
		for (String[] archive : archives) {
			PackageInfo info = new PackageInfo();
			info.packageName = archive[0];
			info.signatures = new Signature[] { new Signature(archive[1]) };
			// Makes the package manager report this name and signature for the file at the
			// download path.
			device.setPackageArchiveInfo(apk.getPath(), info);
			// Each round starts with no file at the download path.
			apk.delete();
			install = shadowOf(upgrade(intent)).getNextStartedActivity();
			// The message names the archive's package and signature, and the installer must start
			// only in the third round.
			assertEquals(archive[0] + archive[1], archive == archives[2], install != null);
		}
		// The installer intent points at the downloaded file with the package-archive MIME type.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("新版本下载完成", ShadowToast.getTextOfLatestToast());
	}

	/** Installed 1.9 is offered 1.10; a valid 1.9 package left behind goes and 1.10 is fetched. */
	@Test
	public void olderWithTwoDigitPartIsOfferedAndFetchedPastTheOldPackage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		ShadowPackageManager device = shadowOf(app.getPackageManager());
		PackageInfo me = device.getInternalMutablePackageInfo(app.getPackageName());
		me.versionName = "1.9";
		me.signatures = new Signature[] { new Signature("0a0b") };
		// Package files are named by version plus "xync.apk"; this one is left from 1.9.
		File old = new File(apk().getParentFile(), "1.9xync.apk");
		old.getParentFile().mkdirs();
		old.createNewFile();
		// The old file reports this very package and signature, so it counts as valid.
		device.setPackageArchiveInfo(old.getPath(), me);
		setSetting("version.version", "1.10");
		MainMenu menu = menu();
		waitFor("the offer", () -> dialog() != null);
		// 1.10 is offered over 1.9, which rules out a plain string comparison, since "1.10" sorts
		// before "1.9" as text.
		assertTrue(dialogText(), dialogText().contains("当前版本:1.9    最新版本:1.10\n"));
		dialog().findViewById(R.id.left).performClick();
		Intent intent = startedService(menu, "AppUpgradeService");
		final AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class, intent).create().get();
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1)); // no restart without its intent
		waitFor("the download", () -> shadowOf(service).isStoppedBySelf());
		// The old package is removed and 1.10's full 65536 bytes are fetched.
		assertFalse(old.exists());
		assertEquals(65536, new File(old.getParentFile(), "1.10xync.apk").length());
	}

	static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "XYNC/download/1.1xync.apk");
	}

	/**
	 * Drains the queue, skipping services whose class name does not end with name; returns null if
	 * none matches.
	 */
	static Intent startedService(Activity a, String name) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedService()) != null && !i.getComponent().getClassName().endsWith(name))
			;
		return i;
	}

	/** Only a newer version than 1.0 is offered; a forced offer has no cancel and closes the menu. */
	@Test
	public void onlyNewerIsOfferedAndForcedClosesTheMenu() throws Exception {
		setSetting("version.notice", "公告");
		setSetting("version.version", "1.0");
		menu();
		waitFor("the notice", () -> dialog() instanceof GongGaoDialog);
		Dialog notice = dialog();
		notice.findViewById(R.id.im_exit).performClick();
		idleMainLooper();
		assertSame(notice, dialog()); // no offer of the same version
		// Clears the shown dialogs so the wait below cannot pass on the old notice.
		ShadowDialog.reset();
		// No notice, so the offer is the first dialog.
		setSetting("version.notice", "");
		setSetting("version.version", "1.2");
		setSetting("version.force", "true");
		MainMenu menu = menu();
		waitFor("the offer", () -> dialog() != null);
		// The text ends at 马上更新: a forced offer has no 暂不更新 button.
		assertTrue(dialogText(), dialogText().endsWith("最新版本:1.2\n更新内容:\n1. 修复若干问题\n2. 优化开奖倒计时\n马上更新\n"));
		assertFalse(shadowOf(dialog()).isCancelable());
		dialog().findViewById(R.id.left).performClick();
		assertEquals("1.2", startedService(menu, "AppUpgradeService").getStringExtra("newversion"));
		// Accepting a forced offer also finishes the menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void unreadReplyOpensTheReplyList() throws Exception {
		// No version answer, so no update dialog comes in the way.
		setSetting("version.version", null);
		// Sends feedback, then the server is told to reply to this device's id, read from the
		// xync_device preferences.
		assertTrue(DataTask.postAdvice("qq 10001", "能否增加走势图？"));
		String device = RuntimeEnvironment.getApplication().getSharedPreferences("xync_device", 0).getString("device_id", null);
		new URL(ConsMgr.HOST + "/staff/reply?deviceid=" + device + "&text=ok").openStream().close();

		final MainMenu menu = menu();
		// With an unread reply, the menu opens the reply list by itself.
		waitFor("the reply list", () -> HuiFuActivity.class.getName().equals(started(menu)));
		final ListView list = (ListView) open(HuiFuActivity.class, null).findViewById(R.id.huifu_list);
		// Once the list has loaded its replies, a fresh menu must start nothing within a second.
		waitFor("the reply list read", () -> list.getAdapter() != null);
		MainMenu again = menu();
		Thread.sleep(1000);
		idleMainLooper();
		assertNull(started(again));
	}

	@Test
	public void advertsCachedShownTappedAndReloaded() throws Exception {
		AppHost.allowActivityGroups();
		// Clears the static advert cache so the menu fetches the adverts again.
		MainMenu.adData = null;
		final MainMenu menu = menu();
		waitFor("the menu's advert", () -> (PROMO + "1").equals(tap(menu, R.id.image)));
		// Each downloaded picture is cached under a name holding its slot, number and colour.
		for (String name : new String[] { "android_xync_menubottom_1_3366CC.png", "android_xync_menubottom_2_33AA66.png", "android_xync_top_1_CC8833.png" })
			assertTrue(name, new File(menu.getCacheDir(), name).length() > 0);

		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// Grid entry 0 started StaticsNews; that intent builds it.
		final StaticsNews news = open(StaticsNews.class, shadowOf(menu).getNextStartedActivity());
		waitFor("the statistics screen's advert", () -> (PROMO + "3").equals(tap(news, R.id.image)));

		assertEquals(0xFFCC8833, colour(news));
		// Format is link|interval|#colour, e.g. "1|5|#AA2222" keeps advert 1 for 5 s with a new
		// picture.
		setSetting("ad.android_xync_top.1", PROMO + "9|4|#000000"); // the single top advert's new picture
		setSetting("ad.android_xync_menubottom.1", PROMO + "1|5|#AA2222");
		// null removes the second bottom advert, leaving one in adData.
		setSetting("ad.android_xync_menubottom.2", null);
		menu.sendBroadcast(new Intent("XYNC_REFRESH_TJ_OR_KJ_ACTION").putExtra("CMD", 80)); // as Sound does
		waitFor("the reloaded top advert", () -> (PROMO + "9").equals(tap(news, R.id.image)) && colour(news) == 0xFF000000);
		waitFor("the menu's new picture", () -> colour(menu) == 0xFFAA2222);
		assertEquals(1, MainMenu.adData.get("android_xync_menubottom").size());
	}

	/** The colour of the advert picture that a screen shows. */
	static int colour(Activity a) {
		// The picture's top-left pixel identifies it.
		return ((android.graphics.drawable.BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Intervals 5 and 3 s: advert 1 for five ticks, advert 2 for three, then advert 1 again; none: blank. */
	@Test
	public void advertsRotateByTheirOwnIntervals() throws Exception {
		// Cleared so the menu loads the adverts itself.
		MainMenu.adData = null;
		final MainMenu menu = menu();
		waitFor("the adverts", () -> tap(menu, R.id.image) != null);
		((Timer) getField(menu, "timer")).cancel(); // the test gives the ticks
		// The menu's own timer is cancelled above so only the hand-run ticks below move the
		// adverts.
		setField(menu, "timer", new Timer());
		idleMainLooper();
		// i and interval reset to 0 so counting starts at advert 1's first second.
		setField(menu, "i", 0);
		setField(menu, "interval", 0);
		// Each run of the task counts as one second.
		TimerTask tick = getField(menu, "task");
		StringBuilder shown = new StringBuilder();
		for (int second = 0; second < 10; second++) {
			tick.run();
			idleMainLooper();
			shown.append(tap(menu, R.id.image).substring(PROMO.length()));
		}
		// Five seconds of advert 1, three of advert 2, then advert 1 again.
		assertEquals("1111122211", shown.toString());

		for (String ad : new String[] { "ad.android_xync_menubottom.1", "ad.android_xync_menubottom.2", "ad.android_xync_top.1" })
			setSetting(ad, null);
		menu.sendBroadcast(new Intent("XYNC_REFRESH_TJ_OR_KJ_ACTION").putExtra("CMD", 80));
		final ImageView image = (ImageView) menu.findViewById(R.id.image);
		// Without adverts the image loses its click listener and shows the blank drawable.
		waitFor("no adverts", () -> !image.hasOnClickListeners());
		assertEquals(R.drawable.blank, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainMenu menu = menu();
		back(menu);
		assertFalse(menu.isFinishing()); // the key's release leaves it to the dialog
		assertEquals("温馨提示\n您确定退出幸运农场吗\n确定\n取消\n", dialogText());
		// right is 取消 and keeps the menu; left is 确定 and finishes it.
		dialog().findViewById(R.id.right).performClick();
		assertFalse(menu.isFinishing());
		back(menu);
		dialog().findViewById(R.id.left).performClick();
		assertTrue(menu.isFinishing());
	}

	/** The back key as a device sends it: pressed, then released. */
	static void back(Activity a) {
		// Down then up, as a device sends it; the test checks the release.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void guideShowsOnFirstUseOnly() throws Exception {
		AppHost.allowActivityGroups();
		MainMenu menu = menu();
		ViewGroup content = (ViewGroup) menu.findViewById(android.R.id.content);
		// The guide overlay is a second child of the content view, and a tap removes it.
		assertEquals(2, content.getChildCount());
		content.getChildAt(1).performClick();
		assertEquals(1, content.getChildCount());
		// A second menu shows no guide, since the first use has passed.
		assertEquals(1, ((ViewGroup) menu().findViewById(android.R.id.content)).getChildCount());

		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Intent statistics = shadowOf(menu).getNextStartedActivity();
		// StaticsNews keeps its own first-use flag: its first open has the guide, the second does
		// not.
		assertEquals(2, ((ViewGroup) open(StaticsNews.class, statistics).findViewById(android.R.id.content)).getChildCount());
		assertEquals(1, ((ViewGroup) open(StaticsNews.class, statistics).findViewById(android.R.id.content)).getChildCount());
	}
}
