/*
 * Shows the entries of the doa_harian string array as a list, and tapping a row starts DoaActivity
 * with the tapped row's index in the extra "doa_position". It provides no action items and no info
 * card content.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DoaDoaFragment extends AIIFragment{
	
	private ListView mListDoa;
	private ArrayAdapter<String> mDoaAdapter;
	
	public DoaDoaFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_doadoa, container,false);
		
		String[] doaDoa = getResources().getStringArray(R.array.doa_harian);
		// Each row inflates doa_list_item and shows one string in its label_doa view; rows keep
		// the array order, so a row's position is also its index in doaDoa.
		mDoaAdapter = new ArrayAdapter<String>(getActivity(), R.layout.doa_list_item , R.id.label_doa, doaDoa);
		mListDoa = (ListView) v.findViewById(R.id.doa_list);
		mListDoa.setAdapter(mDoaAdapter);
		
		// OnItem Click, intent to new Activity
		mListDoa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent i = new Intent(getActivity(),DoaActivity.class);
				// The adapter neither filters nor sorts, so position 0 is the first array entry;
				// the key string must match whatever reads this extra.
				i.putExtra("doa_position", position);
				startActivity(i);
			}
		});
		return v;
	}

	@Override
	public void setupActionItem() {
		
	}

	@Override
	public View getInfoCardContent(Context c) {
		// Returning null supplies no info card view for this screen.
		return null;
	}
}
