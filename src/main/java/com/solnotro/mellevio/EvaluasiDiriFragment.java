/*
 * Builds a seven-day line graph from six days ago through today, where each point's height is the
 * number of KategoriIbadah rows joined to a RecordIbadah row for that date. onCreateView opens the
 * DatabaseHelper and creates mMap before setupGraph runs. setupGraph then fills both the graph and
 * mMap, keyed by each point's label. Tapping a point looks its label up in mMap and lists that
 * day's category names, each followed by a divider. A touch listener stops the surrounding
 * ScrollView from taking over gestures that start on the graph.
 */
package com.solnotro.mellevio;

import mellevio.chart.Line;
import mellevio.chart.LineGraph;
import mellevio.chart.LinePoint;
import mellevio.database.DatabaseHelper;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluasiDiriFragment extends AIIFragment {
	private SQLiteDatabase db = null;
	private Cursor cur = null;
	private ArrayAdapter<String> listIbadah = null;
	private ListView mIbadahHistoryLv;
	private LineGraph mLineGraph;
	private TextView tgl_eval_tv;
	private LinearLayout evaldiri_parent;
	private Map mMap;
	private DatabaseHelper dbHelper;
	
	/**
	 * Accepts only the two-digit strings "01" to "12"; for example "08" gives "Agustus", while "8"
	 * or "13" falls through and returns "".
	 */
	public String getIndMonthString(String x){
		String ret = "";
		if ( x.equals("01") )
			ret = "Januari";
		else if ( x.equals("02") )
			ret = "Februari";
		else if ( x.equals("03") )
			ret = "Maret";
		else if ( x.equals("04") )
			ret = "April";
		else if ( x.equals("05") )
			ret = "Mei";
		else if ( x.equals("06") )
			ret = "Juni";
		else if ( x.equals("07") )
			ret = "Juli";
		else if ( x.equals("08") )
			ret = "Agustus";
		else if ( x.equals("09") )
			ret = "September";
		else if ( x.equals("10") )
			ret = "Oktober";
		else if ( x.equals("11") )
			ret = "November";
		else if ( x.equals("12") )
			ret = "Desember";
		return ret;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v;
		v = inflater.inflate(R.layout.fragment_evaldiri, container, false);
		connectDatabase();
		mMap = new HashMap();
		
		mLineGraph = (LineGraph)v.findViewById(R.id.linegraph);
		tgl_eval_tv = (TextView)v.findViewById(R.id.tgl_eval_tv);
		evaldiri_parent = (LinearLayout) v.findViewById(R.id.evaldiri_parent);
		// This prompt stays in place until the first point is tapped.
		tgl_eval_tv.setText("TUNJUK SATU TITIK PADA GRAFIK");
		this.setupGraph();
		final ScrollView sv = (ScrollView)v.findViewById(R.id.scrollview_evaldiri);
		// DOWN and MOVE return false, so the graph's own onTouchEvent still receives them. UP and
		// every other action return true, which consumes them before they reach the graph's
		// onTouchEvent.
		mLineGraph.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					sv.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					sv.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					sv.requestDisallowInterceptTouchEvent(false);
					ret = true;
					break;
				default:
					ret = true;
					break;
				}
				return ret;
			}
		});
		mLineGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener(){
			  @Override
			  public void onClick(int lineIndex, int pointIndex) {
				  String datenya = mLineGraph.getLine(0).getPoints().get(pointIndex).getLabel();
				  // A label of the form dd-Month-yyyy is shown as DD MONTH YYYY.
				  tgl_eval_tv.setText("IBADAH " + datenya.replaceAll("-", " ").toUpperCase());
				  // Clearing the container first keeps rows from an earlier tap from piling up.
				  evaldiri_parent.removeAllViews();
				  // setupGraph stores an ArrayList for every label, so the lookup is never null; a
				  // day with no records gives an empty list and adds no rows.
				  for ( String element : (ArrayList<String>)mMap.get(datenya) ) {
					  TextView tv = new TextView(getActivity());
					  tv.setText(element);
					  tv.setTextSize(18);
					  tv.setTextColor(getResources().getColor(android.R.color.white));
					  tv.setPadding((int)convertDPToPixel(10), (int)convertDPToPixel(15), (int)convertDPToPixel(10), (int)convertDPToPixel(15));
					  evaldiri_parent.addView(tv);
					  View v = new View(getActivity());
					  // Each entry is followed by a full-width divider 1 dp tall.
					  v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)convertDPToPixel(1)) );
					  v.setBackgroundColor(Color.parseColor("#1a603c"));
					  v.setVisibility(View.VISIBLE);
					  evaldiri_parent.addView(v);
				  }
			  }
		});
		
		return v;
	}

	@Override
	public void setupActionItem() {
		
	}
	
	public void setupGraph() {
		Line l = new Line();
		// engDateFormat writes the month name in the device's default locale and is the form
		// matched against ID_date. numDateFormat gives the numeric month used to build the label.
		DateFormat engDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
        DateFormat numDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    	int maxRange = 0;
		// For i from 0 to 6 the date offset i-6 runs from -6 to 0, so today is the rightmost point
		// at x=6.
		for(int i = 0; i < 7; i++) {
            LinePoint p = new LinePoint();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE,  (i-6) );
            String tanggalKueri;
            p.setX(i);
            String s = numDateFormat.format(cal.getTime());
            String[] se = s.split("-");
            // The month name in the label comes from getIndMonthString, not from the locale, so
            // labels look the same on any device.
            String label_tanggal = se[0] + "-" + getIndMonthString(se[1]) + "-" + se[2];
            p.setLabel(label_tanggal);
            tanggalKueri = engDateFormat.format(cal.getTime());
            // A readable handle is fetched on each pass, but it is closed only once, after the
            // loop.
            db = dbHelper.getReadableDatabase();
            List<String> ibadahList = new ArrayList<String>();
            try {

                // The inner join keeps only categories that have a record on that date, ordered by
                // Ibadah.
                String qr = "SELECT * FROM KategoriIbadah JOIN (SELECT * FROM RecordIbadah WHERE ID_date = '"+tanggalKueri+"') ON Ibadah = ID ORDER BY Ibadah";
                cur = db.rawQuery(qr, null);
                if ( cur != null ) {
                    cur.moveToFirst();
                    while(!cur.isAfterLast()){
                    	if ( !cur.getString(cur.getColumnIndex("ID_date")).isEmpty() ) {
                            String kategori = cur.getString( cur.getColumnIndex("Kategori") );
                            ibadahList.add(kategori);
                    	}
                        cur.moveToNext();
                    }
                    cur.close();
                }
            }catch ( Exception err ) {
            }
            // The list is stored even if the query threw, so mMap holds whatever rows were read
            // before the error.
            mMap.put(label_tanggal, ibadahList);
            p.setY( ibadahList.size() );
            if ( ibadahList.size() > maxRange )
            	maxRange = ibadahList.size();
            l.addPoint(p);
        }	
		db.close();
		 l.setColor(Color.parseColor("#99CC33"));
		 mLineGraph.addLine(l);
		 // The Y range leaves 3 units of headroom; for example, a busiest day of 4 gives 0..7, and
		 // a week with no records gives 0..3.
		 mLineGraph.setRangeY(0,maxRange + 3);
		 mLineGraph.setLineToFill(0);
	}
	
	private void connectDatabase() {
		dbHelper = new DatabaseHelper(getActivity());
		// A failure here is only logged, and later queries still run against the helper.
		try {
			dbHelper.createDatabase();
		} catch (Exception err) {
			Log.e("err","unable to create database");
		}
	}
	/**
	 * Every density scales by densityDpi / 160, so 10 dp gives 30 px at 480 dpi.
	 */
	public float convertDPToPixel(float dp){
		Resources resources = getActivity().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Dividing the integer densityDpi by the float 160f avoids integer truncation; for
		// example, 240 dpi gives a factor of 1.5.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
	
	@Override
	public View getInfoCardContent(Context c) {
		return null;
	}
	
}
