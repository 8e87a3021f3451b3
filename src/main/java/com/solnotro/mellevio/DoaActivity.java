/*
 * Shows one prayer picked from a list. The zero-based doa_position extra plus one gives the id_doa
 * looked up in the Doa table through DatabaseHelper. The row's judul, lisan and arti columns fill
 * three text views, and the id chooses an image. init and connectDatabase must run before the
 * lookup because it uses the bound views and the helper. Without extras nothing is loaded and the
 * layout shows as inflated.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

public class DoaActivity extends Activity{
	private TextView judulDoa, lisanDoa, artiDoa;
	private ImageView gambarDoa;
	
	SQLiteDatabase db = null;
	Cursor cur = null;
	DatabaseHelper dbHelper;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doa);
		
		init();
		connectDatabase(); // membuat koneksi ke database
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			int doaPosition = extras.getInt("doa_position");
			// Position 0 maps to id 1, so the list order must match the table's ids.
			getDoaByID(doaPosition + 1);
		}
		
	}
	
	private void init(){
		judulDoa = (TextView)findViewById(R.id.judul_doa);
		lisanDoa = (TextView)findViewById(R.id.teks_lisan_doa);
		artiDoa = (TextView)findViewById(R.id.teks_arti_doa);
		gambarDoa = (ImageView)findViewById(R.id.gambar_arab_doa);
	}
	private void connectDatabase(){
		dbHelper = new DatabaseHelper(this);
		
		try{
			// A failure is only logged, and the lookup still runs against whatever database the
			// helper then opens.
			dbHelper.createDatabase();
		}catch(Exception e){
			Log.e("err","unable to create database");
		}
	}
	
	/**
	 * Reads one row, then closes the cursor and the database. An id with no row leaves the views
	 * unchanged, and any exception during the query is logged.
	 */
	private void getDoaByID(int id_doa){
		db = dbHelper.getReadableDatabase();
		try {
			// The id is an int, so the concatenated SQL holds only digits.
			cur = db.rawQuery("SELECT * FROM Doa WHERE id_doa=" + id_doa, null);
			if (cur.moveToFirst()){
				judulDoa.setText(cur.getString(cur.getColumnIndex("judul")));
				lisanDoa.setText(cur.getString(cur.getColumnIndex("lisan")));
				artiDoa.setText(cur.getString(cur.getColumnIndex("arti")));
				// Keeps the current typeface and adds italics to the meaning text.
				artiDoa.setTypeface(artiDoa.getTypeface(),Typeface.ITALIC);
				
				// Ids 1 to 26 each pick their own drawable; any other id, such as 27, keeps the
				// image from the layout.
				switch (id_doa){
				case 1: gambarDoa.setImageResource(R.drawable.doa_orang_tua);
						break;
				case 2: gambarDoa.setImageResource(R.drawable.doa_dunia_akhirat);
						break;
				case 3: gambarDoa.setImageResource(R.drawable.doa_bila_terlupa_membaca_bismillah);
						break;
				case 4: gambarDoa.setImageResource(R.drawable.doa_mau_makan);
						break;
				case 5: gambarDoa.setImageResource(R.drawable.doa_selesai_makan);
						break;
				case 6: gambarDoa.setImageResource(R.drawable.doa_masuk_rumah);
						break;
				case 7: gambarDoa.setImageResource(R.drawable.doa_keluar_rumah);
						break;
				case 8: gambarDoa.setImageResource(R.drawable.doa_mau_tidur);
						break;
				case 9: gambarDoa.setImageResource(R.drawable.doa_selesai_tidur);
						break;
				case 10: gambarDoa.setImageResource(R.drawable.doa_memakai_pakaian_baru);
						break;
				case 11: gambarDoa.setImageResource(R.drawable.doa_melepaskan_pakaian);
						break;
				case 12: gambarDoa.setImageResource(R.drawable.doa_masuk_wc);
						break;
				case 13: gambarDoa.setImageResource(R.drawable.doa_keluar_wc);
						break;
				case 14: gambarDoa.setImageResource(R.drawable.doa_sebelum_berwudhu);
						break;
				case 15: gambarDoa.setImageResource(R.drawable.doa_menuju_masjid);
						break;
				case 16: gambarDoa.setImageResource(R.drawable.doa_masuk_masjid);
						break;
				case 17: gambarDoa.setImageResource(R.drawable.doa_keluar_masjid);
						break;
				case 18: gambarDoa.setImageResource(R.drawable.doa_dikala_ada_angin_ribut);
						break;
				case 19: gambarDoa.setImageResource(R.drawable.doa_ketika_bercermin);
						break;
				case 20: gambarDoa.setImageResource(R.drawable.doa_ketika_hujan_turun);
						break;
				case 21: gambarDoa.setImageResource(R.drawable.doa_ketika_marah);
						break;
				case 22: gambarDoa.setImageResource(R.drawable.doa_ketika_mendapatkan_musibah);
						break;
				case 23: gambarDoa.setImageResource(R.drawable.doa_ketika_menghadapi_kesusahan);
						break;
				case 24: gambarDoa.setImageResource(R.drawable.doa_ketika_merasa_takut_dan_kesepian_ketika_tidur);
						break;
				case 25: gambarDoa.setImageResource(R.drawable.doa_mimpi_buruk);
						break;
				case 26: gambarDoa.setImageResource(R.drawable.doa_untuk_bayi_yang_baru_lahir);
						break;
				}
				
			}
			cur.close();

		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		// Sits outside the try, so db is closed even when the query threw.
		db.close();
		
	}
}
