/*
 * Tests the self-evaluation graph. Ticks made on the checklist screen and a row written straight
 * into RecordIbadah become points of a seven-day LineGraph, and touching a point shows that day's
 * date and lists the items recorded for it. A second test builds a LineGraph by hand to check that
 * only touches within reach of a drawn point are reported.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mellevio.chart.Line;
import mellevio.chart.LineGraph;
import mellevio.chart.LinePoint;
import mellevio.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvaluasiDiriTest {

	/**
	 * Runs everything already queued on the paused main looper without advancing its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a single ACTION_DOWN at (x, y) in view coordinates, with down time and event time both
	 * set to now; no ACTION_UP follows, so the graph must react to the down event alone.
	 */
	private static void down(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	// Two rows ticked today in the checklist and one record three days ago. Each day is touched
	// where its count would be drawn (range 0..5, 10 dp margin); a count off by one is 40 dp away,
	// out of the 20 dp reach. The touch shows the day and lists its items
	@Test
	public void touchingAPointListsThatDaysItems() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu 1 is the checklist; clicking the status boxes of rows 0 and 1 records Shalat Subuh
		// and Shalat Dzuhur for today.
		a.setActiveMenu(1);
		idle();
		ListView checklist = (ListView) a.findViewById(R.id.evalibadah_checkbox);
		checklist.getChildAt(0).findViewById(R.id.status_ibadah).performClick();
		checklist.getChildAt(1).findViewById(R.id.status_ibadah).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -3);
		SQLiteDatabase db = new DatabaseHelper(a).getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The record is keyed by the date three days back, in the same dd-MMMM-yyyy format, and
		// Ibadah 8 is expected to show up as Sedekah.
		cv.put("ID_date", new SimpleDateFormat("dd-MMMM-yyyy").format(c.getTime()));
		cv.put("Ibadah", 8);
		db.insert("RecordIbadah", null, cv);
		db.close();

		// Menu 4 opens the evaluation screen, whose graph reads the records written above.
		a.setActiveMenu(4);
		idle();
		LineGraph g = (LineGraph) a.findViewById(R.id.linegraph);
		TextView tgl = (TextView) a.findViewById(R.id.tgl_eval_tv);
		LinearLayout parent = (LinearLayout) a.findViewById(R.id.evaldiri_parent);
		// Index 0 is six days ago and index 6 is today, so the record from three days back sits at
		// index 3.
		List<List<String>> expected = new ArrayList<List<String>>();
		for (int i = 0; i < 7; i++)
			expected.add(new ArrayList<String>());
		expected.set(3, Arrays.asList("Sedekah"));
		expected.set(6, Arrays.asList("Shalat Subuh", "Shalat Dzuhur"));
		float m = 10 * a.getResources().getDisplayMetrics().density;
		// Point i is drawn at x = m + w*i/6, and a count n at y = m + h - h*n/5; for example,
		// today (i 6) with two items is touched at x = m + w, y = m + 3h/5.
		float w = g.getWidth() - 2 * m, h = g.getHeight() - 2 * m;
		SimpleDateFormat label = new SimpleDateFormat("dd MMMM yyyy", new Locale("id"));
		for (int i = 0; i < 7; i++) {
			down(g, m + w * i / 6, m + h - h * expected.get(i).size() / 5);
			c = Calendar.getInstance();
			c.add(Calendar.DATE, i - 6);
			assertEquals("IBADAH " + label.format(c.getTime()).toUpperCase(), tgl.getText().toString());
			List<String> listed = new ArrayList<String>();
			// Item labels are every other child of the parent, starting at 0; the children in
			// between are skipped.
			for (int k = 0; k < parent.getChildCount(); k += 2)
				listed.add(((TextView) parent.getChildAt(k)).getText().toString());
			assertEquals(expected.get(i), listed);
		}
	}

	// Only a touch within 20 dp of a drawn point reports it
	@Test
	public void touchAwayFromEveryPointCallsNothing() {
		// The graph is built with no attributes and laid out by hand to 220 by 220, so no activity
		// is needed.
		LineGraph g = new LineGraph(RuntimeEnvironment.getApplication(), null);
		Line l = new Line();
		for (int i = 0; i < 3; i++) {
			LinePoint p = new LinePoint();
			p.setX(i);
			p.setY(i);
			l.addPoint(p);
		}
		g.addLine(l);
		// Three points on x 0..2 with a Y range of 0..2 put point 1 in the middle of the drawing
		// area.
		g.setRangeY(0, 2);
		g.layout(0, 0, 220, 220);
		final List<Integer> clicked = new ArrayList<Integer>();
		g.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
			@Override
			public void onClick(int lineIndex, int pointIndex) {
				clicked.add(pointIndex);
			}
		});
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// Point 1 is drawn at (110, 110); 25 dp above it is out of reach
		down(g, 110, 110 - 25 * density);
		assertEquals(0, clicked.size());
		// Fifteen dp above the point is within the 20 dp reach, so point 1 alone is reported.
		down(g, 110, 110 - 15 * density);
		assertEquals(Arrays.asList(1), clicked);
	}
}
