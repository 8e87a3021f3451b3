/*
 * Computes the five prayer times with one routine, waktuMatahari, asked for different sun
 * altitudes and sides of noon. The constructor fixes the Julian day of the date. Each time starts
 * from a rough guess, takes the sun's declination and equation of time from posisiMatahari at that
 * moment, and solves the hour angle for the wanted altitude. Results are decimal local hours,
 * which FormatWaktu rounds to minutes.
 */
package mellevio.shalatengine;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The five prayer times of one date at one place, in the local clock of the given zone (hours
 * east of UTC). Subuh and Isya are when the sun is 20 and 18 degrees below the horizon, Maghrib
 * is sunset (sun's centre 0.833 degrees below), Ashar is when a shadow is its object's length
 * plus the noon shadow.
 */
public class PerhitunganShalat {

	private double lintang, bujur, zona;
	private double jd; // Julian day at 0h UT of the date

	public PerhitunganShalat(double lintang, double bujur, Calendar tanggal, double zona)
	{
		this.lintang = lintang;
		this.bujur = bujur;
		this.zona = zona;
		int y = tanggal.get(Calendar.YEAR);
		int m = tanggal.get(Calendar.MONTH) + 1;
		if (m <= 2) {
			y--;
			m += 12;
		}
		// Gregorian correction, with January and February counted as months 13 and 14 of the year
		// before. Example, 1 January 2000: y becomes 1999, m 13 and b -13, and 2452653 + 428 + 1 -
		// 13 - 1524.5 gives 2451544.5.
		int b = 2 - y / 100 + y / 400;
		jd = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1))
				+ tanggal.get(Calendar.DAY_OF_MONTH) + b - 1524.5;
	}

	// Subuh, Dzuhur, Ashar, Maghrib, Isya
	public ArrayList<FormatWaktu> getWaktuShalat()
	{
		ArrayList<FormatWaktu> waktu = new ArrayList<FormatWaktu>();
		// Arguments are altitude, shadow factor and side of noon; Dzuhur's side 0 cancels the hour
		// angle, so its altitude has no effect.
		waktu.add(new FormatWaktu(waktuMatahari(-20, 0, -1)));
		waktu.add(new FormatWaktu(waktuMatahari(0, 0, 0)));
		waktu.add(new FormatWaktu(waktuMatahari(0, 1, 1)));
		waktu.add(new FormatWaktu(waktuMatahari(-0.833, 0, 1)));
		waktu.add(new FormatWaktu(waktuMatahari(-18, 0, 1)));
		return waktu;
	}

	// Local time (hours) when the sun is at altitude tinggi (degrees) before noon (arah -1), at
	// noon (0) or after it (1). A shadow factor bayangan > 0 replaces tinggi by Ashar's altitude.
	// Where the sun never gets that low the time falls at solar midnight.
	private double waktuMatahari(double tinggi, double bayangan, int arah)
	{
		// First guesses: 06:00 before noon, 12:00 at noon and 18:00 after.
		double t = 12 + 6 * arah;
		for (int i = 0; i < 2; i++) { // second pass takes the sun at the first estimate
			// Local hours minus the zone give UT, and dividing by 24 turns that into a fraction of
			// a Julian day.
			double[] matahari = posisiMatahari(jd + (t - zona) / 24);
			double dek = Math.toRadians(matahari[0]);
			double lin = Math.toRadians(lintang);
			if (bayangan > 0)
				tinggi = Math.toDegrees(Math.atan(1 / (bayangan + Math.tan(Math.abs(lin - dek)))));
			double cosSudut = (Math.sin(Math.toRadians(tinggi)) - Math.sin(lin) * Math.sin(dek))
					/ (Math.cos(lin) * Math.cos(dek));
			// Clamping keeps acos defined; above 1 the sun never gets that high, the hour angle is
			// 0 and the time falls at noon.
			double sudutJam = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosSudut))));
			// Local solar noon is 12 plus the zone, minus the longitude in hours (15 degrees per
			// hour) and the equation of time; the hour angle in hours is then added on the chosen
			// side. For zone 7 at longitude 106.8341 this is 12 + 7 - 7.1223 = 11.8777 before the
			// equation of time.
			t = 12 + zona - bujur / 15 - matahari[1] + arah * sudutJam / 15;
		}
		return t;
	}

	// sun's declination (degrees) and equation of time (hours) at Julian day jd
	private static double[] posisiMatahari(double jd)
	{
		// Days since the J2000.0 epoch; the mean anomaly g, mean longitude q, ecliptic longitude l
		// and obliquity e all follow from it.
		double d = jd - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * d);
		double q = 280.459 + 0.98564736 * d;
		double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double e = Math.toRadians(23.439 - 0.00000036 * d);
		double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
		double dek = Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l)));
		// IEEEremainder folds the difference into -12..12 hours, so a right ascension that has
		// wrapped past 24 h does not give a day-sized error.
		return new double[] { dek, Math.IEEEremainder(q / 15 - ra, 24) };
	}
}
