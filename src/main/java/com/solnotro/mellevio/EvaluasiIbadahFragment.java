/*
 * Lists every KategoriIbadah entry for today, each marked done if a RecordIbadah row exists for
 * today's date. It also lets the user add an entry with the keyboard's Done key or an add button.
 * getIbadahList loads the rows with a LEFT JOIN into IbadahItem objects, which go to an
 * IbadahAdapter. The status TextView is refreshed from the adapter after each add. setupActionItem
 * puts a button in the action bar that toggles the adapter's mode, swaps its icon and redraws the
 * rows.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EvaluasiIbadahFragment extends AIIFragment {
	private ListView mIbadahListView;
	private TextView mNumIbadah;
	private ImageButton mBtnAddIbadah;
	private EditText mEditTextIbadah;
	private IbadahAdapter mIbadahAdapter;
	DatabaseHelper dbHelper;
	
	SQLiteDatabase db = null;
	Cursor cur = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_evalibadah, container, false);		
		
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMMM-yyyy");
		// This uses the same "dd-MMMM-yyyy" pattern and default locale that the ID_date values are
		// compared against in the query.
		String todayDate = df.format(c.getTime());
		
		// Passing null makes the helper use getActivity(). This must run before getIbadahList,
		// which needs dbHelper.
		connectDatabase(null);
		List<Object> ibadahList = getIbadahList(todayDate);
		mIbadahListView = (ListView) v.findViewById(R.id.evalibadah_checkbox);
		mNumIbadah = (TextView) v.findViewById(R.id.evalibadah_status);
		mBtnAddIbadah = (ImageButton) v.findViewById(R.id.btn_add_ibadah);
		mEditTextIbadah = (EditText) v.findViewById(R.id.editText_add_ibadah);
		mIbadahAdapter = new IbadahAdapter(this, getActivity(), ibadahList, dbHelper, db, todayDate);
		mIbadahListView.setAdapter(mIbadahAdapter);
		
		mNumIbadah.setText(mIbadahAdapter.getStringNumIbadah());
		mEditTextIbadah.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				// The handler acts only when the Done action arrives with non-empty text.
				// Returning false leaves the event unconsumed, so the editor's default Done
				// handling still runs.
				if (mEditTextIbadah.getText().length() >= 1
						&& actionId == EditorInfo.IME_ACTION_DONE){
					String newIbadah = mEditTextIbadah.getText().toString();
					if (newIbadah.length() > 0) {
						// A typed entry starts with status false and gets no category ID.
						IbadahItem newI = new IbadahItem(newIbadah, false);
						mIbadahAdapter.addIbadahItem(newI);
						mEditTextIbadah.setText("");
						mNumIbadah.setText(mIbadahAdapter.getStringNumIbadah());
					} else {
						Toast.makeText(getActivity(), "Beri nama ibadahmu",
								Toast.LENGTH_LONG).show();
					}
				}
				return false;
			}
			
		});
		mBtnAddIbadah.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Empty text is ignored here with no message. Unlike the Done path, this one also
				// hides the soft keyboard.
				if (mEditTextIbadah.getText().length() >= 1){
					IbadahItem newI = new IbadahItem(mEditTextIbadah.getText().toString(), false);
					mIbadahAdapter.addIbadahItem(newI);
					mEditTextIbadah.setText("");
					mNumIbadah.setText(mIbadahAdapter.getStringNumIbadah());
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextIbadah.getWindowToken(), 0);
				}
			}
			
		});
		
		return v;
	}

	@Override
	public void setupActionItem() {
		// The button starts with the ab_remove icon.
		final AIIActionItem remToggle = 
        		new AIIActionItem(getActivity(), R.drawable.ab_remove);		
		remToggle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mIbadahAdapter.toggleMode();
				// After the toggle, a true mode shows ab_remove and a false one shows ab_add.
				// invalidateViews then forces every visible row to redraw for the new mode.
				if (mIbadahAdapter.getmMode()){
					remToggle.setImageResource(R.drawable.ab_remove); 
				} else {
					remToggle.setImageResource(R.drawable.ab_add);
				}
				mIbadahListView.invalidateViews();
			}			
		});
		
		mActionBarContainer.addView(remToggle);
	}
	
	public List<Object> getIbadahList(String date){
		List<Object> tIbadahList = new ArrayList<Object>();
		db = dbHelper.getReadableDatabase();
		try {

			// The LEFT JOIN keeps every category, and ID_date is null where no record matches the
			// date. For example, three categories with one recorded today give three items, one of
			// them true.
			String qr = "SELECT * FROM KategoriIbadah "
					+ "LEFT JOIN "
					+ "(SELECT * FROM RecordIbadah "
					+ "WHERE ID_date = ?) "
					+ "ON Ibadah = ID";
			cur = db.rawQuery(qr, new String[] { date });
			// With no rows the method returns an empty list, and the cursor is still closed.
			if (cur.moveToFirst()){
				
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					String kategoriIbadah = cur.getString(cur.getColumnIndex("Kategori"));
					boolean status = false;
					if (cur.getString(cur.getColumnIndex("ID_date")) != null){
						status = true;
					}
					Integer ID_ibadah = cur.getInt(cur.getColumnIndex("ID"));
					tIbadahList.add(new IbadahItem(ID_ibadah, kategoriIbadah, status));
					cur.moveToNext();
				}
				
			} 
			cur.close();
		} catch(Exception err) {
			Log.e("error", err.toString());
		}
		// The handle is closed after every call, including after an error, because this line is
		// outside the try block.
		db.close();
		return tIbadahList;
	}
	
	/**
	 * This lets other code replace the count text after onCreateView has set mNumIbadah.
	 */
	public void setMNumIbadah(String s){
		mNumIbadah.setText(s);
	}
	
	public void connectDatabase(Activity a) {
		if ( a == null )
			dbHelper = new DatabaseHelper(getActivity());
		else
			dbHelper = new DatabaseHelper(a);
			
		try {
			dbHelper.createDatabase();
		} catch (Exception err) {
			// A failure is only logged, and getIbadahList still queries through this helper
			// afterwards.
			Log.e("err","unable to create database");
		}
	}
	
	@Override
	public View getInfoCardContent(Context c) {
		return null;
	}

}
