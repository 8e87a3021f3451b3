/*
 * Backs the worship checklist with two modes. In check mode, a row's checkbox adds or removes
 * today's record in RecordIbadah. In edit mode, a row's remove button deletes its category from
 * KategoriIbadah. Each change updates the in-memory list, passes the new "checked/total" string to
 * the owning fragment, and writes through a database opened from the helper and closed afterwards.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class IbadahAdapter extends BaseAdapter {
    private Context mContext;
    private List<Object> mIbadah;
    private Fragment implementorF;
    /**
     * True shows the checkbox for marking items done; false shows a remove button instead.
     */
    private boolean mMode;
    /**
     * Replaced by a fresh helper database at the start of each write method, which closes it when
     * done.
     */
    SQLiteDatabase db=null;
	Cursor cur= null;
	String todayDate;
	DatabaseHelper dbHelper;

    /**
     * f must be an EvaluasiIbadahFragment, since both click handlers cast it to report the new
     * count; todayDate is the date key for records written by checkbox clicks.
     */
    public IbadahAdapter(Fragment f, Context c, List<Object> i, DatabaseHelper dbH, SQLiteDatabase sqldb, String todayDate) {
        mContext = c;
        mIbadah = i;
        implementorF = f;
        mMode = true;
        dbHelper = dbH;
        db=sqldb;
        this.todayDate=todayDate;
    }

    @Override
    public int getCount() {
        return mIbadah.size();
    }

    @Override
    public Object getItem(int position) {
        return mIbadah.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Recycled rows are rebound fully: visibility and the click listener are set again for the
        // current mode and position.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.ibadah_list_item, null);
        }

        IbadahItem ibadahItem = (IbadahItem) getItem(position);

        TextView labelIbadah = (TextView) v.findViewById(R.id.label_ibadah);
        labelIbadah.setText(ibadahItem.labelIbadah);

        CheckBox ibadahStat = (CheckBox) v.findViewById(R.id.status_ibadah);
        ImageButton removeBtn = (ImageButton) v.findViewById(R.id.remove_ibadah);

        if (mMode) {
            ibadahStat.setVisibility(View.VISIBLE);
            removeBtn.setVisibility(View.GONE);
            ibadahStat.setChecked(ibadahItem.stat);
            // A click flips the item's flag, reports the new count to the fragment, then inserts
            // or deletes today's record to match.
            ibadahStat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IbadahItem temp = (IbadahItem) getItem(position);
                    temp.stat = !temp.stat;
                    mIbadah.set(position, temp);
                    ((EvaluasiIbadahFragment)implementorF).setMNumIbadah(getStringNumIbadah());
                    updateEvaluation(todayDate, temp.ID_ibadah, temp.stat);
                }
            });
        } else {
            ibadahStat.setVisibility(View.GONE);
            removeBtn.setVisibility(View.VISIBLE);
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IbadahItem temp = (IbadahItem) getItem(position);
                    removeIbadahItem(position, temp.ID_ibadah);
                    
                    ((EvaluasiIbadahFragment)implementorF).setMNumIbadah(getStringNumIbadah());
                }
            });
        }
            
        return v;
    }

    /**
     * Counts checked items against the total, e.g. two of five checked gives "2/5"; an empty list
     * gives "0/0".
     */
    public String getStringNumIbadah() {

        int num = 0;
        for (Object o : mIbadah) {
            IbadahItem ibadahItem = (IbadahItem) o;
            if (ibadahItem.stat) num++;
        }
        return String.valueOf(num) + '/' + String.valueOf(getCount());
    }

    /**
     * The new ID is one above the largest stored ID, e.g. 7 gives 8. If that lookup throws, for
     * example because the cursor has no first row, 99 is used. The item is still appended and the
     * list refreshed after the database closes.
     */
    public void addIbadahItem(Object i) {
        IbadahItem temp=(IbadahItem) i;
        db=dbHelper.getReadableDatabase();
        Integer newID;
        try{
        	try{
        		//Ambil ID terakhir (urut dari terbesar)
        		cur=db.rawQuery("SELECT ID FROM KategoriIbadah ORDER BY ID DESC LIMIT 1", null);
        		cur.moveToFirst();
        		newID=cur.getInt(cur.getColumnIndex("ID"));
        		cur.close();
        		newID++;
        	}catch(Exception e){
	            newID=99;
        		Log.e("error", e.toString());
	        }
        	ContentValues cv=new ContentValues();
        	
        	cv.put("ID", newID);
        	cv.put("Kategori", temp.labelIbadah);
        	db.insert("KategoriIbadah", null, cv);
        	
        	temp.ID_ibadah = newID;
        }catch(Exception e){
        	Log.e("error", e.toString());
        }
        db.close();

        mIbadah.add(i);
        notifyDataSetChanged();
    }

    /**
     * The row leaves the list first, then its category row is deleted by ID.
     */
    public void removeIbadahItem(int position, Integer ID_ibadah) {
        mIbadah.remove(position);
        db=dbHelper.getReadableDatabase();
        try{
        	db.execSQL("DELETE FROM KategoriIbadah WHERE ID="+ID_ibadah);
        }catch(Exception e){
        	
        }
        db.close();

        notifyDataSetChanged();
    }

    /**
     * Only flips the flag; the caller must refresh the list for rows to switch between checkbox
     * and remove button.
     */
    public void toggleMode() {
        mMode = !mMode;
    }

    public boolean getmMode() {
        return mMode;
    }
    
    /**
     * Checking inserts a (date, item) record with CONFLICT_IGNORE, so a row breaking a table
     * constraint is skipped without error. Unchecking deletes every record for that date and item.
     */
    private void updateEvaluation(String date, Integer ID_ibadah, boolean stat){
    	db=dbHelper.getReadableDatabase();
    	try{
        	if(stat){
        		//input data
        		ContentValues cv=new ContentValues();
        		
        		cv.put("ID_date", date);
        		cv.put("Ibadah", ID_ibadah);
        		
        		db.insertWithOnConflict("RecordIbadah", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        	}else{
        		//delete data
        		db.delete("RecordIbadah", "ID_date=? AND Ibadah="+ID_ibadah, new String[]{date});
        	}
        }catch(Exception e){
        	Log.e("error", e.toString());
        }
        db.close();
    }

}
