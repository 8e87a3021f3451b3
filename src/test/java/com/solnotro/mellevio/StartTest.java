/*
 * Robolectric tests of how the app starts. The first test launches the package's launcher intent
 * into SplashActivity and checks two things: AlarmSetterService is started during setup, and once
 * the main looper has run the splash's later work, the splash finishes and opens MainActivity. The
 * second test checks that SplashActivity's ms field holds still while the activity is paused, and
 * the third checks that a boot broadcast starts AlarmSetterService. All three rely on TestSupport
 * to run the main looper, since nothing queued on it runs until it is idled.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashStartsServiceThenOpensMain() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solnotro.mellevio");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The service is checked right after setup(), before any idling, so it must already have
		// been started by then.
		assertEquals(AlarmSetterService.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());

		TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pausedSplashTimeStands() throws Exception {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		c.pause();
		// The field is read by reflection. The test requires that the 500 ms sleep while paused
		// leaves ms unchanged, and that resuming later still lets the splash finish.
		Field ms = SplashActivity.class.getDeclaredField("ms");
		ms.setAccessible(true);
		long shown = ms.getLong(c.get());
		Thread.sleep(500);
		assertEquals(shown, ms.getLong(c.get()));
		c.resume();
		TestSupport.idleUntil(() -> c.get().isFinishing());
	}

	@Test
	public void bootStartsAlarmService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast's receiver only runs when the main looper is idled, so the check must come
		// after this call.
		TestSupport.idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started != null
				&& started.getComponent().getClassName().equals(AlarmSetterService.class.getName()));
	}
}
