/*
 * Feeds a ListView from a list of ArtikelItem objects, showing each item's title and, after a "--
 * " prefix, its datetime field. Rows are recycled: a passed-in convertView is reused, and only its
 * two text views are refilled.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ArtikelAdapter extends BaseAdapter {
	private List<Object> mArtikelList;
	private Context mContext;
	private Fragment mFragment;

	public ArtikelAdapter(Fragment f, Context c, List<Object> l) {
		mContext = c;
		mFragment = f;
		mArtikelList = l;
	}

	@Override
	public int getCount() {
		return mArtikelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArtikelList.get(position);
	}

	/**
	 * The row position doubles as the item ID.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View v = convertView;

		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.artikel_list_item, null);
		}
		// Every list element must be an ArtikelItem, or this cast throws.
		ArtikelItem aI = (ArtikelItem) getItem(position);
		
		TextView judul_artikel_tv = (TextView) v.findViewById(R.id.judul_artikel_list);
		TextView sumber_artikel_tv = (TextView) v.findViewById(R.id.sumber_artikel_list);

		judul_artikel_tv.setText(aI.judul);
		sumber_artikel_tv.setText("-- "+aI.datetime);

		return v;
	}
}
