/*
 * Fetches an archive page with Jsoup on a background thread, turns each dd entry's first link into
 * an ArtikelItem and shows the results in a ListView; tapping a row opens DetailArtikelActivity
 * with that item's fields. The background thread reports SUCCESS or FAILED through a Handler, and
 * only the success path calls init() to bind the adapter. When there is no connection, init() runs
 * at once with whatever newCollection holds. SQLite helpers read and write an Artikel table.
 * onResume checks whether the last tapped article now has stored Content and, if so, sets its
 * cache flag. The methods share the list, last-visited and db/cur fields.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;
import mellevio.mapengine.ConnectionDetector;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OldArtikelIslamiFragment extends AIIFragment {

    private ListView mListArtikel;

    private ArtikelAdapter mArtikelAdapter;
    /**
     * Rows currently bound to the adapter; onResume patches entries here by the index recorded on
     * the last tap.
     */
    private List<Object> artikelList;
    private List<Object> cacheCollection;

    /**
     * Filled by the background scrape and null until a scrape starts, which getArtikelList treats
     * as no articles.
     */
    private List<Object> newCollection;
    /**
     * Set on each tap; onResume uses it as the key for the Artikel row lookup.
     */
    private String lastVisitedArticleID = "0";
    private int lastVisitedArticleItemIndex = 0;

    /**
     * Raised by getArticleCachefromDB to the largest numeric ID it reads.
     */
    private String latestArticleCacheID = "0";

    /**
     * IDs collected from cached rows; TitleSet gathers scraped titles, so duplicate titles
     * collapse there while newCollection keeps every entry.
     */
    private Set<String> IDSet = new HashSet<String>();
    private Set<String> TitleSet = new HashSet<String>();

    DatabaseHelper dbHelper;
    SQLiteDatabase db = null;
    /**
     * db and cur are shared fields that each database method reassigns, rather than keeping its
     * own local handles.
     */
    Cursor cur = null;

    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_artikelislami,
                container, false);

        mListArtikel = (ListView) v.findViewById(R.id.artikel_list);

        // The Runnable is constructed here on the UI thread, so its Handler field is created here
        // too and binds to the main looper; messages sent from run() are therefore handled on the
        // UI thread, where init() and the alert may touch views.
        Thread background = new Thread(new Runnable() {

            // After call for background.start this run method call
            public void run() {
                scrapWebsite();
                // scrapWebsite catches every exception, so the dialog is dismissed after both
                // success and failure.
                progress.dismiss();
            }

            // Handler
            private final Handler handler = new Handler() {

                public void handleMessage(Message msg) {

                    // Only the exact text SUCCESS binds the list; FAILED or any other text shows
                    // the connectivity alert instead.
                    if (msg.getData().getString("message")
                            .contentEquals("SUCCESS")) {
                        init();
                    } else {
                        showAlertDialog(getActivity(), null,
                                "Aktifkan koneksi internet Anda untuk mendapatkan artikel terbaru", false);
                    }
                }
            };

            private void threadMessage(String msg) {

                Message msgObj = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("message", msg);
                msgObj.setData(b);
                handler.sendMessage(msgObj);
            }

            private void scrapWebsite() {

                // A fresh list per scrape, so a repeated scrape does not append to earlier
                // results.
                newCollection = new ArrayList<Object>();

                try {
                    Document doc = Jsoup.connect(
                            "http://muslim.or.id/arsip").get();
                    Elements articles = doc
                            .select("div.timeline-page > div.row-fluid > dl.dl-horizontal")
                            .first().select("dd");

                    // Each dd entry contributes its first anchor: href becomes the link, the
                    // anchor text the title. An entry without an anchor leaves link null and ends
                    // the whole scrape in the catch block.
                    for (Element article : articles) {
                        // The article ID is not scraped; a placeholder is used
                        String ID_post = "TEMPID";
                        Element link = article.select("a").first();
                        String linkHref = link.attr("href");
                        String linkText = link.text();

                        TitleSet.add(linkText);

                        // Arguments follow the same order the cache reader uses, so the date slot
                        // is empty and contentInCache starts false.
                        newCollection.add(new ArtikelItem(ID_post, linkText, "",
                                "", "", linkHref, false));
                    }

                    // init() is reached only through this message. On a failed fetch or a page
                    // without the list the handler gets "FAILED" instead.
                    threadMessage("SUCCESS");

                } catch (Exception e) {
                    e.printStackTrace();
                    threadMessage("FAILED");
                }
            }
        });

        ConnectionDetector cd = new ConnectionDetector(getActivity());
        // Check if Internet present
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // Offline, init() binds whatever newCollection holds; on first creation that is null, so
        // the list shows empty and the alert explains why.
        if (!isInternetPresent) {
            // Internet Connection is not present
            init();
            // Ask user to connect to Internet
            showAlertDialog(getActivity(), null,
                    "Aktifkan koneksi internet Anda untuk mendapatkan artikel terbaru", false);
        } else {
            // Shown before start() so the field is already set when run() dismisses it.
            progress = ProgressDialog.show(getActivity(), null, "Menyiapkan artikel terbaru", true);
            background.start();
        }

        return v;
    }

    @Override
    public void setupActionItem() {

    }

    /**
     * Rebuilds the adapter from getArtikelList and wires taps; it sets the ListView's adapter, so
     * it must run on the UI thread.
     */
    private void init() {
        // Mengisi ListView dengan artikel yang sudah diambil
        artikelList = getArtikelList();
        mArtikelAdapter = new ArtikelAdapter(OldArtikelIslamiFragment.this.getParentFragment(), getActivity(), artikelList);
        mListArtikel.setAdapter(mArtikelAdapter);
        mListArtikel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long id) {

                // Mengambil item dari posisi yang di-klik
                ArtikelItem aI = (ArtikelItem) mListArtikel
                        .getItemAtPosition(position);

                // Mencatat ID artikel yang terakhir dibuka
                lastVisitedArticleID = aI.ID;

                // Remembered so onResume can reach the same entry in artikelList without
                // searching.
                lastVisitedArticleItemIndex = position;

                Intent detailIntent = new Intent(getActivity(),
                        DetailArtikelActivity.class);

                // Extras are passed to DetailArtikelActivity under these keys; CONTENTCACHED
                // carries the item's cache flag as it stands at tap time.
                Bundle detail = new Bundle();
                detail.putString("TITLE", aI.judul);
                detail.putString("ID", aI.ID);
                detail.putString("DATE", aI.datetime);
                detail.putBoolean("CONTENTCACHED", aI.contentInCache);
                detail.putString("LINK", aI.link);

                detailIntent.putExtras(detail);
                getActivity().startActivity(detailIntent);
            }
        });
    }

    /**
     * Copies newCollection into a separate list, or returns an empty one when no scrape has run,
     * so the adapter never receives null.
     */
    private List<Object> getArtikelList() {

        List<Object> aL = new ArrayList<Object>();

        if (newCollection != null) {
            aL.addAll(newCollection);
        }

        return aL;
    }

    /**
     * Builds a one-button alert; the OK listener does nothing, so clicking only triggers the
     * dialog's default dismissal.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Set Dialog Title
        alertDialog.setTitle(title);

        // Set Dialog Message
        alertDialog.setMessage(message);

        // Dismiss Dialog Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    /**
     * Inserts one Artikel row per item with ID, Title, Date and Link, leaving Content unset; every
     * element must be an ArtikelItem. Any exception stops the loop silently, and finally prints
     * how many items were reached, e.g. a bad third element prints 2.
     */
    public void saveToCache(List<Object> newColl) {
        connectDatabase();

        int i = 0;
        db = dbHelper.getWritableDatabase();
        try {
            dbHelper.openDatabase();

            for (Object obj : newColl) {

                ContentValues cv = new ContentValues();

                ArtikelItem temp = (ArtikelItem) obj;

                cv.put("ID", temp.ID);
                cv.put("Title", temp.judul);
                cv.put("Date", temp.datetime);
                cv.put("Link", temp.link);

                db.insert("Artikel", null, cv);

                i++;
            }
            db.close();
        } catch (Exception e) {
        } finally {
            System.out.println(i + " NEW ARTICLES CACHED!");
        }

    }

    /**
     * Reads every Artikel row ordered by ID descending into ArtikelItems whose cache flag is true
     * only when Content is non-null, adds each ID to IDSet and tracks the largest ID. dbHelper
     * must already be set by connectDatabase. A non-numeric ID throws in parseInt and the catch
     * logs it, so only the rows read before it are returned. For IDs 12 then 7,
     * latestArticleCacheID moves from 0 to 12 and stays.
     */
    public List<Object> getArticleCachefromDB() {
        List<Object> cacheColl = new ArrayList<Object>();
        String art_ID, art_Title, art_Date, art_Link, art_Content;

        db = dbHelper.getReadableDatabase();

        try {
            cur = db.rawQuery("SELECT * FROM Artikel ORDER BY ID DESC", null);

            int i = 0;

            if (cur.moveToFirst()) {
                cur.moveToFirst();
                while (cur.isAfterLast() == false) {
                    art_ID = cur.getString(cur.getColumnIndex("ID"));
                    art_Title = cur.getString(cur.getColumnIndex("Title"));
                    art_Date = cur.getString(cur.getColumnIndex("Date"));
                    art_Link = cur.getString(cur.getColumnIndex("Link"));
                    art_Content = cur.getString(cur.getColumnIndex("Content"));

                    IDSet.add(art_ID);

                    ArtikelItem temp = null;
                    if (art_Content == null)
                        temp = new ArtikelItem(art_ID, art_Title, "", art_Date, "",
                                art_Link, false);
                    else
                        temp = new ArtikelItem(art_ID, art_Title, "", art_Date, "",
                                art_Link, true);

                    cacheColl.add(temp);
                    i++;

                    if (Integer.parseInt(art_ID) > Integer
                            .parseInt(latestArticleCacheID))
                        latestArticleCacheID = art_ID;

                    cur.moveToNext();

                }
                System.out.println("CACHE : " + i);
            } else {
                // An empty table shows a toast and returns an empty list.
                Toast toast = Toast.makeText(getActivity(), "CACHE EMPTY!",
                        Toast.LENGTH_LONG);
                toast.show();

                System.out.println("CACHE EMPTY");
            }

            cur.close();
        } catch (Exception e) {
            Log.e("error getArticleCachefromDB", e.toString());
        }

        db.close();
        return cacheColl;
    }

    @Override
    public View getInfoCardContent(Context c) {
        return null;
        
    }

    /**
     * Creates a new helper on each call, replacing dbHelper; a failing createDatabase is only
     * logged, and the caller goes on to open the database anyway.
     */
    private void connectDatabase() {
        dbHelper = new DatabaseHelper(getActivity());

        try {

            dbHelper.createDatabase();

        } catch (Exception e) {
            Log.e("err", "unable to create database");
        }
    }

    /**
     * On returning to this screen, looks up the last tapped article's row and, when its Content is
     * non-empty, sets contentInCache on the item at the remembered index. Any exception, such as
     * an index past the end of artikelList, is caught and dropped, and the database is then
     * closed.
     */
    @Override
    public void onResume() {
        Log.i("ACT", "RESUMED");

        if (lastVisitedArticleID != "0") {

            connectDatabase();
            db = dbHelper.getReadableDatabase();

            try {
                cur = db.rawQuery("SELECT * FROM Artikel WHERE ID = ?",
                        new String[] { lastVisitedArticleID });

                if (cur.moveToFirst()) {
                    cur.moveToFirst();
                    while (cur.isAfterLast() == false) {
                        {
                            String cont = cur.getString(cur
                                    .getColumnIndex("Content"));

                            // Mark the last opened article as cached once its content is stored
                            if (cont != null && !cont.isEmpty()) {
                                ArtikelItem aI = (ArtikelItem) artikelList
                                        .get(lastVisitedArticleItemIndex);
                                aI.contentInCache = true;
                                artikelList.set(lastVisitedArticleItemIndex, aI);
                            }
                        }
                        cur.moveToNext();
                    }
                }
                cur.close();
            } catch (Exception e) {
            }

            db.close();
        }
        super.onResume();
    }
}
