/*
 * Tests the nearest-mosque screen, opened as menu 5. With a place set on the activity's location
 * reporter, the screen fills the name, address and distance panel, and the centre button moves the
 * map back to the place; without a network it shows an alert instead. StandInServices is started
 * before the activity and stopped in finally, so it also stops when an assertion fails.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServices;

@RunWith(RobolectricTestRunner.class)
public class MasjidTerdekatTest {

	// In Bandung the panel shows Masjid Salman ITB, 0.7 km away (Masjid Raya Bandung is 2.4 km);
	// the centre button brings the map back to the place
	@Test
	public void showsNearestMosqueOfThePlace() throws Exception {
		StandInServices services = StandInServices.start();
		try {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			Location place = new Location(LocationManager.NETWORK_PROVIDER);
			place.setLatitude(-6.9000);
			place.setLongitude(107.6090);
			// The place is set directly on the activity's location reporter, so no simulated fix
			// is needed.
			a.getLocationReporter().setCurrentLocation(place, true);
			a.setActiveMenu(5);
			shadowOf(Looper.getMainLooper()).idle();
			TextView jarak = (TextView) a.findViewById(R.id.jarakMasjid);
			// The lookup completes off the main thread, so the loop alternates idling the looper
			// and sleeping 50 ms, at most 200 times (about ten seconds), until a distance appears;
			// if none appears, the assertions below fail on the empty text.
			for (int i = 0; i < 200 && jarak.getText().length() == 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals("Masjid Salman ITB", ((TextView) a.findViewById(R.id.namaMasjid)).getText().toString());
			assertEquals("Jl. Ganesha No.7, Coblong, Bandung", ((TextView) a.findViewById(R.id.alamatMasjid)).getText().toString());
			assertEquals("0.7 km", jarak.getText().toString());

			GoogleMap map = ((MapView) a.findViewById(R.id.map)).getMap();
			// The camera is first moved away to (0, 0) and zoom 3, so the checks below can pass
			// only if the button moves it back.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
			a.findViewById(R.id.centerToLocationBtn).performClick();
			assertEquals(-6.9000, map.getCameraPosition().target.latitude, 1e-9);
			assertEquals(107.6090, map.getCameraPosition().target.longitude, 1e-9);
		} finally {
			services.stop();
		}
	}

	@Test
	public void offlineShowsAlert() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The active network is removed after setup but before the screen opens, so the screen
		// sees no connection when it starts its search.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.setActiveMenu(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Aktifkan koneksi internet Anda untuk mencari masjid terdekat.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
