/*
 * Helpers for the app's Robolectric tests. startMain clears LocationReporter's static INSTANCE and
 * cancels its Timer t, then builds MainActivity. open selects a drawer entry. idle and idleUntil
 * run the main looper so that work posted to it actually runs. Use idleUntil wherever the awaited
 * result arrives from a background thread.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Shared steps of the app's tests. */
final class TestSupport {
	private TestSupport() {}

	/** Starts the main screen as the launcher's next step does, with a fresh LocationReporter. */
	static MainActivity startMain() throws Exception {
		// LocationReporter is a process-wide singleton; each test is a new process start.
		Field f = LocationReporter.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		LocationReporter old = (LocationReporter) f.get(null);
		if (old != null) {
			Field t = LocationReporter.class.getDeclaredField("t");
			t.setAccessible(true);
			// The old Timer is cancelled so that its scheduled tasks do not keep running into the
			// next test.
			if (t.get(old) != null) ((Timer) t.get(old)).cancel();
			f.set(null, null);
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	/** Opens a drawer entry as a tap on its row does. */
	static void open(MainActivity a, int position) {
		a.setActiveMenu(position);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post to it). */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// There is a ten-second limit. Each round runs the looper and then sleeps 20 ms, giving
		// background threads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}
}
