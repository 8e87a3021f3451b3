/*
 * Tests the qibla and prayer screens. The qibla pointer's angle is derived from the saved place
 * and a device heading sent through an orientation sensor. Picking a row in the prayer list starts
 * DoaActivity, which shows that prayer's title, reading, meaning in italics and Arabic image.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class QiblaAndDoaTest {

	// No fix: the LokasiSaya row (Jakarta Pusat) gives a qibla of 295.15 degrees; with the device
	// heading 10 the pointer is turned by 360 - 295.15 + 10
	@Test
	public void pointerTurnsToTheQiblaWithTheHeading() throws Exception {
		MainActivity a = TestSupport.startMain();
		ShadowSensorManager sensors = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is added before entry 6 opens the qibla screen.
		sensors.addSensor(orientation);
		TestSupport.open(a, 6);
		KiblatView pointer = (KiblatView) a.findViewById(R.id.arahKiblat);
		// The legacy SensorListener API smooths the heading over its last 12 readings.
		for (int n = 1; n <= 12; n++)
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 10, 0, 0 })
					.setTimestamp(n * 20000000L).build());
		// 360 - 295.15 + 10 = 74.85, checked to within 0.05 degrees.
		assertEquals(74.85, pointer.getBusur(), 0.05);
	}

	@Test
	public void aRowOpensThatPrayer() throws Exception {
		MainActivity a = TestSupport.startMain();
		TestSupport.open(a, 7);
		ListView list = (ListView) a.findViewById(R.id.doa_list);
		assertEquals(26, list.getAdapter().getCount());
		// Row 4 is clicked with its own view, with position 4 and id 4.
		list.performItemClick(list.getChildAt(4), 4, 4);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DoaActivity.class.getName(), i.getComponent().getClassName());

		// DoaActivity is built from the started intent, so the extras it carries decide which
		// prayer is shown.
		DoaActivity d = Robolectric.buildActivity(DoaActivity.class, i).setup().get();
		assertEquals("Doa Sesudah Makan", ((TextView) d.findViewById(R.id.judul_doa)).getText().toString());
		assertEquals("Alhamdulillaahil ladzii ath'amanaa wa saqaanaa wa ja'alanaa muslimiin.",
				((TextView) d.findViewById(R.id.teks_lisan_doa)).getText().toString());
		TextView arti = (TextView) d.findViewById(R.id.teks_arti_doa);
		assertEquals(true, arti.getText().toString().startsWith("Segala puji bagi Allah yang telah memberi kami makan"));
		assertEquals(Typeface.ITALIC, arti.getTypeface().getStyle());
		ImageView image = (ImageView) d.findViewById(R.id.gambar_arab_doa);
		assertEquals(R.drawable.doa_selesai_makan, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
