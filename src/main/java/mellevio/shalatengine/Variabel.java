/*
 * A class that cannot be instantiated, holding one shared static float and a helper that gives the
 * local time zone offset.
 */
package mellevio.shalatengine;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Variabel {

	private Variabel (){}
	
	public static float arahKiblat=0f;
	
	public static double getZonaWaktu()
	{
		Calendar mCalendar = new GregorianCalendar();
		TimeZone mTimeZone = mCalendar.getTimeZone();
		int mGMTOffset = mTimeZone.getOffset(mCalendar.getTimeInMillis());
		// The offset is taken at the current instant, so daylight saving counts; for example,
		// 25,200,000 ms gives 7.0 hours.
		double pTZ = mGMTOffset/3600000.0;
		return (pTZ);
	}
	
	
}
