/*
 * Drives the static OnlineTimer through start, pause, resume and stop on Robolectric's fake clock,
 * recording each reported value in ticks, and checks LoginGuard's refusal rules. tearDown stops
 * the timer, because it is static and would otherwise keep firing into the next test.
 */
package com.valrovan.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimerTest {
	private final List<Long> ticks = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		OnlineTimer.stop();
	}

	private void pass(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void reportsOnlineSecondsEveryAliveAndSkipsPausedTime() {
		// With alive 60, the first tick arrives exactly at 60 s and reports 60.
		OnlineTimer.start(activity, 60, ticks::add);
		pass(59);
		assertTrue(ticks.isEmpty());
		pass(1);
		assertEquals(Arrays.asList(60L), ticks);

		// 30 秒在线后离开前台：暂停期间不计时，也不回调
		pass(30);
		OnlineTimer.pause();
		OnlineTimer.pause();
		pass(600);
		assertEquals(1, ticks.size());

		// 回到前台后再在线 30 秒凑满一个周期
		OnlineTimer.resume();
		OnlineTimer.resume();
		pass(29);
		assertEquals(1, ticks.size());
		pass(1);
		assertEquals(Arrays.asList(60L, 60L), ticks);
		pass(60);
		assertEquals(Arrays.asList(60L, 60L, 60L), ticks);
	}

	@Test
	public void stopEndsReportsAndResumeDoesNotRestart() {
		// 25 s at alive 10 gives ticks at 10 and 20. After stop, resume does not restart the
		// timer.
		OnlineTimer.start(activity, 10, ticks::add);
		pass(25);
		OnlineTimer.stop();
		OnlineTimer.resume();
		pass(100);
		assertEquals(Arrays.asList(10L, 10L), ticks);
	}

	@Test
	public void restartDropsThePreviousTimer() {
		List<Long> first = new ArrayList<>();
		// Starting again 5 s in replaces the first timer, which never ticks; the new one ticks
		// once, at 20 s.
		OnlineTimer.start(activity, 10, first::add);
		pass(5);
		OnlineTimer.start(activity, 20, ticks::add);
		pass(20);
		assertTrue(first.isEmpty());
		assertEquals(Arrays.asList(20L), ticks);
	}

	@Test
	public void aliveZeroMeansNoReports() {
		// An alive of 0 produces no reports, even across pause, resume and an hour of clock.
		OnlineTimer.start(activity, 0, ticks::add);
		OnlineTimer.pause();
		OnlineTimer.resume();
		pass(3600);
		assertTrue(ticks.isEmpty());
	}

	@Test
	public void loginGuardBlocksARepeatedLoginAndAFinishedActivity() {
		// The same activity is refused right after its own login, while another activity is
		// allowed. That one is refused again 1 s later and allowed at 2 s. A finished activity is
		// refused even 12 s on.
		LoginGuard guard = LoginGuard.getInstance();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(guard.canLogin(activity));
		assertFalse(guard.canLogin(activity));
		assertTrue(guard.canLogin(other));
		pass(1);
		assertFalse(guard.canLogin(other));
		pass(1);
		assertTrue(guard.canLogin(other));
		pass(10);
		activity.finish();
		assertFalse(guard.canLogin(activity));
	}
}
