/*
 * Drives the 更多 list, the 关于应用 screen and UpdateService under Robolectric, and checks the intents,
 * dialogs, toasts and notifications they produce. Each test builds a screen, taps a view, and
 * reads the result through next() or shared(), which wait for a started activity because several
 * actions finish on background threads. Before each test the two ConsMgr link addresses are fixed
 * so that LINKS is predictable, and the Shown shadow's list is emptied; after each test
 * AppHost.resetSettings undoes any setSetting call. The update tests also need mounted external
 * storage and package archive info registered at the download path.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.text;
import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvino.xync.activity.AboutApplicationActivity;
import com.melvino.xync.activity.CallOurs;
import com.melvino.xync.activity.HelpCenterActivity;
import com.melvino.xync.activity.HuiFuActivity;
import com.melvino.xync.activity.IntroductionApp;
import com.melvino.xync.activity.Introduction_ours;
import com.melvino.xync.activity.MainMenu;
import com.melvino.xync.activity.MoreOptionsActivity;
import com.melvino.xync.activity.ResponsibilityStatement;
import com.melvino.xync.activity.UpdateService;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.util.DataTask;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** 更多, 关于应用, UpdateService, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoreOptionsTest.Shown.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MainMenu's adverts decode their PNGs
public class MoreOptionsTest {
	/**
	 * The share text expected when the latest-draw request succeeds. It is always placed in front
	 * of LINKS, so when the draw cannot be fetched only LINKS remains, as the second test checks.
	 */
	static final String DRAW = "幸运农场第20261214004期最新开奖：05,15,09,19,02,12,06,16。";
	/**
	 * Built from the two addresses set in addresses(); changing either ConsMgr value there changes
	 * this expected text too.
	 */
	static final String LINKS = "本软件下载地址：http://app.xync.example/xync，更多购彩资讯详见http://www.xync.example。";

	/** Every notification as the status bar gets it: "title text", in order. */
	@Implements(NotificationManager.class)
	public static class Shown extends ShadowNotificationManager {
		/**
		 * Static because Robolectric creates the shadow instance, so tests reach the list through
		 * the class. It is a CopyOnWriteArrayList because notify can run on UpdateService's
		 * download thread while the test thread reads the list inside waitFor.
		 */
		static final List<String> texts = new CopyOnWriteArrayList<String>();

		@Implementation
		@Override
		protected void notify(String tag, int id, Notification n) {
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			// Calling super keeps the ordinary shadow bookkeeping, so the notification is still
			// recorded as posted.
			super.notify(tag, id, n);
		}
	}

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void addresses() {
		// Set before every test because the share text and the update screens read these static
		// fields at run time.
		ConsMgr.appUrl = "http://app.xync.example/";
		ConsMgr.goUrl = "http://www.xync.example";
		Shown.texts.clear();
	}

	@After
	public void reset() throws Exception {
		// Without this, a setting changed by one test, such as the offered version, would change
		// what the next test sees.
		AppHost.resetSettings();
	}

	Intent next() throws Exception {
		// peekNextStartedActivity leaves the intent queued, so the wait does not consume the
		// intent the next line returns. Each call pops exactly one start, which lets the loop in
		// the first test check the starts in order.
		waitFor("a started activity", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	String shared() throws Exception {
		// The share button is expected to start a chooser; this fails on any other first started
		// activity.
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT; its EXTRA_TEXT is the shared
		// message.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void moreEntryOpensItsFourScreensAndSharesTheLatestDraw() throws Exception {
		// AppHost.fromMenu(5) taps the zero-based entry 5 of the main menu grid and gives the
		// intent it started, which then launches this screen.
		MoreOptionsActivity more = Robolectric.buildActivity(MoreOptionsActivity.class, AppHost.fromMenu(5)).setup().get();
		ListView list = (ListView) more.findViewById(R.id.list_view);
		// Each row's text is followed by a newline, so four rows give four lines.
		assertEquals("关于应用\n免责声明\n帮助中心\n联系我们\n", AppHost.texts(list));
		Class<?>[] screens = { AboutApplicationActivity.class, ResponsibilityStatement.class, HelpCenterActivity.class, CallOurs.class };
		for (int i = 0; i < 4; i++) {
			// Position and id are both i; getChildAt(i) finds a row because setup() has laid out
			// all four.
			list.performItemClick(list.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		more.findViewById(R.id.share_button).performClick();
		assertEquals(DRAW + LINKS, shared());
	}

	@Test
	public void shareWithoutADrawGivesTheLinksAndWithoutNetworkOnlyAToast() throws Exception {
		// Built without an intent: the share result does not depend on how the screen was opened.
		MoreOptionsActivity more = Robolectric.buildActivity(MoreOptionsActivity.class).setup().get();
		String host = ConsMgr.HOST;
		// Only the draw request moves; appUrl and goUrl stay, so the share still carries LINKS
		// without DRAW.
		ConsMgr.HOST = host + "/nowhere"; // the latest-draw request gets a 404
		try {
			more.findViewById(R.id.share_button).performClick();
			assertEquals(LINKS, shared());
		} finally {
			// Restored in finally so a failed assertion does not leave later tests on the broken
			// host.
			ConsMgr.HOST = host;
		}
		// A null active network makes the screen treat the device as offline, so the share shows a
		// toast and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		more.findViewById(R.id.share_button).performClick();
		waitFor("the toast", () -> "网络不可以用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		// Null here proves that the offline tap started no chooser.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aboutApplicationShowsVersionMarkerPagesAndShares() throws Exception {
		// Offers version 1.1 while the installed version stays 1.0, the value shown in
		// text_version, so the new-version marker should appear.
		AppHost.setSetting("version.version", "1.1");
		AboutApplicationActivity about = Robolectric.buildActivity(AboutApplicationActivity.class).setup().get();
		assertEquals("当前版本号 : 1.0", text(about, R.id.text_version));
		final View marker = about.findViewById(R.id.ico_new);
		// Waited for because the version check completes off the main thread after setup.
		waitFor("the new-version marker", () -> marker.getVisibility() == View.VISIBLE);
		about.findViewById(R.id.lin_aplication_introduciton).performClick();
		assertEquals(IntroductionApp.class.getName(), next().getComponent().getClassName());
		about.findViewById(R.id.lin_about_ours).performClick();
		assertEquals(Introduction_ours.class.getName(), next().getComponent().getClassName());
		about.findViewById(R.id.lin_msg_share).performClick();
		Intent sms = next();
		// The SMS share uses ACTION_SENDTO with an empty smsto: address and puts the same text as
		// the chooser under sms_body.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(DRAW + LINKS, sms.getStringExtra("sms_body"));
		about.findViewById(R.id.lin_soft_share).performClick();
		assertEquals(DRAW + LINKS, shared());
	}

	@Test
	public void updateDownloadsThePackageWithProgressAndOpensTheInstaller() throws Exception {
		AppHost.setSetting("version.version", "1.1");
		// The download needs mounted external storage; without this line the shadow reports
		// another state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutApplicationActivity about = Robolectric.buildActivity(AboutApplicationActivity.class).setup().get();
		about.findViewById(R.id.lin_version_update).performClick();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message combines installed and offered versions with the update notes held in the
		// settings.
		assertEquals("当前版本:1.0    最新版本:1.1\n更新内容:\n1. 修复若干问题\n2. 优化开奖倒计时",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.button1).performClick();
		// getNextStartedService pops the recorded start, so the same intent can be handed to
		// buildService below.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

		File apk = new File(Environment.getExternalStorageDirectory(), "xync/app/download/xync.apk");
		ShadowPackageManager device = shadowOf(app.getPackageManager());
		PackageInfo me = device.getInternalMutablePackageInfo(app.getPackageName());
		// The package info gets a signature and is registered as the archive at the download path,
		// so the downloaded file parses as this app's own package. The 1.10 test leaves it out and
		// no installer starts.
		me.signatures = new Signature[] { new Signature("0a0b") };
		device.setPackageArchiveInfo(apk.getPath(), me); // this app's own package
		// startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, using the intent
		// given to buildService.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file must hold the whole 65536-byte body, not a partial write.
		assertEquals(65536, apk.length());
		// Index 0 is the first broadcast sent during this test.
		assertEquals("download_success", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// The first notification shows 0% under the app title, a later one shows 100% under 正在下载,
		// and the last reports completion. The contains check prints the whole list when it fails.
		assertEquals("幸运农场 0%", Shown.texts.get(0));
		assertTrue(Shown.texts.toString(), Shown.texts.contains("正在下载 100%"));
		assertEquals("幸运农场 下载完成。", Shown.texts.get(Shown.texts.size() - 1));
	}

	/** Installed 1.9, offered 1.10: marker, offer and download; no installer for no valid archive; no thread stays. */
	@Test
	public void twoDigitVersionPartIsNewerAndTheScreensThreadsEnd() throws Exception {
		// Installed 1.9 against offered 1.10: as plain strings "1.10" sorts below "1.9", so the
		// marker appearing shows that each dot-separated part is compared as a number, 9 < 10.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		AppHost.setSetting("version.version", "1.10");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutApplicationActivity about = Robolectric.buildActivity(AboutApplicationActivity.class).setup().get();
		final View marker = about.findViewById(R.id.ico_new);
		waitFor("the new-version marker", () -> marker.getVisibility() == View.VISIBLE);
		about.findViewById(R.id.lin_soft_share).performClick();
		assertEquals(DRAW + LINKS, shared());
		about.findViewById(R.id.lin_version_update).performClick();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		// get() without startCommand lets the test call onStartCommand itself and check its return
		// value.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1)); // no restart without its intent
		// Waits for both the broadcast and stopSelf, so the download thread has finished before
		// the next line checks that nothing started.
		waitFor("the broadcast", () -> !shadowOf(app).getBroadcastIntents().isEmpty() && shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity()); // the stand-in's package is no valid archive
		// Scans the stack of every live thread for frames of AboutApplicationActivity; the test
		// passes once none remain, meaning the screen's background work has ended.
		waitFor("the screen's threads to end", () -> !Thread.getAllStackTraces().values().stream()
				.anyMatch(t -> Arrays.toString(t).contains("AboutApplicationActivity")));
	}

	@Test
	public void aFailedDownloadSaysSoInTheNotification() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// UpdateService takes the download address from the packageUrl extra; this address is
		// expected to fail.
		Intent start = new Intent(app, UpdateService.class).putExtra("packageUrl", "http://update.xync.example/xync/gone.apk");
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// Waited for because the failure is reported from the download thread.
		waitFor("the failure", () -> Shown.texts.contains("幸运农场 下载失败。"));
		// A failed download never opens the installer.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theSameVersionIsNoUpdateAndTheReplyCheckFollows() throws Exception {
		// the test settings offer version 1.0, the app's own
		assertTrue(DataTask.postAdvice("qq 10001", "开奖很快"));
		// The reply below is queued under the device id DataTask used, so the reply check that
		// follows the version check finds it.
		String device = app.getSharedPreferences("xync_device", 0).getString("device_id", null);
		new URL("http://data.xync.example/staff/reply?deviceid=" + device + "&text=ok").openStream().close();
		AboutApplicationActivity about = Robolectric.buildActivity(AboutApplicationActivity.class).setup().get();
		// With the offered version equal to the installed one, the tap shows the toast, and the
		// reply check then opens HuiFuActivity.
		about.findViewById(R.id.lin_version_update).performClick();
		assertEquals(HuiFuActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("当前版本已经是最新", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, about.findViewById(R.id.ico_new).getVisibility());
	}
}
