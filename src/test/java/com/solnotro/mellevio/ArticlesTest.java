package com.solnotro.mellevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServices;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
	private static final String WUDHU = "http://muslim.or.id/fiqih-ibadah/tata-cara-wudhu.html";

	private StandInServices services;

	@Before
	public void startServices() throws Exception {
		services = StandInServices.start();
	}

	@After
	public void stopServices() {
		services.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void archiveIsListedAndARowOpensItsArticle() throws Exception {
		MainActivity a = TestSupport.startMain();
		TestSupport.open(a, 3);
		ListView list = (ListView) a.findViewById(R.id.artikel_list);
		// The list is filled once the fetch finishes, so the test waits for an adapter before
		// counting rows.
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Sedekah Tidak Mengurangi Harta", text(first, R.id.judul_artikel_list));
		assertEquals("-- akhlak", text(first, R.id.sumber_artikel_list));

		// Row 3 opens the detail activity, passing the title and link as the TITLE and LINK
		// extras.
		shadowOf(list).performItemClick(3);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailArtikelActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Tata Cara Wudhu yang Benar", detail.getStringExtra("TITLE"));
		assertEquals(WUDHU, detail.getStringExtra("LINK"));
	}

	@Test
	public void offlineShowsAlert() throws Exception {
		MainActivity a = TestSupport.startMain();
		// With no active network, the screen must skip the fetch and show the alert as soon as it
		// opens.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestSupport.open(a, 3);
		assertEquals("Aktifkan koneksi internet Anda untuk mendapatkan artikel.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// the site answers first with an error or a page without the archive list, later with the list:
	// that first answer ends in the alert, with no second request (also on the old archive screen)
	@Test
	public void failedFetchEndsInTheAlert() throws Exception {
		// Both screens are tried against both failures: a 500, and a 200 page that lacks the
		// archive list.
		for (boolean old : new boolean[] { false, true })
			for (int code : new int[] { 500, 200 }) {
				// The old screen's message ends in " terbaru" instead of a full stop.
				String alert = "Aktifkan koneksi internet Anda untuk mendapatkan artikel" + (old ? " terbaru" : ".");
				AtomicInteger requests = new AtomicInteger();
				// Port 0 lets the system choose a free port, which is read back for the proxy
				// setting.
				HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				site.createContext("/", ex -> {
					// Only the first request gets the failing answer and every later one gets a
					// working list, so a second request would show up in the count below.
					boolean first = requests.getAndIncrement() == 0;
					byte[] b = (first ? "<p>Sedang perbaikan</p>" : "<div class=\"timeline-page\"><div class=\"row-fluid\">"
							+ "<dl class=\"dl-horizontal\"><dd><a href=\"" + WUDHU + "\">Wudhu</a></dd></dl></div></div>").getBytes();
					ex.sendResponseHeaders(first ? code : 200, b.length);
					ex.getResponseBody().write(b);
					ex.close();
				});
				site.start();
				// Sets this server's port as the http.proxyPort system property for the app's
				// requests.
				System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
				// Clears the previous round's dialog, so the wait can only end on this round's
				// alert.
				ShadowAlertDialog.reset();
				MainActivity a = TestSupport.startMain();
				if (old)
					a.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new OldArtikelIslamiFragment()).commit();
				else
					TestSupport.open(a, 3);
				TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
						&& alert.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
				// Gives any second request time to arrive before the requests are counted.
				Thread.sleep(200);
				TestSupport.idle();
				assertEquals(1, requests.get());
				// No adapter means nothing from the failed answer reached the list.
				assertEquals(null, ((ListView) a.findViewById(R.id.artikel_list)).getAdapter());
				site.stop(0);
			}
	}

	private static DetailArtikelActivity openArticle() throws Exception {
		Intent i = new Intent().putExtra("TITLE", "Tata Cara Wudhu yang Benar").putExtra("LINK", WUDHU);
		DetailArtikelActivity d = Robolectric.buildActivity(DetailArtikelActivity.class, i).setup().get();
		// The status view is hidden once the article has loaded and been laid out into blocks.
		TestSupport.idleUntil(() -> d.findViewById(R.id.status).getVisibility() == View.GONE);
		return d;
	}

	private static TextView block(DetailArtikelActivity d, int i) {
		return (TextView) ((LinearLayout) d.findViewById(R.id.contentLayout)).getChildAt(i);
	}

	@Test
	public void articleShowsParagraphsHeadingsAndNumberedItems() throws Exception {
		DetailArtikelActivity d = openArticle();
		assertEquals("Tata Cara Wudhu yang Benar", text(d.getWindow().getDecorView(), R.id.title));
		// Nine blocks: an opening paragraph, a heading, six numbered steps and a closing
		// paragraph.
		assertEquals(9, ((LinearLayout) d.findViewById(R.id.contentLayout)).getChildCount());
		assertEquals("Wudhu adalah syarat sahnya shalat. Karena itu setiap muslim perlu mengetahui urutannya dengan baik.",
				block(d, 0).getText().toString());
		assertEquals("Urutan Wudhu", block(d, 1).getText().toString());
		// Numbered items keep their number and end with a newline, unlike paragraphs and the
		// heading.
		assertEquals("1. Berniat di dalam hati dan membaca basmalah.\n", block(d, 2).getText().toString());
		assertEquals("6. Membasuh kedua kaki sampai mata kaki.\n", block(d, 7).getText().toString());
		assertEquals("Lakukan semuanya secara berurutan dan tidak terputus lama di antara anggota wudhu.",
				block(d, 8).getText().toString());
	}

	@Test
	public void fontButtonsChangeTheTextSize() throws Exception {
		DetailArtikelActivity d = openArticle();
		float paragraph = block(d, 0).getTextSize(), item = block(d, 2).getTextSize();
		d.findViewById(R.id.header_plus_font_btn).performClick();
		d.findViewById(R.id.header_plus_font_btn).performClick();
		// Each plus press raises every block's getTextSize by 1, so two presses add 2 and one
		// minus press takes 1 back; 0.01 allows for float rounding.
		assertEquals(paragraph + 2, block(d, 0).getTextSize(), 0.01);
		assertEquals(item + 2, block(d, 2).getTextSize(), 0.01);
		d.findViewById(R.id.header_min_font_btn).performClick();
		assertEquals(paragraph + 1, block(d, 0).getTextSize(), 0.01);
	}

	@Test
	public void sourceLinkOpensTheBrowser() throws Exception {
		DetailArtikelActivity d = openArticle();
		d.findViewById(R.id.sourcelink).performClick();
		Intent browser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The source link opens the article's address with ACTION_VIEW.
		assertEquals(Uri.parse(WUDHU), browser.getData());
	}
}
