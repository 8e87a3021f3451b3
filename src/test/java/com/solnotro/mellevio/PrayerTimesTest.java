/*
 * Tests prayer times from start to finish. The home card and the schedule screen show the times
 * for a place, bold the next prayer and show each prayer's alarm-type icon; AlarmSetterService
 * sets RTC_WAKEUP alarms for prayers that are not silent, and AlarmReceiver notifies by type and
 * restarts the service. tempat sets the default time zone so the local clock reads a chosen hour
 * and fills waktu with the expected times; the zone is restored after every test. Types are stored
 * per prayer under the upper-cased name, and 0, 1 and 2 match the sound, vibrate and silent icons.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import mellevio.database.DatabaseHelper;
import mellevio.shalatengine.AlarmReceiver;
import mellevio.shalatengine.FormatWaktu;
import mellevio.shalatengine.PerhitunganShalat;
import mellevio.shalatengine.PrayTime;
import mellevio.shalatengine.PreferenceConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {
	/**
	 * This order is the index used everywhere: it matches waktu, the card rows and the schedule
	 * rows.
	 */
	private static final List<String> NAMA = Arrays.asList("Subuh", "Dzuhur", "Ashar", "Maghrib", "Isya");
	/**
	 * Icons expected for types 0 and 1, then for the default silent type of Ashar, Maghrib and
	 * Isya.
	 */
	private static final int[] IKON = { R.drawable.btn_alarm_sound, R.drawable.btn_alarm_vibrate,
			R.drawable.btn_alarm_silent, R.drawable.btn_alarm_silent, R.drawable.btn_alarm_silent };
	private final TimeZone zonaAsli = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Expected times for the place last chosen, filled by tempat or by the half-hour test.
	 */
	private List<FormatWaktu> waktu;

	@After
	public void pulihkanZona() {
		TimeZone.setDefault(zonaAsli);
	}

	// zone whose clock reads jamLokal:xx now; place on the equator at its meridian (Subuh ~04:40,
	// Dzuhur ~12:00, Ashar ~15:00, Maghrib ~18:05, Isya ~19:15)
	private Location tempat(int jamLokal) {
		// For example, if UTC now reads 06:xx and jamLokal is 13, z = (13 - 6 + 36) % 24 - 12 = 7,
		// a +07:00 zone; the +36 keeps the sum positive, and the -12 puts z in -12..11.
		int z = (jamLokal - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
		TimeZone.setDefault(new SimpleTimeZone(z * 3600000, "T"));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(15 * z);
		// The expected times use the same coordinates as the fix, so they match whatever the app
		// computes for it.
		waktu = new PrayTime().getFivePrayerTime(0, 15 * z);
		return l;
	}

	private String jam(int i) {
		// Formats expected prayer i as zero-padded HH:mm, the form the screens show.
		return String.format("%02d:%02d", waktu.get(i).getJam(), waktu.get(i).getMenit());
	}

	private static boolean tebal(TextView t) {
		// A text with no typeface set counts as not bold.
		return t.getTypeface() != null && t.getTypeface().getStyle() == Typeface.BOLD;
	}

	private static int ikon(View v) {
		// Reads which drawable resource the button's image was created from, to compare against
		// IKON.
		return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
	}

	// Home is built for the stored place, then a GPS fix comes in while offline
	private MainActivity mulaiLaluPindah(int jamLokal) throws Exception {
		Location l = tempat(jamLokal);
		MainActivity a = TestSupport.startMain();
		// Waits for the prayer card's loading view to be gone, so the first schedule, for the
		// stored place, is drawn before the fix arrives.
		TestSupport.idleUntil(() -> a.findViewById(R.id.card_jadwalshalat_loading).getVisibility() == View.GONE);
		// The network is removed before the fix is delivered, so the fix is handled offline.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		TestSupport.idle();
		return a;
	}

	private void sql(String s, Object... nilai) throws Exception {
		// Each call opens a new helper, runs createDatabase, executes one statement with bound
		// values and closes the helper.
		DatabaseHelper h = new DatabaseHelper(app);
		h.createDatabase();
		h.getWritableDatabase().execSQL(s, nilai);
		h.close();
	}

	private void setTipe(int... tipe) {
		// Writes types only for the first tipe.length prayers; the others keep whatever is already
		// stored.
		for (int i = 0; i < tipe.length; i++)
			PreferenceConnector.writeInteger(app, NAMA.get(i).toUpperCase(), tipe[i]);
	}

	private static String nama(ScheduledAlarm sa) {
		// The prayer name is read back from the waktu_shalat extra of the intent saved in the
		// alarm's PendingIntent.
		return shadowOf(sa.operation).getSavedIntent().getStringExtra("waktu_shalat");
	}

	private String dimulai() {
		// Pops the next service start recorded on the application; callers clear the record first,
		// so the result is the start caused by the step under test.
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	// at 13:xx Ashar is next; Sedekah (8) is ticked today
	@Test
	public void homeCardsFollowTicksTypesAndNewPlace() throws Exception {
		setTipe(0, 1);
		sql("INSERT INTO RecordIbadah VALUES (?, 8)", new SimpleDateFormat("dd-MMMM-yyyy").format(new Date()));
		MainActivity a = mulaiLaluPindah(13);
		// The card's prayer rows are the parent's children from index 2 on; in each row, child 1
		// is the type button and child 2 the time text.
		ViewGroup kartu = (ViewGroup) a.findViewById(R.id.card_jadwalshalat_subuh).getParent();
		// Waits until all five times match the new place's times, which shows the card was rebuilt
		// after the fix.
		TestSupport.idleUntil(() -> {
			boolean sama = true;
			for (int i = 0; i < 5; i++)
				sama &= ((TextView) ((ViewGroup) kartu.getChildAt(2 + i)).getChildAt(2)).getText().toString().equals(jam(i));
			return sama;
		});
		for (int i = 0; i < 5; i++) {
			ViewGroup baris = (ViewGroup) kartu.getChildAt(2 + i);
			// At 13:xx only Ashar, index 2, is bold.
			assertEquals(NAMA.get(i), i == 2, tebal((TextView) baris.getChildAt(2)));
			assertEquals(IKON[i], ikon(baris.getChildAt(1)));
		}
		ListView ibadah = (ListView) a.findViewById(R.id.card_evalibadah_checkedibadah_listview);
		assertEquals(1, ibadah.getCount());
		assertEquals("Sedekah", ibadah.getItemAtPosition(0));
		assertEquals("Shalat Subuh", ((TextView) a.findViewById(R.id.card_evalibadah_uncheckedibadah)).getText().toString());
	}

	// from silent, 1/2/3 taps give sound/vibrate/silent
	@Test
	public void scheduleCyclesTypesAndSavesOnLeaving() throws Exception {
		MainActivity a = mulaiLaluPindah(13);
		TestSupport.open(a, 2);
		ListView lv = (ListView) a.findViewById(R.id.jadwal_shalat_list);
		float sp = a.getResources().getDisplayMetrics().scaledDensity;
		for (int i = 0; i < 5; i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.angka_waktu);
			assertEquals(jam(i), t.getText().toString());
			// Sizes in sp: 30 for the next prayer and 23 for the others.
			assertEquals(i == 2 ? 30 : 23, t.getTextSize() / sp, 0.01);
			assertEquals(i == 2, tebal(t));
		}
		// The nested loop clicks row 0 once, row 1 twice and row 2 three times, idling after each
		// click.
		for (int i = 0; i < 3; i++)
			for (int k = 0; k <= i; k++) {
				lv.getChildAt(i).findViewById(R.id.tipe_alarm_btn).performClick();
				TestSupport.idle();
			}
		for (int i = 0; i < 3; i++)
			assertEquals(IKON[i], ikon(lv.getChildAt(i).findViewById(R.id.tipe_alarm_btn)));
		// Started services are cleared here, so the check below sees only the start caused by
		// leaving the screen.
		shadowOf(app).clearStartedServices();

		TestSupport.open(a, 0);
		for (int i = 0; i < 5; i++)
			assertEquals(NAMA.get(i), Math.min(i, 2), PreferenceConnector.readInteger(app, NAMA.get(i).toUpperCase(), -1));
		assertEquals(AlarmSetterService.class.getName(), dimulai());
	}

	// no fix: the place whose status is 'on'; at 13:xx Subuh and Dzuhur go to tomorrow; silent
	// Isya gets none, Ashar's is cancelled once made silent
	@Test
	public void serviceSetsWakeUpAlarmsAndCancelsSilentOnes() throws Exception {
		// The 'on' row is moved to the equator at tempat(13)'s longitude, so the service, which
		// has no fix, computes the same times as waktu.
		sql("UPDATE LokasiSaya SET latitude = 0, longitude = ? WHERE status = 'on'", tempat(13).getLongitude());
		// Sound, vibrate, sound, vibrate, silent: four alarms are expected, none of them for Isya.
		setTipe(0, 1, 0, 1, 2);
		ServiceController<AlarmSetterService> s = Robolectric.buildService(AlarmSetterService.class).create();
		assertEquals(4, shadowOf(am).getScheduledAlarms().size());
		for (ScheduledAlarm sa : shadowOf(am).getScheduledAlarms()) {
			int i = NAMA.indexOf(nama(sa));
			Calendar c = Calendar.getInstance();
			// At 13:xx Subuh and Dzuhur (i < 2) have passed, so they are expected tomorrow; the
			// expected time has seconds 0, and the current milliseconds are dropped before
			// comparing.
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + (i < 2 ? 1 : 0),
					waktu.get(i).getJam(), waktu.get(i).getMenit(), 0);
			assertEquals(NAMA.get(i), c.getTimeInMillis() / 1000 * 1000, sa.triggerAtTime);
			assertEquals(AlarmManager.RTC_WAKEUP, sa.type);
		}
		PreferenceConnector.writeInteger(app, "ASHAR", 2);
		// After Ashar is made silent, a new start command must cancel its alarm, leaving three.
		s.startCommand(0, 0);
		assertEquals(3, shadowOf(am).getScheduledAlarms().size());
		for (ScheduledAlarm sa : shadowOf(am).getScheduledAlarms())
			assertNotEquals("Ashar", nama(sa));
	}

	@Test
	public void firedAlarmNotifiesByTypeAndRestartsService() {
		// Only Maghrib (vibrate) and Isya (sound) are not silent, so two alarms are set.
		setTipe(2, 2, 2, 1, 0);
		Robolectric.buildService(AlarmSetterService.class).create();
		List<ScheduledAlarm> set = shadowOf(am).getScheduledAlarms();
		assertEquals(2, set.size());
		for (ScheduledAlarm sa : set) {
			shadowOf(app).clearStartedServices();
			// Service starts are cleared before each alarm fires, so the restart can be checked
			// for each alarm separately.
			shadowOf(am).fireAlarm(sa);
			TestSupport.idle();
			List<Notification> n = shadowOf(nm).getAllNotifications();
			assertEquals(1, n.size());
			assertEquals("Waktu " + nama(sa), n.get(0).extras.getString(Notification.EXTRA_TITLE));
			boolean suara = nama(sa).equals("Isya");
			// The sound prayer gets the azan raw resource and no vibration pattern; the vibrate
			// prayer gets four 1000 ms entries and no sound.
			assertEquals(suara ? Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.azan_alit_alarm) : null, n.get(0).sound);
			assertArrayEquals(suara ? null : new long[] { 1000, 1000, 1000, 1000 }, n.get(0).vibrate);
			assertEquals(AlarmSetterService.class.getName(), dimulai());
		}
		// made silent after its alarm was set: no notification, the service still restarts (the
		// system makes a receiver for each broadcast)
		PreferenceConnector.writeInteger(app, nama(set.get(0)).toUpperCase(), 2);
		nm.cancelAll();
		shadowOf(app).clearStartedServices();
		// The receiver is called directly with the same intent the alarm carried, after that
		// prayer has been set to silent.
		new AlarmReceiver().onReceive(app, shadowOf(set.get(0).operation).getSavedIntent());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(AlarmSetterService.class.getName(), dimulai());
	}

	// a +05:30 zone keeps its half hour
	@Test
	public void scheduleFollowsAHalfHourZone() {
		// 19800000 ms is 5.5 hours, and longitude 82.5 is 5.5 times 15 degrees.
		TimeZone.setDefault(new SimpleTimeZone(19800000, "T"));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(82.5);
		// The expected times come from PerhitunganShalat with offset 5.5, and getJadwalList is
		// called on a fragment that is never attached.
		waktu = new PerhitunganShalat(0, 82.5, Calendar.getInstance(), 5.5).getWaktuShalat();
		List<Object> jadwal = new JadwalShalatFragment().getJadwalList(l);
		for (int i = 0; i < 5; i++)
			assertEquals(NAMA.get(i), jam(i), ((JadwalAdapter.JadwalItem) jadwal.get(i)).angkaWaktu);
	}

	// after Isya (22:xx) and before Subuh (01:xx) the next prayer is Subuh
	@Test
	public void subuhIsNextAroundMidnight() {
		for (int jamLokal : new int[] { 22, 1 }) {
			// At 22 and at 1 local time only Subuh's stat flag may be true.
			List<Object> jadwal = new JadwalShalatFragment().getJadwalList(tempat(jamLokal));
			for (int i = 0; i < 5; i++)
				assertEquals(jamLokal + " " + NAMA.get(i), i == 0, ((JadwalAdapter.JadwalItem) jadwal.get(i)).stat);
		}
	}
}
