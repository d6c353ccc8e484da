package com.melvino.xync;

import static com.melvino.xync.AppHost.text;
import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melvino.xync.activity.MainMenu;
import com.melvino.xync.activity.Splashy;
import com.melvino.xync.cons.ConsMgr;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J1's fallback to the second host list, and J2: the latest draw of the tests' data and, its next
 * period being overdue, 正在开奖 with a re-poll every 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAndDrawTest {

	@After
	public void restore() throws Exception {
		AppHost.resetSettings();
	}

	@Test
	public void emptyFirstHostListTakesTheHostFromTheSecond() throws Exception {
		AppHost.setSetting("line1.url", "");
		ConsMgr.HOST = "";
		String appUrl = AppHost.settings().getProperty("line1.appurl");
		Splashy.setHostPath(ConsMgr.LINE1, ConsMgr.LINE2);
		waitFor("the host lookup", () -> ConsMgr.HOST.length() > 0);
		List<String> hosts = Arrays.asList(AppHost.settings().getProperty("line2.url").split(","));
		assertTrue(ConsMgr.HOST, hosts.contains(ConsMgr.HOST));
		// appUrl and goUrl stay the first list's
		assertEquals(appUrl, ConsMgr.appUrl);
	}

	@Test
	public void menuShowsTheLatestDrawAndDrawingWhenTheNextIsOverdue() throws Exception {
		final MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		waitFor("the latest draw", () -> !text(menu, R.id.ball8).equals("--")); // the layout shows -- until then
		assertEquals("第20261214004期开奖结果：", text(menu, R.id.txt1));
		int[] balls = { R.id.ball1, R.id.ball2, R.id.ball3, R.id.ball4, R.id.ball5, R.id.ball6, R.id.ball7, R.id.ball8 };
		String[] drawn = "05,15,09,19,02,12,06,16".split(",");
		for (int i = 0; i < 8; i++) {
			assertEquals(drawn[i], text(menu, balls[i]));
		}
		assertEquals("正在开奖", text(menu, R.id.countdown2));
		assertEquals(View.GONE, menu.findViewById(R.id.lin_time).getVisibility());
		assertEquals("距离第20261214005期开奖剩余：", text(menu, R.id.countdown1));

		// the re-poll after 10 s asks again; a draw that came meanwhile would show
		menu.findViewById(R.id.countdown2).setVisibility(View.GONE);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor("the re-poll", () -> menu.findViewById(R.id.countdown2).getVisibility() == View.VISIBLE);
	}
}
