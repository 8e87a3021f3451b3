/*
 * Robolectric tests of the main screen's side drawer. They cover its eight entries with the
 * selected row marked, the date and place header lines, the bar button that opens and closes it,
 * back-press handling, and the refresh control, which either listens for a GPS fix or shows a
 * location dialog. Each test starts MainActivity through TestSupport.startMain and runs the paused
 * main looper so posted work and animations finish before asserting.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/**
	 * A row counts as marked when its background is a ColorDrawable with a non-zero colour, so
	 * every row's background must be a ColorDrawable for the cast to hold.
	 */
	private static boolean marked(ListView list, int row) {
		return ((ColorDrawable) list.getChildAt(row).getBackground()).getColor() != 0;
	}

	private static void animate() {
		// Advances the paused main looper by two seconds of simulated time so the drawer's open or
		// close animation completes before its visibility is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void drawerShowsEntriesDateAndPlace() throws Exception {
		MainActivity a = TestSupport.startMain();
		ListView list = (ListView) a.findViewById(R.id.drawer_list);
		assertEquals(8, list.getCount());
		// Position 7 is the last of the eight entries.
		assertEquals("DOA - DOA", ((Item) list.getItemAtPosition(7)).mTitle);
		assertEquals("HOME", ((TextView) list.getChildAt(0)).getText().toString());
		assertTrue(marked(list, 0));
		assertFalse(marked(list, 1));
		// The expected date comes from the same helper applied to the current time, so the text
		// follows the clock rather than a fixed date.
		assertEquals(new IndonesianDateHelper(Calendar.getInstance()).getFullIndonesianDateStr(),
				((TextView) a.findViewById(R.id.drawerCurrDate)).getText().toString());

		// A fix while offline is named from the database's places.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Location bandung = new Location(LocationManager.GPS_PROVIDER);
		bandung.setLatitude(-6.92);
		bandung.setLongitude(107.61);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(bandung);
		// Idling lets the location callback and the place naming reach the header before it is
		// read.
		TestSupport.idle();
		assertEquals("Bandung, Jawa Barat", ((TextView) a.findViewById(R.id.drawerCurrLoc)).getText().toString());
	}

	@Test
	public void barButtonTogglesDrawerAndEntryOpensItsScreen() throws Exception {
		MainActivity a = TestSupport.startMain();
		// While the drawer is closed, one click opens it; the later pair of clicks opens it and
		// closes it again, which shows the button toggles rather than only opening.
		a.findViewById(R.id.ab_drawer_btn).performClick();
		animate();
		assertTrue(a.mMenuDrawer.isMenuVisible());

		ListView list = (ListView) a.findViewById(R.id.drawer_list);
		// Entry 2 must replace the content frame with JadwalShalatFragment, close the drawer and
		// move the mark from row 0 to row 2.
		shadowOf(list).performItemClick(2);
		animate();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof JadwalShalatFragment);
		assertFalse(a.mMenuDrawer.isMenuVisible());
		assertTrue(marked(list, 2));
		assertFalse(marked(list, 0));

		a.findViewById(R.id.ab_drawer_btn).performClick();
		animate();
		a.findViewById(R.id.ab_drawer_btn).performClick();
		animate();
		assertFalse(a.mMenuDrawer.isMenuVisible());
	}

	@Test
	public void backReturnsHomeThenFinishes() throws Exception {
		MainActivity a = TestSupport.startMain();
		// From entry 7 the first back press returns to HomeFragment without finishing, and only
		// the second press, made on home, finishes the activity.
		TestSupport.open(a, 7);
		a.onBackPressed();
		TestSupport.idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void refreshAsksForFixOrForLocationSettings() throws Exception {
		MainActivity a = TestSupport.startMain();
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Once a fix has arrived at start-up, no GPS listener is left registered; refresh must
		// register a new one.
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		TestSupport.idle();
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		a.findViewById(R.id.drawer_refresh_timeplace).performClick();
		assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

		// With the GPS provider disabled, refresh shows the custom location dialog with its OK
		// button instead.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a.findViewById(R.id.drawer_refresh_timeplace).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.custom_loc_dialog_okbutton));
	}
}
