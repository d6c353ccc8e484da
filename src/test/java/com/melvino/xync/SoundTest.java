/*
 * Starts the Sound service the way MainMenu does and checks what it broadcasts and plays. It must
 * send a CMD 10 per new draw, a CMD 80 when the adverts change, and a close reminder through a
 * SoundPool and a Vibrator. Those two are read from Sound's static fields by reflection. Timer
 * tasks are also run by hand to act as later ticks. The reminder is steered through the shared
 * preferences named Setting.SP_NAME.
 */
package com.melvino.xync;

import static com.melvino.xync.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.Application;
import android.content.*;
import android.media.SoundPool;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.melvino.xync.activity.MainMenu;
import com.melvino.xync.activity.Setting;
import com.melvino.xync.service.Sound;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The Sound service that MainMenu starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the same preferences file the service reads, so edits here reach it. commit is used
	 * so each edit is written before the next step.
	 */
	private final SharedPreferences settings = app.getSharedPreferences(Setting.SP_NAME, 0);
	private ActivityController<MainMenu> menu;
	private ServiceController<Sound> sound;

	@After
	public void close() throws Exception {
		// menu is only set by the first test.
		if (menu != null)
			menu.destroy();
		sound.destroy(); // stops the service's timers
		AppHost.resetSettings();
	}

	/**
	 * Collects the CMD extras of every XYNC_REFRESH_TJ_OR_KJ_ACTION broadcast so far, in order,
	 * with 0 where a broadcast has no CMD extra.
	 */
	private List<Integer> commands() {
		List<Integer> out = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().equals("XYNC_REFRESH_TJ_OR_KJ_ACTION"))
				out.add(i.getIntExtra("CMD", 0));
		return out;
	}

	/**
	 * The shadow records each played resource with its loop count.
	 */
	private ShadowSoundPool pool() {
		return shadowOf((SoundPool) getStaticField(Sound.class, "pool"));
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) getStaticField(Sound.class, "vibrator"));
	}

	@Test
	public void tellsOfNewDrawsAndAdvertsAndRingsBeforeClose() throws Exception {
		menu = Robolectric.buildActivity(MainMenu.class).setup();
		Intent start = shadowOf(menu.get()).getNextStartedService();
		assertEquals(Sound.class.getName(), start.getComponent().getClassName());
		// Builds the service from the menu's own start intent and delivers startId 1.
		sound = Robolectric.buildService(Sound.class, start).create().startCommand(0, 1);
		final Sound service = sound.get();

		waitFor("CMD 10 for the latest draw", () -> commands().contains(10));
		// Keeps the first check's timer task, to prove that a second start command reuses it.
		TimerTask first = getField(service, "task");
		sound.startCommand(0, 2); // the menu opened again: no second set of checks
		Thread.sleep(1000);
		assertSame(first, getField(service, "task"));
		((TimerTask) getField(service, "task")).run(); // a minute later, the same draw
		idleMainLooper();
		// Rerunning the task for the same draw adds no second CMD 10.
		assertEquals(1, Collections.frequency(commands(), 10));

		waitFor("the advert state", () -> getField(service, "oldNums") != null);
		// Clearing this advert setting changes the adverts that the next check sees.
		AppHost.setSetting("ad.android_xync_menubottom.2", null);
		((TimerTask) getField(service, "adTask")).run(); // 15 minutes later
		waitFor("CMD 80 and the menu's reload with CMD 90", () -> commands().contains(80) && Collections.frequency(commands(), 90) == 2);
		// After the menu's reload, adData holds one bottom advert.
		assertEquals(1, MainMenu.adData.get("android_xync_menubottom").size());

		// The latest draw is 20261214004; 005 is drawn at 09:50 and betting closes close.lead = 60 s
		// earlier. The test's draws are days old, so the reminder is set to come 2 s from now.
		long close = LocalDateTime.of(2026, 12, 14, 9, 49).atZone(ZoneId.systemDefault()).toEpochSecond();
		waitFor("the close times", () -> getStaticField(Sound.class, "jsksCloseInfo") != null);
		long ring = System.currentTimeMillis() / 1000 + 2;
		// The reminder second is close minus HINT_TIME, so setting HINT_TIME to close - ring puts
		// it at ring. HINT_NUMS 3 asks for three plays.
		settings.edit().putInt(Setting.HINT_TIME, (int) (close - ring)).putInt(Setting.HINT_NUMS, 3).commit();
		waitFor("the reminder", () -> pool().wasResourcePlayed(R.raw.du));
		long late = System.currentTimeMillis() / 1000 - ring;
		assertTrue("late " + late, late == 0 || late == 1); // in that second or just after
		// SoundPool's loop counts repeats after the first play, so three plays is loop 2.
		assertEquals(2, pool().getResourcePlaybacks(R.raw.du).get(0).loop); // 3 times
		assertTrue(vibrator().isVibrating());
		assertEquals(1000, vibrator().getMilliseconds());

		// a late tick skips the reminder's second: it still rings, once
		pool().clearPlayed();
		((Timer) getField(service, "closeTimer")).cancel(); // the test gives the ticks
		TimerTask tick = getField(service, "closeTask");
		long now = System.currentTimeMillis() / 1000;
		// Backs the service's seconds counter up by 3 s, so the next tick is late.
		setField(service, "current", now - 3);
		// The reminder second becomes close - (close - now + 1) = now - 1, which the late tick
		// jumps past. Two ticks must still give exactly one playback.
		settings.edit().putInt(Setting.HINT_TIME, (int) (close - now + 1)).commit();
		tick.run();
		tick.run();
		idleMainLooper();
		assertEquals(1, pool().getResourcePlaybacks(R.raw.du).size());
	}

	@Test
	public void reminderFollowsSettingsAndCalls() throws Exception {
		// Only create is run, and playCloseSound is called directly.
		sound = Robolectric.buildService(Sound.class).create();
		Sound service = sound.get();
		service.playCloseSound(); // nothing set: sound 6 times and vibration
		// With no preferences set, the reminder plays six times (loop 5) and vibrates.
		assertEquals(5, pool().getResourcePlaybacks(R.raw.du).get(0).loop);
		assertReminder(true, true);

		settings.edit().putBoolean(Setting.NEED_SOUND, false).commit();
		service.playCloseSound();
		assertReminder(false, true);
		// HINT_NUMS 0 with vibration off leaves nothing to play or vibrate.
		settings.edit().putBoolean(Setting.NEED_SOUND, true).putBoolean(Setting.NEED_VIBRATOR, false).putInt(Setting.HINT_NUMS, 0)
				.commit();
		service.playCloseSound();
		assertReminder(false, false);

		settings.edit().putBoolean(Setting.NEED_VIBRATOR, true).putInt(Setting.HINT_NUMS, 1).commit();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// While the phone is ringing, the reminder neither plays nor vibrates.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		service.playCloseSound();
		assertReminder(false, false);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		service.playCloseSound();
		// HINT_NUMS 1 gives a single play, loop 0.
		assertEquals(0, pool().getResourcePlaybacks(R.raw.du).get(0).loop);
		assertReminder(true, true);
	}

	/**
	 * Checks one reminder, then clears the played list and stops the vibrator, so the next check
	 * starts from nothing.
	 */
	private void assertReminder(boolean played, boolean vibrated) {
		assertEquals(played, pool().wasResourcePlayed(R.raw.du));
		assertEquals(vibrated, vibrator().isVibrating());
		pool().clearPlayed();
		((Vibrator) getStaticField(Sound.class, "vibrator")).cancel();
	}
}
