/*
 * Turns each server answer into model objects. A path from ConsMgr is joined to ConsMgr.HOST at
 * call time, HttpMgr.httpByGet1 fetches the text, and org.json reads it field by field. Required
 * fields are read with getX, so a missing or mistyped field throws, and the whole answer is
 * dropped after a LogWriter line. List answers share getData, which takes the top-level "data"
 * array. Advert images, feedback posting and the device id use HttpURLConnection and shared
 * preferences directly, so they need ConverterMgr.app to be set.
 */
package com.melvino.xync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.model.Advert;
import com.melvino.xync.model.App;
import com.melvino.xync.model.AppData;
import com.melvino.xync.model.Base;
import com.melvino.xync.model.DxDs;
import com.melvino.xync.model.HaomaTongji;
import com.melvino.xync.model.LiangMianTongji;
import com.melvino.xync.model.Lishi;
import com.melvino.xync.model.LuZhu;
import com.melvino.xync.model.NewResult;
import com.melvino.xync.model.Notice;
import com.melvino.xync.model.Reply;
import com.melvino.xync.model._NewResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The requests to the data server and the parsing of their answers (formats: see the protocol
 * notes). Every method blocks, so it is called off the main thread; each returns null on failure
 * unless it says otherwise.
 */
public class DataTask {

	/**
	 * The latest draw, the next period and the milliseconds to its draw.
	 */
	public static NewResult getAward() {
		try {
			// All four of period, numbers, period2 and awardTimeInterval must be present. If any
			// is missing, the JSONException goes to the catch and the caller gets null, never a
			// partial result.
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(ConsMgr.HOST + ConsMgr.XYNC_AWARD));
			NewResult result = new NewResult();
			result.period = obj.getString("period");
			result.numbers = obj.getString("numbers");
			result.period2 = obj.getString("period2");
			result.awardTimeInterval = obj.getString("awardTimeInterval");
			return result;
		} catch (Exception e) {
			LogWriter.write("getAward: " + e);
			return null;
		}
	}

	/**
	 * The latest drawn period and its numbers.
	 */
	public static _NewResult getZuiXinKaiJiang() {
		try {
			// Makes the same request as getAward, but only period and numbers must be present, so
			// an answer without the countdown still succeeds here.
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(ConsMgr.HOST + ConsMgr.XYNC_AWARD));
			_NewResult result = new _NewResult();
			result.period = obj.getString("period");
			result.numbers = obj.getString("numbers");
			return result;
		} catch (Exception e) {
			LogWriter.write("getZuiXinKaiJiang: " + e);
			return null;
		}
	}

	/**
	 * The draws of one day (date yyyy-MM-dd or yyyy-M-d), newest first.
	 */
	public static ArrayList<Lishi> getLishi(String date) {
		try {
			// The date is URL-encoded before it is appended. An empty data array gives an empty
			// list, not null.
			JSONArray arr = getData(ConsMgr.HOST + ConsMgr.XYNC_LISHI + URLEncoder.encode(date, "UTF-8"));
			ArrayList<Lishi> list = new ArrayList<Lishi>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Lishi item = new Lishi();
				item.period = obj.getString("period");
				item.time = obj.getString("time");
				// numbers must split into at least eight comma-separated parts; e.g.
				// "3,17,5,20,8,11,1,9" gives ball1 "3" through ball8 "9". Fewer parts throw
				// ArrayIndexOutOfBoundsException, and a single such row makes the whole day null.
				String[] balls = obj.getString("numbers").split(",");
				item.ball1 = balls[0];
				item.ball2 = balls[1];
				item.ball3 = balls[2];
				item.ball4 = balls[3];
				item.ball5 = balls[4];
				item.ball6 = balls[5];
				item.ball7 = balls[6];
				item.ball8 = balls[7];
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			LogWriter.write("getLishi: " + e);
			return null;
		}
	}

	/**
	 * A road-bead page: row i's title in titleList[i], its bead columns in conList[i].
	 */
	public static Base<ArrayList<LuZhu>> getLuZhuAnalysis(String url) {
		try {
			JSONArray arr = getData(url);
			ArrayList<LuZhu> titles = new ArrayList<LuZhu>();
			ArrayList<LuZhu> contents = new ArrayList<LuZhu>();
			// titles and contents are appended in the same pass, so index i of both lists comes
			// from the same data element. SumLuZhuAdapter relies on this when it reads
			// titles.get(i) for content row i.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				LuZhu title = new LuZhu();
				title.title = obj.getString("title");
				titles.add(title);

				LuZhu content = new LuZhu();
				// Each entry of columns is itself an array of result strings; e.g.
				// [["大","大"],["小"]] becomes two columns, of two beads and one bead, kept in the
				// answer's order.
				JSONArray columns = obj.getJSONArray("columns");
				for (int j = 0; j < columns.length(); j++) {
					JSONArray beads = columns.getJSONArray(j);
					ArrayList<String> column = new ArrayList<String>();
					for (int k = 0; k < beads.length(); k++) {
						column.add(beads.getString(k));
					}
					content.columns.add(column);
				}
				contents.add(content);
			}
			Base<ArrayList<LuZhu>> base = new Base<ArrayList<LuZhu>>();
			base.titleList = titles;
			base.conList = contents;
			return base;
		} catch (Exception e) {
			LogWriter.write("getLuZhuAnalysis: " + e);
			return null;
		}
	}

	/**
	 * Per day, how often each number 01-20 was drawn; newest day first.
	 */
	public static ArrayList<HaomaTongji> getHmTj() {
		try {
			JSONArray arr = getData(ConsMgr.HOST + ConsMgr.XYNC_HMTJ);
			ArrayList<HaomaTongji> list = new ArrayList<HaomaTongji>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// counts must hold 20 entries: counts[0] becomes ball1 (number 01) and so on up to
				// counts[19] for ball20. A shorter array throws, and the whole list becomes null.
				JSONArray counts = obj.getJSONArray("counts");
				HaomaTongji item = new HaomaTongji();
				item.dateTime = obj.getString("date");
				item.ball1 = counts.getString(0);
				item.ball2 = counts.getString(1);
				item.ball3 = counts.getString(2);
				item.ball4 = counts.getString(3);
				item.ball5 = counts.getString(4);
				item.ball6 = counts.getString(5);
				item.ball7 = counts.getString(6);
				item.ball8 = counts.getString(7);
				item.ball9 = counts.getString(8);
				item.ball10 = counts.getString(9);
				item.ball11 = counts.getString(10);
				item.ball12 = counts.getString(11);
				item.ball13 = counts.getString(12);
				item.ball14 = counts.getString(13);
				item.ball15 = counts.getString(14);
				item.ball16 = counts.getString(15);
				item.ball17 = counts.getString(16);
				item.ball18 = counts.getString(17);
				item.ball19 = counts.getString(18);
				item.ball20 = counts.getString(19);
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			LogWriter.write("getHmTj: " + e);
			return null;
		}
	}

	/**
	 * Per day, for each of the 8 balls, the counts of 大 小 单 双; newest day first.
	 */
	public static ArrayList<DxDs> getDxDsLishi() {
		try {
			JSONArray arr = getData(ConsMgr.HOST + ConsMgr.XYNC_DXDS);
			ArrayList<DxDs> list = new ArrayList<DxDs>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				JSONArray balls = obj.getJSONArray("balls");
				// Fixed at 8 balls by 4 counts. balls needs 8 arrays of at least 4 entries each,
				// otherwise the read throws and the list becomes null; extra entries are ignored.
				String[][] data = new String[8][4];
				for (int b = 0; b < 8; b++) {
					JSONArray counts = balls.getJSONArray(b);
					for (int c = 0; c < 4; c++) {
						data[b][c] = counts.getString(c);
					}
				}
				DxDs item = new DxDs();
				item.date = obj.getString("date");
				item.data = data;
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			LogWriter.write("getDxDsLishi: " + e);
			return null;
		}
	}

	/**
	 * Per day, the counts of 单 双 大 小 龙 虎; newest day first.
	 */
	public static ArrayList<LiangMianTongji> getLmTj() {
		try {
			JSONArray arr = getData(ConsMgr.HOST + ConsMgr.XYNC_LMTJ);
			ArrayList<LiangMianTongji> list = new ArrayList<LiangMianTongji>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				LiangMianTongji item = new LiangMianTongji();
				item.dateTime = obj.getString("date");
				item.dan = obj.getString("dan");
				item.shuang = obj.getString("shuang");
				item.da = obj.getString("da");
				item.xiao = obj.getString("xiao");
				// The answer's key is "long", stored in lon.
				item.lon = obj.getString("long");
				item.hu = obj.getString("hu");
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			LogWriter.write("getLmTj: " + e);
			return null;
		}
	}

	/**
	 * The notice line; colour 0 when the server gives none.
	 */
	public static Notice getNotice() {
		try {
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(ConsMgr.HOST + ConsMgr.XYNC_NOTICE));
			Notice notice = new Notice();
			notice.content = obj.getString("content");
			// optString with "" lets a missing colour fall back to 0. A colour that is present but
			// unparsable makes Color.parseColor throw IllegalArgumentException, and the whole
			// notice becomes null.
			String color = obj.optString("color", "");
			// A fully transparent black also parses to 0, so such a colour reads the same as no
			// colour.
			notice.color = TextUtils.isEmpty(color) ? 0 : Color.parseColor(color);
			return notice;
		} catch (Exception e) {
			LogWriter.write("getNotice: " + e);
			return null;
		}
	}

	/**
	 * The version offer: [1] version, [3] package URL, [5] notes, [6] "true" when forced,
	 * [7] notice ("" when none); [0], [2] and [4] are "".
	 */
	public static String[] getVersionInfo() {
		try {
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(ConsMgr.VERSION_UPDATE));
			// Eight slots, each starting as "", so an unfilled index is never null.
			String[] infos = new String[] { "", "", "", "", "", "", "", "" };
			infos[1] = obj.getString("version");
			infos[3] = obj.getString("url");
			infos[5] = obj.optString("content", "");
			// force is stored as the text "true" or "false"; a missing force gives "false".
			infos[6] = String.valueOf(obj.optBoolean("force", false));
			infos[7] = obj.optString("notice", "");
			return infos;
		} catch (Exception e) {
			LogWriter.write("getVersionInfo: " + e);
			return null;
		}
	}

	/**
	 * The adverts of each position. Their images are fetched into the cache dir, each under its
	 * fileName (the last path segment of its image address).
	 */
	public static HashMap<String, ArrayList<Advert>> getAdsInfo(String url) {
		try {
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(url));
			HashMap<String, ArrayList<Advert>> ads = new HashMap<String, ArrayList<Advert>>();
			// Needs ConverterMgr.app to be set, i.e. the application's onCreate must have run.
			File cacheDir = ConverterMgr.app.getCacheDir();
			// Each top-level key is a position name mapping to its array of adverts; the HashMap
			// keeps no key order.
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String position = keys.next();
				JSONArray arr = obj.getJSONArray(position);
				ArrayList<Advert> list = new ArrayList<Advert>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = arr.getJSONObject(i);
					String image = item.getString("image");
					Advert advert = new Advert();
					advert.adUrlPath = item.getString("link");
					advert.interval = item.getInt("interval");
					// fileName is the last path segment of the image address, so an image ending
					// in /img/top1.png is saved as top1.png in the cache dir. Two adverts whose
					// images share that segment share one file.
					advert.fileName = Uri.parse(image).getLastPathSegment();
					// Images are fetched one by one on this thread before the map is returned.
					// saveFile handles its own failures, so an advert is still listed when its
					// file is missing or holds an older image.
					saveFile(image, new File(cacheDir, advert.fileName));
					list.add(advert);
				}
				ads.put(position, list);
			}
			return ads;
		} catch (Exception e) {
			LogWriter.write("getAdsInfo: " + e);
			return null;
		}
	}

	/**
	 * The advert state: number of positions, advert count per position (menu bottom, top) and
	 * whether the adverts were modified.
	 */
	public static Advert checkCacheState() {
		try {
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(ConsMgr.ADS_STATE));
			JSONArray nums = obj.getJSONArray("nums");
			Advert advert = new Advert();
			advert.showPostions = obj.getInt("positions");
			// showNums is as long as the answer's nums array; no check ties that length to
			// positions.
			advert.showNums = new int[nums.length()];
			for (int i = 0; i < nums.length(); i++) {
				advert.showNums[i] = nums.getInt(i);
			}
			advert.modified = obj.getBoolean("modified");
			return advert;
		} catch (Exception e) {
			LogWriter.write("checkCacheState: " + e);
			return null;
		}
	}

	/**
	 * Period → epoch second at which betting on the period after it closes.
	 */
	public static HashMap<String, Long> getCloseInfo() {
		try {
			// Every key of the answer is taken as a period, with its close time read as a long;
			// one unreadable value drops the whole map.
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(ConsMgr.HOST + ConsMgr.XYNC_CLOSE));
			HashMap<String, Long> closeInfo = new HashMap<String, Long>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String period = keys.next();
				closeInfo.put(period, obj.getLong(period));
			}
			return closeInfo;
		} catch (Exception e) {
			LogWriter.write("getCloseInfo: " + e);
			return null;
		}
	}

	/**
	 * Posts this device's feedback; true when the server stored it.
	 */
	public static boolean postAdvice(String name, String content) {
		HttpURLConnection conn = null;
		try {
			// All three values are URL-encoded, so the body is plain ASCII form data. getDeviceId
			// may create and store the id on first use.
			String body = "deviceid=" + URLEncoder.encode(getDeviceId(), "UTF-8")
					+ "&contact=" + URLEncoder.encode(name, "UTF-8")
					+ "&content=" + URLEncoder.encode(content, "UTF-8");
			byte[] data = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(ConsMgr.HOST + ConsMgr.FEEDBACK_POST).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// Fixed-length streaming needs the exact byte count, which is taken from the encoded
			// bytes rather than the string length.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			// A non-200 answer counts as not stored; only a 200 answer whose JSON has "result" set
			// to true returns true.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			// The body is read to the end and decoded as UTF-8 before it is parsed.
			return new JSONObject(new String(out.toByteArray(), "UTF-8")).getBoolean("result");
		} catch (Exception e) {
			LogWriter.write("postAdvice: " + e);
			return false;
		} finally {
			// The finally block disconnects on every path, including the early false return and
			// the exceptions.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * This device's feedback with the answers, newest first. Null on failure and when there is
	 * none, so the reply list shows its empty state. Reading the list marks the replies read.
	 */
	public static ArrayList<Reply> readFeedBack() {
		try {
			JSONArray arr = getData(ConsMgr.HOST + ConsMgr.FEEDBACK_LIST
					+ URLEncoder.encode(getDeviceId(), "UTF-8"));
			ArrayList<Reply> list = new ArrayList<Reply>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Reply reply = new Reply();
				reply.contact = obj.getString("contact");
				reply.content = obj.getString("content");
				reply.time = obj.getString("time");
				// All four fields are required; a row lacking any of them, reply included, makes
				// the whole list null.
				reply.reply = obj.getString("reply");
				list.add(reply);
			}
			return list.size() > 0 ? list : null;
		} catch (Exception e) {
			LogWriter.write("readFeedBack: " + e);
			return null;
		}
	}

	/**
	 * True when this device has an unread reply; false otherwise and on failure.
	 */
	public static boolean checkReply() {
		try {
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(ConsMgr.HOST + ConsMgr.FEEDBACK_CHECK
					+ URLEncoder.encode(getDeviceId(), "UTF-8")));
			// unread must be a boolean or the text "true"/"false"; anything else throws, and false
			// is returned.
			return obj.getBoolean("unread");
		} catch (Exception e) {
			LogWriter.write("checkReply: " + e);
			return false;
		}
	}

	/**
	 * One page of the app centre. When the list cannot be read, the AppData's apps are null
	 * (the list screen then says there are no recommendations).
	 */
	public static AppData getMoreAppList(String url) {
		// Created before the try, so a failure still returns this object, with apps and
		// appStoreDownUrl both left null.
		AppData appData = new AppData();
		try {
			JSONObject obj = new JSONObject(HttpMgr.httpByGet1(url));
			JSONArray arr = obj.getJSONArray("apps");
			ArrayList<App> apps = new ArrayList<App>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				App app = new App();
				// Every listed field must be present, so one incomplete app item drops the whole
				// page, not just that app; state is left at 0.
				app.setRemark_id(item.getInt("id"));
				app.setAppName(item.getString("name"));
				app.setPackageName(item.getString("packageName"));
				app.setVersionCode(item.getInt("versionCode"));
				app.setUrl(item.getString("url"));
				app.setIcon1(item.getString("icon"));
				app.setSummary(item.getString("summary"));
				app.setToalDownload(item.getString("downloads"));
				app.setPackageSize(item.getString("size"));
				app.setPayModeCode(item.getString("payMode"));
				apps.add(app);
			}
			// Both setters run only after every app has been parsed, so a page is never half
			// filled.
			appData.setAppStoreDownUrl(obj.optString("appStoreDownUrl", ""));
			appData.setApps(apps);
		} catch (Exception e) {
			LogWriter.write("getMoreAppList: " + e);
		}
		return appData;
	}

	/**
	 * The "data" array of an answer.
	 */
	private static JSONArray getData(String url) throws Exception {
		// Every list answer must wrap its array as {"data":[...]}; a missing or non-array data
		// throws to the caller's catch.
		return new JSONObject(HttpMgr.httpByGet1(url)).getJSONArray("data");
	}

	/**
	 * Fetches a file; on failure the file is left as it was.
	 */
	private static void saveFile(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 answer returns without touching the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// Writing to a .tmp file and renaming it at the end means an interrupted transfer
			// never overwrites the previous image under the file's name.
			File temp = new File(file.getPath() + ".tmp");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(temp);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			temp.renameTo(file);
		} catch (Exception e) {
			LogWriter.write("下载广告图片失败：" + url + " " + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * This device's id: made once and kept in the prefs.
	 */
	private static synchronized String getDeviceId() {
		// synchronized makes the read, create and store steps one unit across threads, so two
		// first calls cannot store two different ids.
		SharedPreferences sp = ConverterMgr.app.getSharedPreferences("xync_device", Context.MODE_PRIVATE);
		String id = sp.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before it is sent to the server.
			sp.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
