/*
 * Shows one article. The title and source link come from the launching intent's TITLE and LINK
 * extras. GetContentTask downloads the page with Jsoup on a background thread, then on the UI
 * thread turns the article body's children into TextViews added to contentLayout. Every created
 * TextView is also kept in contentTvList so the header buttons can resize them all together. The
 * status text is hidden only after a body is found, so it stays visible if the download fails or
 * the page lacks the expected block.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DetailArtikelActivity extends Activity {
	SQLiteDatabase db = null;
	Cursor cur = null;
	DatabaseHelper dbHelper;
	/**
	 * Read by the link click listener and by GetContentTask, which starts only after onCreate sets
	 * it.
	 */
	String link;

	private ProgressDialog progress;

	TextView statusTv;
	private List<TextView> contentTvList;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailartikel);

		Bundle extras = getIntent().getExtras();
		// getExtras must not be null here, so the activity has to be started with its extras.
		final String title = extras.getString("TITLE");
		link = extras.getString("LINK");

		TextView titleTv = (TextView) findViewById(R.id.title);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		TextView linkTv = (TextView) findViewById(R.id.sourcelink);
		statusTv = (TextView) findViewById(R.id.status);

		titleTv.setText(title);
		linkTv.setText("Sumber : " + link);
		linkTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(DetailArtikelActivity.this.link));
				// Opens the source in whatever app handles VIEW for that URI.
				startActivity(browser);
			}
		});		

		// initialize content Textview list
		contentTvList = new ArrayList<TextView>();
		
		// Start Getting Data
		GetContentTask gtt = new GetContentTask();
		gtt.execute();
	}

	/**
	 * Steps every content TextView by one pixel. getTextSize returns pixels, so the size is set
	 * back in pixels; with a text scale of 2, a 14 sp paragraph at 28 px becomes 29 px.
	 */
	public void onHeaderBtnClick(View v) {
		switch (v.getId()) {
		case (R.id.header_plus_font_btn):
			for (TextView elemTv : contentTvList)
				elemTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						elemTv.getTextSize() + 1);
			break;
		case (R.id.header_min_font_btn):
			for (TextView elemTv : contentTvList)
				elemTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						elemTv.getTextSize() - 1);
			break;
		}
	}

	/**
	 * The result isn't rounded, and callers cast it to int, so at 213 dpi 10 dp gives 13.31 and
	 * becomes 13 px.
	 */
	public float convertDPToPixel(float dp) {
		Resources resources = getApplicationContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		// Every density scales by dpi/160. For example, 10 dp gives 10 px at 160 dpi, 15 px at
		// 240 dpi and 20 px at 320 dpi.
		float px = dp * (metrics.densityDpi / 160f);
		
		return px;
	}

	// =============================================== GET CONTENT
	// ASYNCTASK===========================================
	private class GetContentTask extends AsyncTask<Void, Void, Void> {

		Document doc = null;
		Element entry = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Network access runs here, off the UI thread; on an IOException doc stays null
				// and onPostExecute adds nothing.
				doc = Jsoup.connect(link).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (doc == null)
				return;
			// Only the first match of this selector counts as the article body; a page without it
			// leaves the content empty.
			entry = doc.select(
					"article > div.row-fluid > div.article-content > "
							+ "div.post-entry").first();
			if (entry == null)
				return;
			Elements elements = entry.children();

			// Each direct child of the body becomes one TextView styled by its tag; any tag other
			// than p, h1 to h4 or ol still adds a TextView, with no text.
			for (Element el : elements) {
				String tagName = el.tagName();
				Log.i("HTML TAG", el.attr("style"));
				TextView newTv = new TextView(getApplicationContext());
				newTv.setTextColor(Color.WHITE);
				newTv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				if ("p".equals(tagName)) {
					newTv.setText(el.text());
					newTv.setPadding((int) convertDPToPixel(10),
							(int) convertDPToPixel(10),
							(int) convertDPToPixel(10),
							(int) convertDPToPixel(10));
					// The one-argument setTextSize is in sp.
					newTv.setTextSize(14);
				} else if ("h1".equals(tagName) || "h2".equals(tagName)
						|| "h3".equals(tagName) || "h4".equals(tagName)) {
					newTv.setText(el.text());
					newTv.setPadding((int) convertDPToPixel(10),
							(int) convertDPToPixel(5), (int) convertDPToPixel(10),
							(int) convertDPToPixel(5));
					newTv.setTextSize(16);
				} else if ("ol".equals(tagName)) {
					// A list becomes one TextView per child element, numbered from 1 in order.
					Elements childEl = el.children();
					int number = 1;
					for (Element li : childEl) {
						String sumContent = "";
						TextView newTv2 = new TextView(getApplicationContext());
						newTv2.setTextColor(Color.WHITE);
						newTv2.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						
						sumContent += number + ". " + li.text() + "\n";
						number++;
						
						// Puts a line break before each paragraph's text inside the item. For an
						// item reading "Niat Baca" with a paragraph "Baca", the text becomes "1.
						// Niat \nBaca\n"; replace affects every occurrence of that text.
						if (li.select("p") != null) {
							Elements listChildP = li.select("p");
							for (Element p : listChildP)
								sumContent = sumContent.replace(p.text(), "\n"
										+ p.text());
						}
						
						newTv2.setText(sumContent);
						newTv2.setPadding((int) convertDPToPixel(10),
								(int) convertDPToPixel(2),
								(int) convertDPToPixel(10),
								(int) convertDPToPixel(2));
						newTv2.setTextSize(12);
						contentTvList.add(newTv2);
						contentLayout.addView(newTv2);
					}
					// Skips the add below, which would otherwise place the unused newTv for the
					// list itself.
					continue;
				}

				contentTvList.add(newTv);
				contentLayout.addView(newTv);

			}

			// Reached only when a body was found.
			statusTv.setVisibility(View.GONE);
		}
	}
}
