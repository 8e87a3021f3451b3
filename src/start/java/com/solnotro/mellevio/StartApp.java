/*
 * Runs the app start end to end and prints the main screen instead of asserting. The splash is
 * built from the launcher intent, and the main looper is idled until the splash starts another
 * activity; that intent builds MainActivity. A simulated GPS fix is then fed to the location
 * service. The test waits until the drawer location no longer reads as pending and the prayer card
 * has left its loading state, then prints the drawer, the checklist and the prayer rows.
 */
package com.solnotro.mellevio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServices;

/**
 * Starts the app as a user does, with Robolectric as its device: the launcher opens the splash,
 * the splash passes into the main screen, the device gets a location fix, and what the main
 * screen shows is printed. The web services are the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServices services = StandInServices.start();
		// Set before any activity is built, so everything that reads the default zone, such as the
		// date PrayTime passes on, sees it.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta")); // a device in Indonesia
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.solnotro.mellevio");
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
			// Reports which service the splash started, by its short class name.
			System.out.println("Splash shown; started " + shadowOf(splash).getNextStartedService().getComponent().getShortClassName());
			// Each pass lets the splash's posted and delayed work run; the loop ends once it has
			// started the next activity.
			while (shadowOf(splash).peekNextStartedActivity() == null) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(splash).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(-6.1862);
			fix.setLongitude(106.8341);
			shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			TextView place = (TextView) main.findViewById(R.id.drawerCurrLoc);
			TextView loading = (TextView) main.findViewById(R.id.card_jadwalshalat_loading);
			// At most 100 rounds of 100 ms of looper time; it stops early once the place text no
			// longer starts with "Getting" and the loading view is gone.
			for (int i = 0; i < 100 && (place.getText().toString().startsWith("Getting") || loading.isShown()); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			// Printed even when the wait ran out, so a stuck screen still shows up in the output.
			print(main);
		} finally {
			services.stop();
		}
	}

	private static void print(MainActivity main) {
		System.out.println("== " + main.getString(R.string.app_name) + " ==");
		System.out.println("Drawer: " + text(main, R.id.drawerCurrDate) + " | " + text(main, R.id.drawerCurrLoc));
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		for (int i = 0; i < list.getCount(); i++) {
			Item item = (Item) list.getItemAtPosition(i);
			// "> " marks the entry whose isActive is set.
			System.out.println("  " + (item.isActive ? "> " : "  ") + item.mTitle);
		}
		System.out.println("Home, EVALUASI IBADAH HARI INI:");
		ListView done = (ListView) main.findViewById(R.id.card_evalibadah_checkedibadah_listview);
		for (int i = 0; i < done.getCount(); i++)
			System.out.println("  [x] " + done.getItemAtPosition(i));
		System.out.println("  next: " + text(main, R.id.card_evalibadah_uncheckedibadah));
		System.out.println("Home, JADWAL SHALAT:");
		int[] rows = { R.id.card_jadwalshalat_subuh, R.id.card_jadwalshalat_zuhur, R.id.card_jadwalshalat_ashar,
				R.id.card_jadwalshalat_maghrib, R.id.card_jadwalshalat_isya };
		for (int id : rows) {
			ViewGroup row = (ViewGroup) main.findViewById(id);
			// Each prayer row holds the name, the alarm button and the time as its first three
			// children, in that order.
			TextView time = (TextView) row.getChildAt(2);
			// The icon is named by its drawable resource entry, with the btn_alarm_ prefix cut
			// off.
			int icon = shadowOf(((ImageButton) row.getChildAt(1)).getDrawable()).getCreatedFromResId();
			// A bold time marks the next prayer.
			System.out.println("  " + ((TextView) row.getChildAt(0)).getText() + " " + time.getText()
					+ " alarm " + main.getResources().getResourceEntryName(icon).replace("btn_alarm_", "")
					+ (time.getTypeface() != null && time.getTypeface().getStyle() == Typeface.BOLD ? "  <- next" : ""));
		}
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
