/*
 * Tests how the drawer's place line gets its name. An online GPS fix is named from a geocoding
 * reply, a reply without a district falls back to province and country, and a start with GPS
 * disabled uses the saved LokasiSaya place. On exit the activity writes the named place to
 * DaftarLokasi and LokasiSaya. StandInServices runs around every test through @Before and @After,
 * and each test assigns a before calling placeAfterFix.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import mellevio.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServices;

@RunWith(RobolectricTestRunner.class)
public class PlaceNameTest {
	private StandInServices services;
	/**
	 * Assigned by each test; placeAfterFix reads the place view from it.
	 */
	private MainActivity a;

	@Before
	public void startServices() throws Exception {
		services = StandInServices.start();
	}

	@After
	public void stopServices() {
		services.stop();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix at the point, then the drawer's place once it is named. */
	private String placeAfterFix(double lat, double lng) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(l);
		TextView place = (TextView) a.findViewById(R.id.drawerCurrLoc);
		// Waits until the text leaves the "Getting location.." placeholder, so this string must
		// match exactly what the activity shows while it waits.
		TestSupport.idleUntil(() -> !"Getting location..".equals(place.getText().toString()));
		return place.getText().toString();
	}

	@Test
	public void freshFixOnlineIsNamedByTheGeocodingService() throws Exception {
		a = TestSupport.startMain();
		assertEquals("Menteng, DKI Jakarta", placeAfterFix(-6.1862, 106.8341));
	}

	@Test
	public void replyWithoutADistrictGivesProvinceAndCountry() throws Exception {
		a = TestSupport.startMain();
		assertEquals("DKI Jakarta, Indonesia", placeAfterFix(-5.6, 106.55));
	}

	// With location services off the saved LokasiSaya place, which lies on a DaftarLokasi row, takes
	// that row's name (an offline fix is named the same way: DrawerTest)
	@Test
	public void savedPlaceIsNamedByTheNearestDaftarLokasiRow() throws Exception {
		// GPS is disabled before start-up, so no fix arrives and the place can come only from the
		// saved row.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a = TestSupport.startMain();
		assertEquals("Jakarta Pusat, DKI Jakarta",
				((TextView) a.findViewById(R.id.drawerCurrLoc)).getText().toString());
	}

	@Test
	public void placeIsSavedOnExit() throws Exception {
		a = TestSupport.startMain();
		// After naming, the activity is paused, stopped and destroyed through the controller
		// Robolectric keeps in its shadow, so the exit path runs before the database is read.
		assertEquals("Coblong, Jawa Barat", placeAfterFix(-6.9000, 107.6090));
		((ActivityController<?>) ReflectionHelpers.getField(shadowOf(a), "controller")).pause().stop().destroy();

		SQLiteDatabase db = new DatabaseHelper(a).getReadableDatabase();
		// The named place must have been added to DaftarLokasi with the fix's coordinates.
		Cursor named = db.rawQuery("SELECT latitude, longitude FROM DaftarLokasi WHERE lokasi = ?",
				new String[] { "Coblong, Jawa Barat" });
		assertTrue(named.moveToFirst());
		assertEquals(-6.9000, named.getDouble(0), 1e-9);
		assertEquals(107.6090, named.getDouble(1), 1e-9);
		Cursor last = db.rawQuery("SELECT lokasi, latitude FROM LokasiSaya", null);
		// The last row the query returns must hold the place just saved.
		assertTrue(last.moveToLast());
		assertEquals("Coblong, Jawa Barat", last.getString(0));
		assertEquals(-6.9000, last.getDouble(1), 1e-9);
		named.close();
		last.close();
		db.close();
	}
}
