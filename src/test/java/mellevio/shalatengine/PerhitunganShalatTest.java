/*
 * Compares PerhitunganShalat with reference times. cek builds it for a place, a date and a zone
 * offset, and expects getWaktuShalat to return exactly five FormatWaktu entries. It then checks
 * each entry, in minutes of the day, against an "HH:MM:SS" string, allowing a difference of up to
 * 2 minutes.
 */
package mellevio.shalatengine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * References are the pure astronomical times from NOAA's solar position algorithm with the same
 * rules (Subuh 20 deg, Isya 18 deg, Maghrib -0.833 deg, Ashar shadow factor 1). Kemenag's
 * published schedules show about 2 minutes later (ihtiyat).
 */
public class PerhitunganShalatTest {

	private static void cek(String[] harapan, double lintang, double bujur, Calendar tanggal, double zona)
	{
		ArrayList<FormatWaktu> waktu = new PerhitunganShalat(lintang, bujur, tanggal, zona).getWaktuShalat();
		assertEquals(5, waktu.size());
		for (int i = 0; i < 5; i++) {
			String[] h = harapan[i].split(":");
			// For example, "04:37:58" gives 4*60 + 37 + 58/60 ≈ 277.97 minutes. The computed time
			// is converted the same way before the two are compared.
			double menitHarapan = Integer.parseInt(h[0]) * 60 + Integer.parseInt(h[1]) + Integer.parseInt(h[2]) / 60.0;
			FormatWaktu w = waktu.get(i);
			assertEquals(harapan[i], menitHarapan, w.getJam() * 60 + w.getMenit() + w.getDetik() / 60.0, 2);
		}
	}

	// Jakarta in June: the sun is north of the place, so Ashar needs |latitude - declination|
	@Test
	public void jakartaJune()
	{
		// The strings are matched to getWaktuShalat's list by index, in the order of the day, with
		// the zone set to UTC+7.
		cek(new String[] { "04:37:58", "11:54:36", "15:16:33", "17:47:30", "19:02:30" },
				-6.2, 106.816667, new GregorianCalendar(2024, Calendar.JUNE, 21), 7);
	}
}
