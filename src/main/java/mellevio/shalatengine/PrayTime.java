/*
 * Passes the current date and the zone from Variabel to PerhitunganShalat for the given
 * coordinates.
 */
package mellevio.shalatengine;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Today's prayer times in the device's time zone.
 */
public class PrayTime {

	// Subuh, Dzuhur, Ashar, Maghrib, Isya, in that order
	public ArrayList<FormatWaktu> getFivePrayerTime(double latitude, double longitude)
	{
		// Calendar.getInstance uses the default time zone, so which date counts as today follows
		// the device setting.
		return new PerhitunganShalat(latitude, longitude, Calendar.getInstance(), Variabel.getZonaWaktu())
				.getWaktuShalat();
	}
}
