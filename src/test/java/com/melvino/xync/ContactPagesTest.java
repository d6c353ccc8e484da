/*
 * Drives the contact and information screens under Robolectric, with server answers shaped through
 * AppHost settings, and checks what each screen loads, shows, dials and starts. Each test builds
 * its activity with Robolectric.buildActivity(...).setup(). It uses AppHost.waitFor for results
 * that arrive off the main thread. It reads launched intents one at a time through next(). reset()
 * restores the settings after every test, so no setting leaks into the next one.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.text;
import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melvino.xync.activity.AboutApp;
import com.melvino.xync.activity.CallOurs;
import com.melvino.xync.activity.HelpCenterActivity;
import com.melvino.xync.activity.HuiFuActivity;
import com.melvino.xync.activity.IntroductionApp;
import com.melvino.xync.activity.Introduction_ours;
import com.melvino.xync.activity.MoreOptionsActivity;
import com.melvino.xync.activity.ResponsibilityStatement;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The web pages (and the reply list without network), 联系我们, AboutApp, and the abroad-number switch. */
@RunWith(RobolectricTestRunner.class)
public class ContactPagesTest {
	/**
	 * Base of three of the page addresses; the disclaimer page in the table below sits on another
	 * host.
	 */
	static final String PAGES = "http://a.vendor.example/service/";
	/**
	 * The shared application; its shadow queues every activity started by the screens under test.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test, because setSetting changes persist in AppHost until reset.
	 */
	@After
	public void reset() throws Exception {
		AppHost.resetSettings();
	}

	/**
	 * Pops the oldest queued launch, or null if none is queued; each call consumes one, so calls
	 * must follow the order of the starts.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Each table row holds the activity class, the id of its WebView and the address it must load.
	 */
	@Test
	public void webPagesLoadTheirOwnAddressesAndOpenLinksOutside() throws Exception {
		Object[][] pages = { { HelpCenterActivity.class, R.id.web_view, PAGES + "help.ashx?client_name=xync_android" },
				{ IntroductionApp.class, R.id.webview, PAGES + "about_soft.ashx?client_name=xync_android" },
				{ Introduction_ours.class, R.id.webview, PAGES + "about_us.ashx?client_name=xync_android" },
				{ ResponsibilityStatement.class, R.id.webview, "http://a.lottery-app.example/service/disclaimer.ashx?client_name=xync_android" } };
		for (final Object[] page : pages) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) page[0]).setup().get();
			final WebView web = (WebView) screen.findViewById((Integer) page[1]);
			// Polls until the shadow WebView reports the expected URL, since the load may follow a
			// network check that finishes later.
			waitFor((String) page[2], () -> page[2].equals(shadowOf(web).getLastLoadedUrl()));
			// A real GET confirms the address answers 200 with HTML, so a wrong address fails even
			// if the WebView accepted it.
			HttpURLConnection get = (HttpURLConnection) new URL((String) page[2]).openConnection();
			assertEquals(200, get.getResponseCode());
			assertTrue(get.getContentType().startsWith("text/html"));
			if (screen instanceof HelpCenterActivity) {
				continue; // no WebViewClient of its own: the WebView hands links to the system
			}
			// true means the page's own WebViewClient took the link and fired an ACTION_VIEW
			// intent instead of loading it in place.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.xync.example/"));
			Intent out = next();
			assertEquals(Intent.ACTION_VIEW, out.getAction());
			assertEquals("http://www.xync.example/", out.getDataString());
		}
	}

	@Test
	public void withoutNetworkThePagesSaySo() throws Exception {
		// Setting the active network to null makes each screen's connectivity check fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (Class<? extends Activity> page : java.util.Arrays.asList(IntroductionApp.class, Introduction_ours.class, ResponsibilityStatement.class)) {
			Activity screen = Robolectric.buildActivity(page).setup().get();
			// The WebView is hidden rather than left blank.
			assertEquals(View.GONE, screen.findViewById(R.id.webview).getVisibility());
			assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		}
		// The help centre shows a shorter toast and never loads any URL.
		Activity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
		Robolectric.buildActivity(HuiFuActivity.class).setup();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// One progress dialog each for the three pages, the help centre and HuiFuActivity gives 5,
		// and none may still be showing.
		assertEquals(5, ShadowDialog.getShownDialogs().size());
		for (Dialog loading : ShadowDialog.getShownDialogs()) {
			assertFalse("a progress dialog still covers its page", loading.isShowing());
		}
	}

	/**
	 * Taps a phone row, checks the confirmation text, confirms with button1 and returns the
	 * ACTION_CALL data, e.g. shown "400-555-0100" gives "tel:400-555-0100".
	 */
	String call(Activity screen, int row, String shown) {
		screen.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(shown, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.button1).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	@Test
	public void contactPageDialsChatsCopiesAndLinks() throws Exception {
		CallOurs screen = Robolectric.buildActivity(CallOurs.class).setup().get();
		assertEquals("400-555-0100", text(screen, R.id.tel400));
		final View abroad = screen.findViewById(R.id.lin_abroadphone);
		// The abroad row appears only after the server's check answers, and the two labels change
		// with it.
		waitFor("the abroad row", () -> abroad.getVisibility() == View.VISIBLE);
		assertEquals("境外：", text(screen, R.id.tv_localnum));
		assertEquals("国内：", text(screen, R.id.tv_abroadnum));
		// With the abroad row shown, lin_abroadphone dials the 400 number and lin_phone the abroad
		// number, matching the swapped labels.
		assertEquals("tel:400-555-0100", call(screen, R.id.lin_abroadphone, "400-555-0100"));
		assertEquals("tel:00 852 5550 0100", call(screen, R.id.lin_phone, "00 852 5550 0100"));

		// Robolectric does not check for a handler by default, so the chat link starts.
		screen.findViewById(R.id.lin_qq).performClick();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1", next().getDataString());
		shadowOf(app).checkActivities(true); // nothing takes mqqwpa: links now
		screen.findViewById(R.id.lin_qq).performClick();
		// With handlers checked and the chat package absent, the screen reports the missing app.
		assertEquals("手机上没安装qq,请先安装!", ShadowToast.getTextOfLatestToast());
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Installing the package without any handler for the link leads to the other toast, 操作失败.
		shadowOf(app.getPackageManager()).installPackage(qq);
		screen.findViewById(R.id.lin_qq).performClick();
		assertEquals("操作失败!", ShadowToast.getTextOfLatestToast());
		// Turned off again so the later starts in this test are not rejected.
		shadowOf(app).checkActivities(false);

		screen.findViewById(R.id.lin_weixin).performClick();
		// Confirming the dialog copies the account name to the clipboard.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("xync_kefu", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		screen.findViewById(R.id.lin_ask_world).performClick();
		Intent ask = next();
		assertEquals(Intent.ACTION_VIEW, ask.getAction());
		assertEquals("http://www.askworld.example", ask.getDataString());
	}

	@Test
	public void theAbroadRowStaysHiddenWhenTheServerSaysNo() throws Exception {
		AppHost.setSetting("cangetmoreapplist.400tel", "false");
		CallOurs screen = Robolectric.buildActivity(CallOurs.class).setup().get();
		// Polls for a fixed 1.5 s, because waitFor needs a change and here none should come.
		// Idling the main looper every 50 ms runs any late result the check posts.
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper(); // the check's thread answers or posts nothing
		}
		assertEquals(View.GONE, screen.findViewById(R.id.lin_abroadphone).getVisibility());
		// The label stays at its plain hotline text.
		assertEquals("客服电话：", text(screen, R.id.tv_localnum));
	}

	@Test
	public void aboutTabsSwapThePageAndTheColours() throws Exception {
		// AboutApp embeds its pages through getLocalActivityManager(); the test calls
		// AppHost.allowActivityGroups() before building it.
		AppHost.allowActivityGroups();
		AboutApp about = Robolectric.buildActivity(AboutApp.class, new Intent(app, AboutApp.class)).setup().get();
		int[] tabs = { R.id.statement, R.id.more, R.id.explain, R.id.about };
		Class<?>[] pages = { ResponsibilityStatement.class, MoreOptionsActivity.class, IntroductionApp.class, Introduction_ours.class };
		ViewFlipper flipper = (ViewFlipper) about.findViewById(R.id.mapmain);
		// -1 means no tap, so the first tab (statement) shows at start. Visiting 1, 2, 3 and then
		// 0 also proves that returning to the first tab swaps back.
		for (int i : new int[] { -1, 1, 2, 3, 0 }) {
			if (i >= 0) {
				about.findViewById(tabs[i]).performClick();
			}
			int shown = Math.max(i, 0);
			Activity page = about.getLocalActivityManager().getCurrentActivity();
			assertEquals(pages[shown], page.getClass());
			// The flipper holds only the current page's decor view, so earlier pages are removed,
			// not stacked.
			assertEquals(1, flipper.getChildCount());
			assertSame(page.getWindow().getDecorView(), flipper.getChildAt(0));
			for (int j = 0; j < 4; j++) {
				// The selected tab's text is white and every other tab's is 0xFF9E2A2A.
				assertEquals(j == shown ? 0xFFFFFFFF : 0xFF9E2A2A, ((Button) about.findViewById(tabs[j])).getCurrentTextColor());
			}
		}
	}
}
