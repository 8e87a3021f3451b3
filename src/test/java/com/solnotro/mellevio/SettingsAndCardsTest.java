/*
 * Tests the settings fragment and CardAdapter. The settings fragment lists the five prayers with
 * checkboxes whose state is saved through PreferenceConnector. CardAdapter must reuse a row for
 * another card and show that card's header, content and action.
 */
package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mellevio.shalatengine.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen and the card list, which no drawer entry opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndCardsTest {

	@Test
	public void settingsListEachPrayerAndSaveItsTick() throws Exception {
		MainActivity a = TestSupport.startMain();
		// The fragment replaces the content frame directly, and idling runs the commit before the
		// list is read.
		a.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new PengaturanFragment()).commit();
		TestSupport.idle();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(5, list.getCount());
		// The Isya row is built through the adapter with no recycled view, so the check does not
		// depend on which rows the list has laid out.
		View isya = list.getAdapter().getView(4, null, list);
		assertEquals("Isya", ((TextView) isya.findViewById(R.id.label_shalat)).getText().toString());
		CheckBox cb = (CheckBox) isya.findViewById(R.id.status_shalat);
		// Isya starts ticked; one click stores TIDAK_AKTIF under ISYA.
		assertTrue(cb.isChecked());
		cb.performClick();
		assertEquals("TIDAK_AKTIF", PreferenceConnector.readString(a, "ISYA", null));
	}

	// a row recycled from a card with a custom header, custom content and no action shows the next
	// card's header text, content text and action; a content view still in one row moves to another
	@Test
	public void recycledCardRowShowsTheNextCardsParts() {
		Context c = RuntimeEnvironment.getApplication();
		TextView custom = new TextView(c);
		// Cards 0 and 2 share the same custom content view, with an empty action and no icon; card
		// 1 uses plain texts and an icon.
		List<Object> cards = Arrays.asList(new AIICard(R.layout.menu_row_item, 0, custom, "", 0),
				new AIICard("Jadwal", 0, "Subuh 04:08", "Buka", R.drawable.btn_alarm_sound),
				new AIICard(R.layout.menu_row_item, 0, custom, "", 0));
		CardAdapter adapter = new CardAdapter(c, cards);
		FrameLayout list = new FrameLayout(c);
		View row = adapter.getView(0, null, list);
		// Building row 2 moves the shared view into the new row's content container, taking it out
		// of row 0.
		View next = adapter.getView(2, null, list);
		assertEquals(custom.getParent(), next.findViewById(R.id.card_contentContainer));
		// Row 0 is passed back as the recycled view for card 1, so the adapter must replace every
		// part left over from card 0.
		row = adapter.getView(1, row, list);
		assertEquals("Jadwal", ((TextView) row.findViewById(R.id.card_headerText)).getText().toString());
		assertEquals("Subuh 04:08", ((TextView) row.findViewById(R.id.card_contentText)).getText().toString());
		assertEquals("Buka", ((TextView) row.findViewById(R.id.card_actionCommand)).getText().toString());
	}
}
