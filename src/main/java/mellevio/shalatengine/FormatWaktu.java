/*
 * Stores a time as whole minutes converted to seconds, so getDetik is always 0.
 */
package mellevio.shalatengine;

/**
 * One clock time of the day, kept to the nearest minute so that the shown hh:mm and the alarm
 * (jam:menit:detik) agree.
 */
public class FormatWaktu {

	private int detik; // seconds since midnight

	// from decimal hours, wrapped into the day: 4.2730 gives 04:16:00, 24.5 gives 00:30:00
	FormatWaktu(double waktu)
	{
		int menitHari = (int) Math.round(waktu * 60);
		// Java % keeps the sign, so adding 1440 and taking the remainder again wraps negatives:
		// -0.5 hours is -30 minutes, which becomes 1410, that is 23:30:00.
		detik = ((menitHari % 1440 + 1440) % 1440) * 60;
	}

	public int getJam()
	{
		return detik / 3600;
	}

	public int getMenit()
	{
		return detik / 60 % 60;
	}

	public int getDetik()
	{
		return detik % 60;
	}
}
