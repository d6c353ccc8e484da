package xyncstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

/**
 * Part of the stand-in for the app's data server (see DataServer): the store of draws and every
 * answer computed from it. Rules: numbers 01-20, 8 distinct drawn in order; 84 periods a day, 09:10
 * to 23:00 every 10 minutes. 大 11-20, 小 01-10; 单 odd, 双 even; 尾大 last digit 5-9; 合数单双 by the
 * parity of the digit sum; 东南西北 by (n-1) mod 4; 中 01-07, 发 08-14, 白 15-20; 龙 when ball 1 (2, 3,
 * 4) beats ball 8 (7, 6, 5); 总和 大 85-132, 小 36-83, 和 84. A road-bead row takes one result per draw
 * of the latest day that has draws, oldest first, and stacks equal results that follow each other.
 *
 * Draw data file: UTF-8 text, one draw a line, blank lines and lines starting with '#' skipped:
 *   20261215001 2026-12-15 09:10 03,11,07,19,01,15,08,12
 * The first field is the period (yyyyMMdd + 001..084), the last the 8 distinct numbers 01..20 in
 * draw order, comma-separated; anything between (date, time) is for the reader only: a period's draw
 * time always follows from its number (001 = 09:10, then every 10 minutes, 084 = 23:00).
 *
 * Times are in the JVM's default time zone (the app's JVM shares it when both run on one machine;
 * start both with the same -Duser.timezone to be sure).
 */
final class Lottery {
	static final int PER_DAY = 84;
	static final String[] BALLS = { "第一球", "第二球", "第三球", "第四球", "第五球", "第六球", "第七球", "第八球" };
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	private final TreeMap<String, int[]> draws = new TreeMap<String, int[]>();
	private final boolean live;
	private final Random random = new Random();

	Lottery(File file, boolean live) throws IOException {
		this.live = live;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			int no = 0;
			while ((line = in.readLine()) != null) {
				no++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\s+");
				String[] n = f[f.length - 1].split(",");
				int[] nums = new int[8];
				for (int i = 0; i < 8 && i < n.length; i++)
					nums[i] = Integer.parseInt(n[i]);
				if (f.length < 2 || n.length != 8 || !f[0].matches("\\d{11}") || !valid(f[0], nums))
					throw new IOException(file + ":" + no + ": not a draw: " + line);
				draws.put(f[0], nums);
			}
		} finally {
			in.close();
		}
	}

	private static boolean valid(String period, int[] nums) {
		int n = Integer.parseInt(period.substring(8));
		long seen = 0;
		for (int x : nums) {
			if (x < 1 || x > 20 || (seen & (1L << x)) != 0)
				return false;
			seen |= 1L << x;
		}
		return n >= 1 && n <= PER_DAY;
	}

	// ---- periods and times

	static String period(LocalDate day, int n) {
		return day.format(DAY) + String.format("%03d", n);
	}

	static LocalDate dayOf(String period) {
		return LocalDate.parse(period.substring(0, 8), DAY);
	}

	static LocalDateTime timeOf(String period) {
		return dayOf(period).atTime(9, 10).plusMinutes(10L * (Integer.parseInt(period.substring(8)) - 1));
	}

	static long millisOf(String period) {
		return timeOf(period).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static String next(String period) {
		int n = Integer.parseInt(period.substring(8));
		return n < PER_DAY ? period(dayOf(period), n + 1) : period(dayOf(period).plusDays(1), 1);
	}

	static LocalDate today() {
		return LocalDate.now(ZoneId.systemDefault());
	}

	/**
	 * The period to be drawn next: the one after the latest draw. Live, the stand-in runs the
	 * lottery from today on, so a next period of a past day becomes today's first.
	 */
	private String nextPeriod() {
		String p = draws.isEmpty() ? null : next(draws.lastKey());
		if (live) {
			String first = period(today(), 1);
			if (p == null || p.compareTo(first) < 0)
				p = first;
		}
		return p;
	}

	/** Live only: draws every period whose time has come (8 distinct random numbers). */
	synchronized void tick() {
		if (!live)
			return;
		for (String p = nextPeriod(); millisOf(p) <= System.currentTimeMillis(); p = nextPeriod()) {
			List<Integer> pool = new ArrayList<Integer>();
			for (int i = 1; i <= 20; i++)
				pool.add(i);
			Collections.shuffle(pool, random);
			int[] nums = new int[8];
			for (int i = 0; i < 8; i++)
				nums[i] = pool.get(i);
			draws.put(p, nums);
		}
	}

	// ---- answers (JSON text; null = 404)

	static String numbers(int[] nums) {
		StringBuilder b = new StringBuilder();
		for (int x : nums)
			b.append(b.length() == 0 ? "" : ",").append(x < 10 ? "0" : "").append(x);
		return b.toString();
	}

	synchronized String award() {
		if (draws.isEmpty())
			return null;
		String next = nextPeriod();
		long ms = millisOf(next) - System.currentTimeMillis();
		ms = Math.max(Integer.MIN_VALUE + 1, Math.min(Integer.MAX_VALUE, ms));
		return "{\"period\":" + DataServer.q(draws.lastKey()) + ",\"numbers\":" + DataServer.q(numbers(draws.lastEntry().getValue()))
				+ ",\"period2\":" + DataServer.q(next) + ",\"awardTimeInterval\":\"" + ms + "\"}";
	}

	/** A day's draws, newest first; date yyyy-M-d with or without zero padding. */
	synchronized String history(String date) {
		StringBuilder b = new StringBuilder();
		try {
			String[] d = date.trim().split("-");
			LocalDate day = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
			for (Map.Entry<String, int[]> e : ofDay(day).descendingMap().entrySet())
				b.append(b.length() == 0 ? "" : ",").append("{\"period\":").append(DataServer.q(e.getKey()))
						.append(",\"time\":\"").append(timeOf(e.getKey()).toLocalTime()).append("\",\"numbers\":")
						.append(DataServer.q(numbers(e.getValue()))).append('}');
		} catch (RuntimeException e) {
			b.setLength(0); // a date that does not parse: no draws
		}
		return "{\"data\":[" + b + "]}";
	}

	private NavigableMap<String, int[]> ofDay(LocalDate day) {
		return draws.subMap(period(day, 1), true, period(day, PER_DAY), true);
	}

	/** The days that have draws, newest first, at most 30. */
	private List<LocalDate> days() {
		List<LocalDate> days = new ArrayList<LocalDate>();
		for (String p = draws.isEmpty() ? null : draws.lastKey(); p != null && days.size() < 30; p = draws.lowerKey(period(dayOf(p), 1)))
			days.add(dayOf(p));
		return days;
	}

	// ---- road beads

	static String dx(int n) { return n >= 11 ? "大" : "小"; }
	static String ds(int n) { return n % 2 == 1 ? "单" : "双"; }
	static String wdx(int n) { return n % 10 >= 5 ? "大" : "小"; }
	static String hsds(int n) { return ds(n / 10 + n % 10); }
	static String dnxb(int n) { return String.valueOf("东南西北".charAt((n - 1) % 4)); }
	static String zfb(int n) { return n <= 7 ? "中" : n <= 14 ? "发" : "白"; }

	static int sum(int[] nums) {
		int s = 0;
		for (int x : nums)
			s += x;
		return s;
	}

	/** One result per draw for row r of a page, or null past the page's last row. */
	private static String result(String page, int r, int[] d) {
		switch (page) {
		case "zonghe":
			int s = sum(d);
			return r == 0 ? (s == 84 ? "和" : s > 84 ? "大" : "小") : r == 1 ? ds(s) : r == 2 ? wdx(s) : null;
		case "haoma":
			if (r >= 20)
				return null;
			for (int x : d)
				if (x == r + 1)
					return "出";
			return "未";
		case "longhu":
			return r < 4 ? (d[r] > d[7 - r] ? "龙" : "虎") : null;
		}
		if (r >= 8)
			return null;
		switch (page) {
		case "zfb": return zfb(d[r]);
		case "dnxb": return dnxb(d[r]);
		case "hsds": return hsds(d[r]);
		case "daxiao": return dx(d[r]);
		case "danshuang": return ds(d[r]);
		case "wsdx": return wdx(d[r]);
		}
		return null;
	}

	private static String rowName(String page, int r) {
		switch (page) {
		case "zonghe": return new String[] { "总和大小", "总和单双", "总和尾数" }[r];
		case "haoma": return String.format("%02d", r + 1);
		case "longhu": return BALLS[r] + "VS" + BALLS[7 - r];
		default: return BALLS[r];
		}
	}

	private static String[] kinds(String page, int r) {
		switch (page) {
		case "zonghe": return r == 0 ? new String[] { "大", "小", "和" } : r == 1 ? new String[] { "单", "双" } : new String[] { "大", "小" };
		case "haoma": return new String[] { "出", "未" };
		case "zfb": return new String[] { "中", "发", "白" };
		case "dnxb": return new String[] { "东", "南", "西", "北" };
		case "longhu": return new String[] { "龙", "虎" };
		case "daxiao": case "wsdx": return new String[] { "大", "小" };
		default: return new String[] { "单", "双" };
		}
	}

	static boolean isLuZhuPage(String page) {
		return result(page, 0, new int[] { 1, 2, 3, 4, 5, 6, 7, 8 }) != null;
	}

	/** The rows of a road-bead page over the draws of the latest day that has draws. */
	synchronized String luzhu(String page) {
		StringBuilder b = new StringBuilder();
		if (!draws.isEmpty()) {
			NavigableMap<String, int[]> day = ofDay(dayOf(draws.lastKey()));
			for (int r = 0; result(page, r, draws.lastEntry().getValue()) != null; r++) {
				String[] kinds = kinds(page, r);
				int[] counts = new int[kinds.length];
				StringBuilder cols = new StringBuilder();
				String prev = null;
				for (int[] d : day.values()) {
					String x = result(page, r, d);
					for (int k = 0; k < kinds.length; k++)
						if (kinds[k].equals(x))
							counts[k]++;
					cols.append(prev == null ? "[" : x.equals(prev) ? "," : "],[").append(DataServer.q(x));
					prev = x;
				}
				StringBuilder title = new StringBuilder(rowName(page, r));
				for (int k = 0; k < kinds.length; k++)
					title.append("  ").append(kinds[k]).append(':').append(counts[k]);
				b.append(r == 0 ? "" : ",").append("{\"title\":").append(DataServer.q(title.toString())).append(",\"columns\":[")
						.append(cols).append(prev == null ? "" : "]").append("]}");
			}
		}
		return "{\"data\":[" + b + "]}";
	}

	// ---- statistics per day, newest first, at most 30 days

	synchronized String haomaTongji() {
		StringBuilder b = new StringBuilder();
		for (LocalDate day : days()) {
			int[] c = new int[20];
			for (int[] d : ofDay(day).values())
				for (int x : d)
					c[x - 1]++;
			b.append(b.length() == 0 ? "" : ",").append("{\"date\":\"").append(day).append("\",\"counts\":").append(list(c)).append('}');
		}
		return "{\"data\":[" + b + "]}";
	}

	synchronized String dxdsTongji() {
		StringBuilder b = new StringBuilder();
		for (LocalDate day : days()) {
			int[][] c = new int[8][4];
			for (int[] d : ofDay(day).values())
				for (int k = 0; k < 8; k++) {
					c[k][d[k] >= 11 ? 0 : 1]++;
					c[k][d[k] % 2 == 1 ? 2 : 3]++;
				}
			StringBuilder balls = new StringBuilder();
			for (int k = 0; k < 8; k++)
				balls.append(k == 0 ? "" : ",").append(list(c[k]));
			b.append(b.length() == 0 ? "" : ",").append("{\"date\":\"").append(day).append("\",\"balls\":[").append(balls).append("]}");
		}
		return "{\"data\":[" + b + "]}";
	}

	synchronized String liangmianTongji() {
		StringBuilder b = new StringBuilder();
		for (LocalDate day : days()) {
			int dan = 0, shuang = 0, da = 0, xiao = 0, lon = 0, hu = 0;
			for (int[] d : ofDay(day).values()) {
				for (int x : d) {
					if (x % 2 == 1) dan++; else shuang++;
					if (x >= 11) da++; else xiao++;
				}
				for (int k = 0; k < 4; k++)
					if (d[k] > d[7 - k]) lon++; else hu++;
			}
			b.append(b.length() == 0 ? "" : ",").append("{\"date\":\"").append(day).append("\",\"dan\":").append(dan)
					.append(",\"shuang\":").append(shuang).append(",\"da\":").append(da).append(",\"xiao\":").append(xiao)
					.append(",\"long\":").append(lon).append(",\"hu\":").append(hu).append('}');
		}
		return "{\"data\":[" + b + "]}";
	}

	private static String list(int[] c) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < c.length; i++)
			b.append(i == 0 ? "" : ",").append(c[i]);
		return b.append(']').toString();
	}

	/**
	 * Close times: for every period P of the latest draw's day and of today, the epoch second of
	 * the close of betting of the period after P, minus the 100 s that the app adds. Betting
	 * closes lead seconds before the draw time.
	 */
	synchronized String close(int lead) {
		List<LocalDate> days = new ArrayList<LocalDate>();
		if (!draws.isEmpty())
			days.add(dayOf(draws.lastKey()));
		if (!days.contains(today()))
			days.add(today());
		StringBuilder b = new StringBuilder();
		for (LocalDate day : days)
			for (int n = 1; n <= PER_DAY; n++)
				b.append(b.length() == 0 ? "" : ",").append(DataServer.q(period(day, n))).append(':')
						.append(millisOf(next(period(day, n))) / 1000 - lead - 100);
		return "{" + b + "}";
	}
}
