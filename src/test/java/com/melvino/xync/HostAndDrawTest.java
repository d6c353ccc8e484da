/*
 * Checks two network-driven paths: Splashy's host lookup falling back from the first line's host
 * list to the second, and MainMenu's draw display with its polling. Settings change through
 * AppHost and return to their defaults in restore() after each test. Answers come on background
 * threads, so the tests poll with waitFor. ShadowLooper.idleMainLooper advances the main clock by
 * hand to fire the 10 s re-poll and the countdown.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.text;
import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melvino.xync.activity.MainMenu;
import com.melvino.xync.activity.Splashy;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model.NewResult;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash's fallback to the second host list, and the main menu: the latest draw of the tests'
 * data and, its next period being overdue, 正在开奖 with a re-poll every 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAndDrawTest {

	@After
	public void restore() throws Exception {
		AppHost.resetSettings();
	}

	@Test
	public void emptyFirstHostListTakesTheHostFromTheSecond() throws Exception {
		// An empty first list yields no host, and clearing HOST makes the wait below pass only
		// once the lookup sets a new one.
		AppHost.setSetting("line1.url", "");
		ConsMgr.HOST = "";
		String appUrl = AppHost.settings().getProperty("line1.appurl");
		// The lookup runs in the background, hence the wait that follows.
		Splashy.setHostPath(ConsMgr.LINE1, ConsMgr.LINE2);
		waitFor("the host lookup", () -> ConsMgr.HOST.length() > 0);
		List<String> hosts = Arrays.asList(AppHost.settings().getProperty("line2.url").split(","));
		// The chosen host is the failure message, so a miss shows what was picked.
		assertTrue(ConsMgr.HOST, hosts.contains(ConsMgr.HOST));
		// appUrl and goUrl stay the first list's
		assertEquals(appUrl, ConsMgr.appUrl);
	}

	@Test
	public void menuShowsTheLatestDrawAndDrawingWhenTheNextIsOverdue() throws Exception {
		ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
		final MainMenu menu = c.get();
		waitFor("the latest draw", () -> !text(menu, R.id.ball8).equals("--")); // the layout shows -- until then
		assertEquals("第20261214004期开奖结果：", text(menu, R.id.txt1));
		int[] balls = { R.id.ball1, R.id.ball2, R.id.ball3, R.id.ball4, R.id.ball5, R.id.ball6, R.id.ball7, R.id.ball8 };
		String[] drawn = "05,15,09,19,02,12,06,16".split(",");
		for (int i = 0; i < 8; i++) {
			assertEquals(drawn[i], text(menu, balls[i]));
		}
		// The next period is overdue, so countdown2 shows 正在开奖, the timer row is hidden and the
		// heading names the period after the latest draw.
		assertEquals("正在开奖", text(menu, R.id.countdown2));
		assertEquals(View.GONE, menu.findViewById(R.id.lin_time).getVisibility());
		assertEquals("距离第20261214005期开奖剩余：", text(menu, R.id.countdown1));

		// the re-poll after 10 s asks again; a draw that came meanwhile would show
		menu.findViewById(R.id.countdown2).setVisibility(View.GONE);
		// countdown2 was hidden by hand, so only the re-poll's answer can make it visible again.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor("the re-poll", () -> menu.findViewById(R.id.countdown2).getVisibility() == View.VISIBLE);

		// another screen is open past the re-poll's time: it goes on when the menu shows again
		menu.findViewById(R.id.countdown2).setVisibility(View.GONE);
		// The menu is paused while 10 s pass. The re-poll must still happen after resume, within
		// another 10 s.
		c.pause();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		c.resume();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor("the re-poll after the return", () -> menu.findViewById(R.id.countdown2).getVisibility() == View.VISIBLE);
	}

	@Test
	public void countdownEndsWithTheMenu() throws Exception {
		ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
		final MainMenu menu = c.get();
		waitFor("the latest draw", () -> text(menu, R.id.countdown2).equals("正在开奖"));
		// Keeps the current answer object so the loop below can see refreshNum replace it.
		Object first = ReflectionHelpers.getField(menu, "refreshdata");
		menu.refreshNum(); // asks again; this time the answer says 5 s to the next draw
		// Busy-waits on identity, because the new answer arrives on another thread.
		while (ReflectionHelpers.getField(menu, "refreshdata") == first)
			Thread.sleep(10);
		((NewResult) ReflectionHelpers.getField(menu, "refreshdata")).awardTimeInterval = "5000";
		// 5000 ms to the next draw shows as "05" seconds in time3.
		waitFor("the countdown", () -> text(menu, R.id.time3).equals("05"));
		c.pause().stop().destroy();
		// Advancing 6 s after destroy would have moved the count past 05 if any tick still ran.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals("05", text(menu, R.id.time3));
	}
}
