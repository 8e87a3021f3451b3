/*
 * Shows a list of article links scraped from an archive web page. When the device reports a
 * connection, onCreateView opens a progress dialog and starts a background thread that downloads
 * and parses the page into ArtikelItem objects, then posts SUCCESS or FAILED to a Handler. On
 * SUCCESS, init binds the list and wires clicks that open DetailArtikelActivity with the title and
 * link. With no connection, or on FAILED, an alert is shown instead.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;
import mellevio.mapengine.ConnectionDetector;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArtikelIslamiFragment extends AIIFragment {
	
	private ArtikelAdapter mArtikelAdapter;
	DatabaseHelper dbHelper;
	private List<Object> artikelList;
	private List<Object> newCollection;
	private Set<String> TitleSet = new HashSet<String>();
	SQLiteDatabase db = null;
	Cursor cur = null;
	private ListView mListArtikel;
	private ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs the base setup, which clears the shared action bar and calls setupActionItem,
		// before this screen builds its own layout.
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.fragment_artikelislami, container, false);
		mListArtikel = (ListView) v.findViewById(R.id.artikel_list);
		
		final Thread background = new Thread(new Runnable() {
			// The Handler is created when the Runnable is constructed in onCreateView, on the main
			// thread, so messages sent from the worker are handled on the main thread, where init
			// can touch the ListView.
			private final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.getData().getString("message").contentEquals("SUCCESS"))
					{
						init();
					}
					else showAlertDialog(getActivity(), null,"Aktifkan koneksi internet Anda untuk mendapatkan artikel.", false);
				}
			};
			
			@Override
			public void run() {
				scrapWebsite();
				// The dialog closes after scrapWebsite has posted its result, on either outcome.
				progress.dismiss();
			}
			private void threadMessage(String msg)
			{
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("message", msg);
				msgObj.setData(b);
				handler.sendMessage(msgObj);
			}
			private void scrapWebsite()
			{
				newCollection = new ArrayList<Object>();
				// Any exception in this block, such as a failed request, a missing container
				// element or a link with too few slashes, lands in the catch and reports FAILED.
				try{
					org.jsoup.nodes.Document doc = Jsoup.connect("http://muslim.or.id/arsip").get();
					Elements articles = doc.select("div.timeline-page > div.row-fluid > dl.dl-horizontal").first().select("dd");
					for (Element article : articles)
					{
						String ID_post = "TEMPID";
						Element link = article.select("a").first();
						String linkHref = link.attr("href");
						String linkText = link.text();
				         String postCategory = linkHref.split("/")[3];
				         postCategory = postCategory.replaceAll("-", " ");
				         TitleSet.add(linkText);
					     // The category goes into the datetime slot, which the adapter shows after
					     // "-- ".
					     newCollection.add(new ArtikelItem(ID_post, linkText, "", postCategory, "",linkHref,false));
					}
					threadMessage("SUCCESS");
				}catch(Exception e)
				{
					e.printStackTrace();
					threadMessage("FAILED");
				}
			}
		});
		
		ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        if (!isInternetPresent)
        {
        	showAlertDialog(getActivity(), null,"Aktifkan koneksi internet Anda untuk mendapatkan artikel.", false);
        }
        else
        {
    		progress = ProgressDialog.show(getActivity(), null, "Menyiapkan artikel terbaru", true);
        	background.start();
        }
		return v;
	}

	@Override
	public View getInfoCardContent(Context context) {
		return null;
	}

	@Override
	public void setupActionItem() {
		
	}
	
	private void init() {
		// The worker fills newCollection completely before it sends SUCCESS, so the list is
		// complete when it is adopted here.
		artikelList = newCollection;

		mArtikelAdapter = new ArtikelAdapter(getParentFragment(), getActivity(), artikelList);

		mListArtikel.setAdapter(mArtikelAdapter);

		mListArtikel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg) {
				
				ArtikelItem aI = (ArtikelItem) mListArtikel.getItemAtPosition(position);

				Intent detailIntent = new Intent(getActivity(), DetailArtikelActivity.class); 
				Bundle detail = new Bundle();
				detail.putString("TITLE", aI.judul);
				detail.putString("LINK", aI.link);
				detailIntent.putExtras(detail);
				getActivity().startActivity(detailIntent);
			}
		});		
	}
	
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
        }
        });
        alertDialog.show();
    }
	

}
