/*
 * Exercises the statistics screen end to end against the DataServer. StaticsNews hosts
 * MainActivity in its LocalActivityManager, which in turn hosts the page on show, and the helpers
 * reach each level through getCurrentActivity. setUp wraps the default ProxySelector so every URL
 * the app requests is recorded in asked and can be sent to a second server through via. tearDown
 * restores the selector, the time zone that localTime changes, and the settings. Pages are opened
 * through the tab slots or the more-menu popup, and their lists are read either as laid out or as
 * fresh row views from the adapter.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.text;
import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvino.xync.activity.HelpCenterActivity;
import com.melvino.xync.activity.StaticsNews;
import com.melvino.xync.activity.main.DongLuZhuActivity;
import com.melvino.xync.activity.main.HistoryActivity;
import com.melvino.xync.activity.main.LiangMianTongJiActivity;
import com.melvino.xync.activity.main.MainActivity;
import com.melvino.xync.activity.main.SumLuZhuActivity;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.DataTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xyncstub.DataServer;

/**
 * The statistics screen (StaticsNews hosting MainActivity hosting the pages).
 * The tests' draws (src/test/resources/server/draws.txt), ball 1..8:
 *   2026-03-07 001 03,07,11,15,19,02,06,10
 *   2026-12-13 083 02,04,06,08,10,12,14,16    084 20,19,18,17,16,15,14,13
 *   2026-12-14 001 01,02,03,04,05,06,07,08    002 20,19,18,17,16,15,14,13
 *              003 11,12,13,14,15,16,17,18    004 05,15,09,19,02,12,06,16
 * so 20261214004 is the latest draw, 005 is overdue, and the road beads cover 2026-12-14's 4 draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the adverts' cached pictures need the native decoder
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatisticsTest {
	/**
	 * A CopyOnWriteArrayList, so waitFor can read it while requests are still adding to it. It is
	 * static and not cleared between tests, so checks use contains or clear it first.
	 */
	private static final List<String> asked = new CopyOnWriteArrayList<String>();
	private static volatile Proxy via; // another stand-in than the run's, when set
	/**
	 * The selector in place before setUp, kept to answer ordinary requests and to be put back in
	 * tearDown.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();
	/**
	 * The zone before any localTime call, restored in tearDown.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		AppHost.allowActivityGroups();
		// what the app asks the stand-in: every request passes the JVM's proxy selector
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri.toString());
				// With via set, every request goes to that proxy; otherwise the original selector
				// decides.
				return via != null ? Arrays.asList(via) : proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				proxies.connectFailed(uri, sa, e);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Put back first so a later test is neither recorded nor redirected by this test's
		// selector.
		ProxySelector.setDefault(proxies);
		TimeZone.setDefault(zone);
		AppHost.resetSettings();
	}

	@Test
	public void statisticsScreenShowsNoticeCountdownAndSharesTheLatestDraw() throws Exception {
		// The notice text and colour are served from the settings copy, and the screen must show
		// both.
		AppHost.setSetting("notice.content", "今晚22点系统维护");
		AppHost.setSetting("notice.color", "#3366CC");
		Intent started = AppHost.fromMenu(0);
		assertEquals(StaticsNews.class.getName(), started.getComponent().getClassName());
		final StaticsNews s = Robolectric.buildActivity(StaticsNews.class, started).setup().get();

		waitFor("the notice", () -> text(s, R.id.showdate).equals("今晚22点系统维护"));
		// The #3366CC setting with full alpha added.
		assertEquals(0xFF3366CC, ((TextView) s.findViewById(R.id.showdate)).getCurrentTextColor());
		// The next period is already overdue in the test draws, so the countdown shows the drawing
		// text under the next-period label.
		waitFor("the countdown", () -> text(s, R.id.tx_time).equals("正在开奖"));
		assertEquals("距离第20261214005期开奖剩余:", text(s, R.id.tx_next_time));

		s.findViewById(R.id.static_news_share).performClick();
		waitFor("the share", () -> shadowOf(s).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text sits in the intent wrapped as the chooser's EXTRA_INTENT.
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("幸运农场第20261214004期最新开奖：05,15,09,19,02,12,06,16。本软件下载地址：http://"));

		s.findViewById(R.id.bnt_help).performClick();
		assertEquals(HelpCenterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.mainmenu_btn).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void tabsStartWithFourSlotsAMoreMenuOpensPagesAndALongPressReassignsASlot() throws Exception {
		StaticsNews s = open();
		MainActivity tabs = tabs(s);
		// The default slot titles, left to right.
		assertEquals("历史开奖 综合路珠 号码统计 号码路珠", text(tabs, R.id.tit1) + " " + text(tabs, R.id.tit2) + " "
				+ text(tabs, R.id.tit3) + " " + text(tabs, R.id.tit4));
		assertTrue(page(s) instanceof HistoryActivity);
		tabs.findViewById(R.id.zonghe).performClick();
		assertTrue(page(s) instanceof SumLuZhuActivity);

		assertTrue(more(s, R.id.twoface) instanceof LiangMianTongJiActivity); // one tap, the first time
		assertTrue(more(s, R.id.dong) instanceof DongLuZhuActivity); // and again after a pick

		// A long press on slot 1 opens a popup of the same entries. Picking one replaces that
		// slot's title and page.
		tabs.findViewById(R.id.history).performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.dong).performClick();
		assertEquals("东南西北", text(tabs, R.id.tit1));

		// A fresh StaticsNews shows the new slot title and opens on that page, so the choice
		// outlives the activity.
		StaticsNews again = open(); // the choice is kept
		assertEquals("东南西北", text(tabs(again), R.id.tit1));
		assertTrue(page(again) instanceof DongLuZhuActivity);
	}

	@Test
	public void historyStartsOnYesterdayBeforeNineAndThePickerLoadsAnotherDay() throws Exception {
		// Moves the clock to 03:30, before nine, so the history page starts on the previous day.
		String yesterday = localTime(3, 30, 0).toLocalDate().minusDays(1).toString();
		final int toasts = ShadowToast.shownToastCount();
		StaticsNews s = open();
		final Activity h = page(s);
		// The DataServer has no draws for that day, and the page reports this with the timeout
		// toast.
		waitFor("no draws that day", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("请求超时", ShadowToast.getTextOfLatestToast());
		assertTrue(asked.toString(), asked.contains(ConsMgr.HOST + ConsMgr.XYNC_LISHI + yesterday));

		pick(h, 2026, 12, 14);
		waitFor("the picked day", () -> text(h, R.id.showdate).equals("2026-12-14历史开奖"));
		ListView list = (ListView) h.findViewById(R.id.bj_list);
		// The picked day has four draws, newest first: row 0 is period 004 and row 3 is 001.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("20261214004期|09:40|05|15|09|19|02|12|06|16|", row(list, 0));
		assertEquals("20261214001期|09:10|01|02|03|04|05|06|07|08|", row(list, 3));

		final int before = ShadowToast.shownToastCount();
		// A day without draws only shows the toast and leaves the previous day's title and rows in
		// place.
		pick(h, 2026, 12, 15);
		waitFor("no draws that day", () -> ShadowToast.shownToastCount() > before);
		assertEquals("请求超时", ShadowToast.getTextOfLatestToast());
		assertEquals("2026-12-14历史开奖", text(h, R.id.showdate));
		assertEquals("20261214004期|09:40|05|15|09|19|02|12|06|16|", row(list, 0));
	}

	@Test
	public void roadBeadPagesShowEachRowsCountsAndColumnsOfTheLatestDay() throws Exception {
		// per page: entry, header, rows, first row's title and beads (columns split by spaces), last row's
		String[][] pages = {
				{ "" + R.id.zonghe, "总和路珠", "3", "总和大小  大:2  小:1  和:1", "小 大大 和", "总和尾数  大:2  小:2", "大 小 大 小" },
				{ "" + R.id.num_luzhu, "号码路珠", "20", "01  出:1  未:3", "出 未未未", "20  出:1  未:3", "未 出 未未" },
				{ "" + R.id.zhong, "中发白路珠", "8", "第一球  中:2  发:1  白:1", "中 白 发 中", "第八球  中:0  发:2  白:2", "发发 白白" },
				{ "" + R.id.dong, "东南西北路珠", "8", "第一球  东:2  南:0  西:1  北:1", "东 北 西 东", "第八球  东:1  南:1  西:0  北:2", "北 东 南 北" },
				{ "" + R.id.heshu, "合数单双路珠", "8", "第一球  单:2  双:2", "单 双双 单", "第八球  单:2  双:2", "双双 单单" },
				{ "" + R.id.longhu, "龙虎路珠", "4", "第一球VS第八球  龙:1  虎:3", "虎 龙 虎虎", "第四球VS第五球  龙:2  虎:2", "虎 龙 虎 龙" },
				{ "" + R.id.dan_luzhu, "单双路珠", "8", "第一球  单:3  双:1", "单 双 单单", "第八球  单:1  双:3", "双 单 双双" },
				{ "" + R.id.weishu, "尾数大小路珠", "8", "第一球  大:1  小:3", "小小小 大", "第八球  大:3  小:1", "大 小 大大" },
				{ "" + R.id.da_luzhu, "大小路珠", "8", "第一球  大:2  小:2", "小 大大 小", "第八球  大:3  小:1", "小 大大大" } };
		StaticsNews s = open();
		// For the first entry, the latest day's sums are 36, 132, 116 and 84, read as small, big,
		// big and tie. The two bigs share a column, and the counts come to 大:2 小:1 和:1.
		for (String[] p : pages) {
			Activity page = more(s, Integer.parseInt(p[0]));
			ListView list = list(page, R.id.cqluzhu_list);
			assertEquals(p[1], text(page, R.id.text));
			// p[2] is the row count, so last is the index of the final row.
			int last = Integer.parseInt(p[2]) - 1;
			assertEquals(p[1], last + 1, list.getAdapter().getCount());
			assertEquals(p[1], p[3] + "|" + p[4], beads(list, 0));
			assertEquals(p[1], p[5] + "|" + p[6], beads(list, last));
			assertTrue(p[1], list.getChildCount() > 0); // laid out
		}
		// The content view's second child is the first-use guide laid over the screen.
		View guide = ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(1);
		guide.performClick(); // the first-use guide picture goes at a tap
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The picture shows the last page opened, the big/small road beads.
		View screen = s.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/luzhu-daxiao.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void numberStatisticsCountEachNumberPerDay() throws Exception {
		StaticsNews s = open();
		tabs(s).findViewById(R.id.num_tongji).performClick();
		// Each day is its date followed by 20 counts for numbers 01 to 20. On the latest day, 15
		// and 16 show 3 because draws 002, 003 and 004 all contain them.
		String shown = shown(list(page(s), R.id.gdnumtongji_list));
		// 12-14: 01-08 once (001), 13-20 once (002), 11-18 once (003), 05 15 09 19 02 12 06 16 (004)
		assertTrue(shown, shown.startsWith("2026-12-14|1|2|1|1|2|2|1|1|1|0|1|2|2|2|3|3|2|2|2|1|"
				+ "2026-12-13|0|1|0|1|0|1|0|1|0|1|0|1|1|2|1|2|1|1|1|1|2026-03-07|"));
	}

	@Test
	public void bigSmallAndOddEvenHistoryCountPerBallAndDay() throws Exception {
		StaticsNews s = open();
		String big = shown(list(more(s, R.id.da_history), R.id.gdnumtongji_list));
		// 大 11-20: ball 1 of 12-14 is 01 20 11 05 -> 2 大 2 小, ball 2 02 19 12 15 -> 3 1 ...
		assertTrue(big, big.startsWith("2026-12-14|2|2|3|1|2|2|3|1|2|2|3|1|2|2|3|1|2026-12-13|1|1|1|1|1|1|1|1|1|1|2|0|2|0|2|0|"));
		// Odd/even per ball: ball 1 on the latest day is 01 20 11 05, three odd and one even,
		// hence 3|1.
		String odd = shown(list(more(s, R.id.dan_history), R.id.gdnumtongji_list));
		assertTrue(odd, odd.startsWith("2026-12-14|3|1|2|2|3|1|2|2|2|2|1|3|2|2|1|3|2026-12-13|0|2|1|1|0|2|1|1|0|2|1|1|0|2|1|1|"));
	}

	@Test
	public void twoSidedStatisticsCountOddEvenBigSmallDragonTigerPerDay() throws Exception {
		StaticsNews s = open();
		// Per day the counts are odd, even, big, small, dragon and tiger. Dragon is 4 from 002
		// plus 2 from 004, giving 6, and tiger is 4+4+2, giving 10.
		String shown = shown(list(more(s, R.id.twoface), R.id.gdtftongji_list));
		// 12-14: 16 odd of 32 balls, 20 of 11-20; 龙虎 (1v8 2v7 3v6 4v5) 001 虎x4, 002 龙x4, 003 虎x4, 004 虎龙虎龙
		assertTrue(shown, shown.startsWith("2026-12-14|16|16|20|12|6|10|2026-12-13|4|12|11|5|4|4|"));
	}

	@Test
	public void cmd10ReloadsTheOpenPageAndOtherCommandsDoNot() throws Exception {
		StaticsNews s = open();
		tabs(s).findViewById(R.id.zonghe).performClick();
		final ListView list = list(page(s), R.id.cqluzhu_list);
		final ListAdapter before = list.getAdapter();
		// Cleared so that only requests caused by the two broadcasts are counted.
		asked.clear();
		s.sendBroadcast(new Intent("XYNC_REFRESH_TJ_OR_KJ_ACTION").putExtra("CMD", 80));
		s.sendBroadcast(new Intent("XYNC_REFRESH_TJ_OR_KJ_ACTION").putExtra("CMD", 10));
		waitFor("the reload", () -> list.getAdapter() != before);
		// Exactly one road-bead request: CMD 80 causes none and CMD 10 causes one reload.
		assertEquals(1, asked.stream().filter(u -> u.endsWith(ConsMgr.XYNC_ZONGHE_LUZHU)).count());
		assertEquals("总和大小  大:2  小:1  和:1|小 大大 和", beads(list, 0));
	}

	@Test
	public void withoutNetworkNoPageKeepsItsProgressDialogAndTheDrawingPollSaysSo() throws Exception {
		final StaticsNews s = open();
		waitFor("the drawing", () -> text(s, R.id.tx_time).equals("正在开奖")); // it asks again in 10 s
		// With no active network every page is opened, and none may leave its progress dialog
		// showing.
		shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int[] pages = { R.id.zonghe, R.id.num_tongji, R.id.num_luzhu, R.id.zhong, R.id.dong, R.id.heshu, R.id.longhu,
				R.id.da_luzhu, R.id.dan_luzhu, R.id.weishu, R.id.da_history, R.id.dan_history, R.id.twoface, R.id.history };
		for (int entry : pages) {
			Activity page = more(s, entry);
			assertFalse(page.getLocalClassName(), ShadowDialog.getLatestDialog().isShowing());
		}
		// The countdown's next poll finds no network and shows this toast.
		waitFor("the poll's toast", () -> ShadowToast.showedToast("网络不可用，请检查网络"));
	}

	@Test
	public void leavingTheStatisticsScreenStopsItsCountdown() throws Exception {
		// a live stand-in: the next period is still to come, so the screen counts down to it
		DataServer live = DataServer.start(0, new File(System.getProperty("xync.draws")),
				new File(System.getProperty("xync.settings.copy")), true);
		via = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", live.port()));
		try {
			ActivityController<StaticsNews> screen = Robolectric.buildActivity(StaticsNews.class).setup();
			final StaticsNews s = screen.get();
			waitFor("the countdown", () -> text(s, R.id.tx_time).contains(":"));
			// After destroy, the countdown text must not change over three seconds of looper time.
			screen.pause().stop().destroy();
			String left = text(s, R.id.tx_time);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertEquals(left, text(s, R.id.tx_time));
		} finally {
			// Reset so later tests reach the run's own server again.
			via = null;
			live.stop();
		}
	}

	@Test
	public void pickedDayIsAskedUnpaddedAndShownPadded() throws Exception {
		StaticsNews s = open();
		final Activity h = page(s);
		pick(h, 2026, 3, 7);
		waitFor("the picked day", () -> text(h, R.id.showdate).equals("2026-03-07历史开奖"));
		// The request carries month and day without leading zeros, while the title shows them
		// padded.
		assertTrue(asked.contains(ConsMgr.HOST + ConsMgr.XYNC_LISHI + "2026-3-7"));
		assertEquals("20260307001期|09:10|03|07|11|15|19|02|06|10|", row((ListView) h.findViewById(R.id.bj_list), 0));
	}

	@Test
	public void converterDatesFollowTheLocalClockAndTheDayStartsAtNine() {
		// Ten seconds before nine leaves enough margin that the clock cannot pass nine during the
		// three checks that follow.
		LocalDateTime before = localTime(8, 59, 50);
		assertTrue(ConverterMgr.betw0000and0900());
		assertEquals(before.toLocalDate().toString(), ConverterMgr.parseDate());
		assertEquals(before.toLocalDate().minusDays(1).toString(), ConverterMgr.parseLastDate());
		// Five seconds past nine, the check turns false.
		localTime(9, 0, 5);
		assertTrue(!ConverterMgr.betw0000and0900());
	}

	@Test
	public void dataTaskGivesNullOnAFailedOrMalformedAnswer() {
		String host = ConsMgr.HOST;
		// 404; an HTML page; JSON without the keys (the host list)
		String[] bad = { "http://data.xync.example/gone", "http://a.vendor.example/service/help.ashx?",
				"http://line1.xync.example/xync/hostlist.json?" };
		try {
			for (String b : bad) {
				// Each bad host is set globally, so every DataTask getter builds its URL on it.
				ConsMgr.HOST = b;
				assertNull(b, DataTask.getAward());
				assertNull(b, DataTask.getZuiXinKaiJiang());
				assertNull(b, DataTask.getNotice());
				assertNull(b, DataTask.getLishi("2026-12-14"));
				assertNull(b, DataTask.getLuZhuAnalysis(b + ConsMgr.XYNC_DAXIAO_LUZHU));
				assertNull(b, DataTask.getHmTj());
				assertNull(b, DataTask.getDxDsLishi());
				assertNull(b, DataTask.getLmTj());
			}
		} finally {
			// HOST is restored even when an assertion fails, because later tests share it.
			ConsMgr.HOST = host;
		}
		// rows without a title and columns
		assertNull(DataTask.getLuZhuAnalysis("http://data.xync.example" + ConsMgr.XYNC_LMTJ));
		// The same parser accepts the big/small road-bead answer, though it rejects the LMTJ
		// answer above.
		assertNotNull(DataTask.getLuZhuAnalysis("http://data.xync.example" + ConsMgr.XYNC_DAXIAO_LUZHU));
	}

	// ---- helpers

	/** Sets the default zone (the app's and the stand-in's) so that the local clock reads h:m:s now. */
	private static LocalDateTime localTime(int h, int m, int s) {
		long now = System.currentTimeMillis() / 1000;
		// Worked through: if the UTC clock reads 20:00:00 (72000 s) and the goal is 03:30:00
		// (12600 s), the difference is -59400. Java's remainder keeps it negative, and adding
		// 86400 and 43200 gives 70200. The final wrap minus 43200 gives +27000 s, that is +7.5 h.
		// The result always lies from -12 h up to just under +12 h.
		int offset = (int) (((h * 3600 + m * 60 + s - now % 86400) % 86400 + 86400 + 43200) % 86400 - 43200);
		TimeZone.setDefault(new SimpleTimeZone(offset * 1000, ZoneOffset.ofTotalSeconds(offset).getId()));
		// Local time is the UTC epoch second plus the offset.
		return LocalDateTime.ofEpochSecond(now + offset, 0, ZoneOffset.UTC);
	}

	private static StaticsNews open() {
		return Robolectric.buildActivity(StaticsNews.class).setup().get();
	}

	private static MainActivity tabs(StaticsNews s) {
		// MainActivity is the current embedded activity of StaticsNews.
		return (MainActivity) s.getLocalActivityManager().getCurrentActivity();
	}

	/** The page on show. */
	private static Activity page(StaticsNews s) {
		Activity page = tabs(s).getLocalActivityManager().getCurrentActivity();
		// Fails if the embedded page's window is not on screen.
		assertTrue(page.getWindow().getDecorView().isShown());
		return page;
	}

	/** One tap on 更多 opens the more-menu; picks an entry there. */
	private static Activity more(StaticsNews s, int entry) {
		tabs(s).findViewById(R.id.gd_more).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(entry).performClick();
		return page(s);
	}

	private static void pick(Activity history, int year, int month, int day) {
		history.findViewById(R.id.pickdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The page's list once its answer came, laid out and scrolled. */
	private static ListView list(Activity page, int id) throws Exception {
		final ListView list = (ListView) page.findViewById(id);
		// The adapter is set only once the page's answer has arrived. The extra second lets layout
		// and scrolling finish.
		waitFor("the page's answer", () -> list.getAdapter() != null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return list;
	}

	private static String shown(ListView list) throws Exception {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Turns AppHost.texts's line breaks into |, so a whole list fits one line for the
		// startsWith checks.
		return AppHost.texts(list).replace('\n', '|');
	}

	private static String row(ListView list, int i) {
		// Builds the row view fresh from the adapter, so rows off screen can be read too.
		return AppHost.texts(list.getAdapter().getView(i, null, list)).replace('\n', '|');
	}

	/** A road-bead row as shown: its title, then its columns oldest first, split by spaces. */
	private static String beads(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		ViewGroup columns = (ViewGroup) row.findViewById(R.id.layout);
		StringBuilder out = new StringBuilder(((TextView) row.findViewById(R.id.title)).getText()).append('|');
		for (int c = 0; c < columns.getChildCount(); c++) {
			// Each column's texts are joined without separators, so a run of equal beads reads as
			// one word, such as 大大.
			out.append(c > 0 ? " " : "").append(AppHost.texts(columns.getChildAt(c)).replace("\n", ""));
		}
		return out.toString();
	}
}
