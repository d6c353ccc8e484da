/*
 * Checks the Setting screen's three switches and two number fields against what it stores in
 * shared preferences, then the feedback flow: posting in UserAdvice, the HuiFuActivity reply list,
 * and NoneAdvice's button. state() condenses a Setting screen into one string, the three check
 * boxes as shown, a slash, the same three flags as stored, then the two field texts, so one
 * assertion compares screen and storage together. Feedback tests post through DataTask or the form
 * and read the server back over HTTP under this device's id from the xync_device preferences.
 * ConsMgr.HOST is restored after each test because one test points it elsewhere.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.texts;
import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvino.xync.activity.HuiFuActivity;
import com.melvino.xync.activity.NoneAdvice;
import com.melvino.xync.activity.Setting;
import com.melvino.xync.activity.UserAdvice;
import com.melvino.xync.cons.ConsMgr;
import com.melvino.xync.util.DataTask;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, feedback, the reply list and NoneAdvice, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the main menu's advert images
public class SettingsFeedbackTest {
	/**
	 * JUnit creates a new instance for each test, so this holds the value from before that test
	 * changed anything.
	 */
	private final String host = ConsMgr.HOST;

	@After
	public void restoreHost() {
		ConsMgr.HOST = host;
	}

	@Test
	public void settingsFromTheMenuAreKeptInXyncSp() throws Exception {
		// Menu position 1 is expected to open Setting.
		Setting s = Robolectric.buildActivity(Setting.class, fromMenu(1, Setting.class)).setup().get();
		// Defaults: all three on in screen and storage, 40 seconds, 1 time.
		assertEquals("111/111 40 1", state(s));
		// Sound off with vibration still on keeps the reminder on: 111 becomes 011.
		click(s, R.id.sound_box);
		field(s, R.id.close_time).setText("90");
		field(s, R.id.close_hint_nums).setText("3");
		assertEquals("011/011 90 3", state(s));
		// the keys the Sound service reads
		SharedPreferences sp = s.getSharedPreferences("xync_sp", 0);
		// The field texts are stored as ints, so "90" is read back as 90.
		assertEquals(90, sp.getInt("XYNC_HINT_TIME", 0));
		assertEquals(3, sp.getInt("XYNC_HINT_NUMS", 0));
		assertFalse(sp.getBoolean("need_sound", true));
		// A new instance shows the stored values, not the defaults.
		assertEquals("011/011 90 3", state(Robolectric.buildActivity(Setting.class).setup().get()));
	}

	@Test
	public void theReminderSwitchFollowsSoundAndVibrationAndSetsBoth() {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// From 111, sound off leaves vibration on, so the reminder stays on.
		click(s, R.id.sound_box);
		assertEquals("011/011", state(s).substring(0, 7));
		click(s, R.id.shock_box); // the last alert off clears the reminder
		assertEquals("000/000", state(s).substring(0, 7));
		click(s, R.id.sound_box); // an alert on sets it
		assertEquals("101/101", state(s).substring(0, 7));
		click(s, R.id.close_box); // the reminder off clears both
		assertEquals("000/000", state(s).substring(0, 7));
		// From 000, vibration on alone turns the reminder on: 011.
		click(s, R.id.shock_box);
		assertEquals("011/011", state(s).substring(0, 7));
		click(s, R.id.close_box);
		assertEquals("000/000", state(s).substring(0, 7));
		click(s, R.id.close_box); // and on sets both
		assertEquals("111/111", state(s).substring(0, 7));
		// Turns the reminder off, so the next instance must start from the stored 000.
		click(s, R.id.close_box);
		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals("000/000", state(again).substring(0, 7));
		click(again, R.id.close_box);
		assertEquals("111/111", state(again).substring(0, 7));
	}

	@Test
	public void secondsUpTo120TimesUpTo9AndAnEmptiedFieldKeepsTheLastValue() {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// The toast shown when a field is emptied; its text comes from resources.
		String empty = s.getString(R.string.no_empty_text);
		field(s, R.id.close_time).setText("120");
		// 121 exceeds the limit: the limit toast shows, and then the empty-field toast comes last,
		// because the rejected value is cleared from the field.
		field(s, R.id.close_time).setText("121");
		assertTrue(ShadowToast.showedToast("响铃时间不能超过120秒"));
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		field(s, R.id.close_hint_nums).setText("9");
		field(s, R.id.close_hint_nums).setText("10");
		assertTrue(ShadowToast.showedToast("响铃次数设置不能超过9次"));
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		// Both fields are empty on screen, hence the two spaces with nothing after them.
		assertEquals("111/111  ", state(s));
		// A new instance shows 120 and 9: an emptied field keeps the last accepted value in
		// storage.
		assertEquals("111/111 120 9", state(Robolectric.buildActivity(Setting.class).setup().get()));
	}

	@Test
	public void feedbackFromTheMenuReachesTheServerUnderThisDevice() throws Exception {
		// Menu position 2 is expected to open UserAdvice.
		UserAdvice a = Robolectric.buildActivity(UserAdvice.class, fromMenu(2, UserAdvice.class)).setup().get();
		final TextView info = (TextView) a.findViewById(R.id.tv_userAdvance);
		// Waited for because the contact text turns into a Spanned only after it is loaded.
		waitFor("the contact text", () -> info.getText() instanceof Spanned);
		Spanned text = (Spanned) info.getText();
		// The first clickable span covers exactly the number 123456789.
		ClickableSpan qq = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("123456789", text.subSequence(text.getSpanStart(qq), text.getSpanEnd(qq)).toString());
		URLSpan[] tel = text.getSpans(0, text.length(), URLSpan.class);
		// The first phone link dials ConsMgr.Tel400 and covers the same digits; the second covers
		// another number.
		assertEquals("tel:" + ConsMgr.Tel400, tel[0].getURL());
		assertEquals(ConsMgr.Tel400, text.subSequence(text.getSpanStart(tel[0]), text.getSpanEnd(tel[0])).toString());
		assertEquals("00852-12345678", text.subSequence(text.getSpanStart(tel[1]), text.getSpanEnd(tel[1])).toString());

		field(a, R.id.name_edit).setText("qq 10001");
		field(a, R.id.content_edit).setText("能否增加走势图？");
		String message = post(a);
		assertTrue(message, message.contains("提交成功"));
		// A successful post clears both fields; two empty texts join to "".
		assertEquals("", field(a, R.id.name_edit).getText().toString() + field(a, R.id.content_edit).getText());
		// Reading the list by this device's id shows that the post was stored under it, with
		// contact and content as typed.
		String list = get("http://data.xync.example/xync/feedback/list?deviceid=" + deviceId());
		assertTrue(list, list.contains("\"contact\":\"qq 10001\",\"content\":\"能否增加走势图？\""));
	}

	@Test
	public void emptyFieldsAreRefusedAndAFailedPostKeepsTheFields() throws Exception {
		UserAdvice a = Robolectric.buildActivity(UserAdvice.class).setup().get();
		View button = a.findViewById(R.id.post_bt);
		button.performClick();
		// The contact field is checked first; only once it is filled is missing content reported.
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
		field(a, R.id.name_edit).setText("qq 10001");
		button.performClick();
		assertEquals("请输入您想反馈的内容", ShadowToast.getTextOfLatestToast());
		// A refused post never disables the button.
		assertTrue(button.isEnabled());
		field(a, R.id.content_edit).setText("开奖很快");
		// Points the post at a path where the request fails.
		ConsMgr.HOST = "http://data.xync.example/nothing"; // the stand-in answers 404 there
		String message = post(a);
		assertTrue(message, message.contains("提交失败,请重新提交"));
		// A failed post leaves both fields as typed.
		assertEquals("qq 10001开奖很快", field(a, R.id.name_edit).getText().toString() + field(a, R.id.content_edit).getText());
	}

	@Test
	public void theReplyListShowsTheStaffReplyAndMarksItRead() throws Exception {
		assertTrue(DataTask.postAdvice("qq 10001", "开奖很快"));
		assertTrue(DataTask.postAdvice("qq 10002", "能否增加走势图？"));
		get("http://staff.example/staff/reply?deviceid=" + deviceId() + "&text=" + URLEncoder.encode("下个版本加入。", "UTF-8"));
		// Two posts and one staff reply: checkReply reports true because an unread reply exists.
		assertTrue(DataTask.checkReply());

		UserAdvice a = Robolectric.buildActivity(UserAdvice.class).setup().get();
		a.findViewById(R.id.huifu).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HuiFuActivity.class.getName(), next.getComponent().getClassName());
		HuiFuActivity h = Robolectric.buildActivity(HuiFuActivity.class, next).setup().get();
		final ListView list = (ListView) h.findViewById(R.id.huifu_list);
		waitFor("the replies", () -> list.getAdapter() != null);
		// One row per post; the newer post comes first and carries the reply, while the older one
		// has an empty reply.
		assertEquals(2, list.getAdapter().getCount());
		String rows = texts(list.getAdapter().getView(0, null, list)) + texts(list.getAdapter().getView(1, null, list));
		// A time stamp yyyy-MM-dd HH:mm:ss followed by a newline.
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n";
		assertTrue(rows, rows.matches(time + "反馈内容：能否增加走势图？\n联系方式：qq 10002\n客服回复：下个版本加入。\n"
				+ time + "反馈内容：开奖很快\n联系方式：qq 10001\n客服回复：\n"));
		// Opening the list marked the reply read, so the next check finds nothing new.
		assertFalse(DataTask.checkReply());
	}

	@Test
	public void withoutFeedbackTheEmptyViewShowsAndItsButtonClosesTheList() throws Exception {
		HuiFuActivity h = Robolectric.buildActivity(HuiFuActivity.class).setup().get();
		final View empty = h.findViewById(R.id.empty);
		// With no feedback for this device the empty view shows and the list is hidden.
		waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, h.findViewById(R.id.huifu_list).getVisibility());
		empty.findViewById(R.id.btn_saytous).performClick();
		// The empty view's button finishes the activity.
		assertTrue(h.isFinishing());
	}

	@Test
	public void noneAdviceOpensTheFeedbackForm() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoneAdvice.class);
		// A non-null match shows that NoneAdvice is declared as an activity the package manager
		// can resolve.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		NoneAdvice n = Robolectric.buildActivity(NoneAdvice.class, intent).setup().get();
		n.findViewById(R.id.mainmenu_btn).performClick();
		assertEquals(UserAdvice.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps entry POSITION of the main menu's grid and gives the Intent it started, for EXPECTED. */
	private static Intent fromMenu(int position, Class<?> expected) throws Exception {
		// Fails at once when the menu entry opens another screen, before the caller builds it.
		Intent next = AppHost.fromMenu(position);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Sound, vibration, reminder as shown / as kept in xync_sp (1 on), then the two fields. */
	private static String state(Setting s) {
		// The boolean defaults are true, so a key not yet written counts as on.
		SharedPreferences sp = s.getSharedPreferences(Setting.SP_NAME, 0);
		return on(((CheckBox) s.findViewById(R.id.sound_box)).isChecked()) + on(((CheckBox) s.findViewById(R.id.shock_box)).isChecked())
				+ on(((CheckBox) s.findViewById(R.id.close_box)).isChecked()) + "/" + on(sp.getBoolean("need_sound", true))
				+ on(sp.getBoolean("NEED_VIBRATOR", true)) + on(sp.getBoolean("XYNC_NEED_CLOSE_SOUND", true)) + " "
				+ field(s, R.id.close_time).getText() + " " + field(s, R.id.close_hint_nums).getText();
	}

	private static String on(boolean b) {
		return b ? "1" : "0";
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Taps 提交 and gives the text of the dialog that tells the result. */
	private static String post(final UserAdvice a) throws Exception {
		final View button = a.findViewById(R.id.post_bt);
		// Disabled at once by the tap, and enabled again only when the post has a result.
		button.performClick();
		assertFalse(button.isEnabled());
		// Waiting for the button avoids reading the dialog before the background post finishes.
		waitFor("the post", () -> button.isEnabled());
		// Reads all texts of the newest dialog, the one reporting the result.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String deviceId() {
		// Null when no device id has been stored yet.
		return RuntimeEnvironment.getApplication().getSharedPreferences("xync_device", 0).getString("device_id", null);
	}

	private static String get(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// \A matches only at the start of input, so next() returns the whole body as a single
			// token; an empty body would throw.
			return in.useDelimiter("\\A").next();
		}
	}
}
