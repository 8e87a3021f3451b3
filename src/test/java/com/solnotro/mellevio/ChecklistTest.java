/*
 * Tests the daily worship checklist. Its rows come from the KategoriIbadah table, a tick is a
 * RecordIbadah row for today's date, and the status text reads ticked/total. Each test reads the
 * database directly through DatabaseHelper to check what the screen wrote.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mellevio.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

	/**
	 * Formatted in the default locale and zone; the queries only find the app's rows if the app
	 * writes ID_date in this same form.
	 */
	private static final String TODAY = new SimpleDateFormat("dd-MMMM-yyyy").format(new Date());

	private static List<String> column(Context c, String sql) {
		SQLiteDatabase db = new DatabaseHelper(c).getReadableDatabase();
		// Every query takes TODAY as its single argument.
		Cursor cur = db.rawQuery(sql, new String[] { TODAY });
		List<String> out = new ArrayList<String>();
		while (cur.moveToNext())
			out.add(cur.getString(0));
		cur.close();
		db.close();
		return out;
	}

	private static List<String> todaysRecords(Context c) {
		return column(c, "SELECT Ibadah FROM RecordIbadah WHERE ID_date = ? ORDER BY Ibadah");
	}

	private static List<String> categories(Context c) {
		// The condition is always true for a non-null date, so all categories come back; it only
		// gives the shared one-argument query a place for TODAY.
		return column(c, "SELECT Kategori FROM KategoriIbadah WHERE ? IS NOT NULL ORDER BY ID");
	}

	private static MainActivity openChecklist() throws Exception {
		MainActivity a = TestSupport.startMain();
		TestSupport.open(a, 1);
		return a;
	}

	private static View row(MainActivity a, int i) {
		return ((ListView) a.findViewById(R.id.evalibadah_checkbox)).getChildAt(i);
	}

	private static String status(MainActivity a) {
		return ((TextView) a.findViewById(R.id.evalibadah_status)).getText().toString();
	}

	@Test
	public void showsTodaysTicksAndAddsByButtonAndByDone() throws Exception {
		MainActivity a = TestSupport.startMain();
		SQLiteDatabase db = new DatabaseHelper(a).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("ID_date", TODAY);
		// The record stores the category ID; 3 belongs to the third row, Shalat Ashar, as the
		// checks below expect.
		cv.put("Ibadah", 3);
		db.insert("RecordIbadah", null, cv);
		db.close();
		// Opened after the insert, so the screen must load the existing tick from the database.
		TestSupport.open(a, 1);
		// One of the eight default categories is ticked.
		assertEquals("1/8", status(a));
		assertEquals("Shalat Ashar", ((TextView) row(a, 2).findViewById(R.id.label_ibadah)).getText().toString());
		assertEquals(true, ((CheckBox) row(a, 2).findViewById(R.id.status_ibadah)).isChecked());
		assertEquals(false, ((CheckBox) row(a, 1).findViewById(R.id.status_ibadah)).isChecked());

		EditText name = (EditText) a.findViewById(R.id.editText_add_ibadah);
		name.setText("Puasa Senin");
		a.findViewById(R.id.btn_add_ibadah).performClick();
		name.setText("Tahajud");
		// The editor's Done action adds in the same way as the button, and it clears the field.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestSupport.idle();
		assertEquals("1/10", status(a));
		assertEquals("", name.getText().toString());
		assertEquals(10, ((ListView) a.findViewById(R.id.evalibadah_checkbox)).getAdapter().getCount());
		// New categories go to the end in the order added, with IDs following the eight defaults.
		assertEquals("[Puasa Senin, Tahajud]", categories(a).subList(8, 10).toString());
	}

	@Test
	public void emptyNameAddsNothing() throws Exception {
		MainActivity a = openChecklist();
		EditText name = (EditText) a.findViewById(R.id.editText_add_ibadah);
		name.setText("");
		// Neither Done nor the button may add a category for an empty name.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		a.findViewById(R.id.btn_add_ibadah).performClick();
		TestSupport.idle();
		assertEquals("0/8", status(a));
		assertEquals(8, categories(a).size());
	}

	@Test
	public void tickWritesAndUntickDeletesTodaysRecord() throws Exception {
		MainActivity a = openChecklist();
		// Ticking row 0 stores its category ID 1 for today; unticking removes that record again.
		row(a, 0).findViewById(R.id.status_ibadah).performClick();
		assertEquals("1/8", status(a));
		assertEquals("[1]", todaysRecords(a).toString());
		row(a, 0).findViewById(R.id.status_ibadah).performClick();
		assertEquals("0/8", status(a));
		assertEquals("[]", todaysRecords(a).toString());
	}

	@Test
	public void removeModeDeletesTheCategory() throws Exception {
		MainActivity a = openChecklist();
		LinearLayout bar = (LinearLayout) a.findViewById(R.id.actionItemContainer);
		// The first action item toggles remove mode, which hides the checkboxes and shows a remove
		// button on each row.
		bar.getChildAt(0).performClick();
		TestSupport.idle();
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.status_ibadah).getVisibility());
		// Removing row 1 deletes Shalat Dzuhur from the categories, so the total drops to seven
		// and the later rows move up.
		row(a, 1).findViewById(R.id.remove_ibadah).performClick();
		TestSupport.idle();
		assertEquals("0/7", status(a));
		assertEquals("Shalat Ashar", ((TextView) row(a, 1).findViewById(R.id.label_ibadah)).getText().toString());
		assertEquals(false, categories(a).contains("Shalat Dzuhur"));

		// A second press leaves remove mode and brings the checkboxes back.
		bar.getChildAt(0).performClick();
		TestSupport.idle();
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.status_ibadah).getVisibility());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.remove_ibadah).getVisibility());
	}
}
