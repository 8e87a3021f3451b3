/*
 * Shows the five prayer times in a list, each with a checkbox that turns a per-prayer setting on
 * or off. MyArrayAdapter builds each row, restores the box from the stored value and attaches a
 * listener that writes the new state through updateSharedPreference to PreferenceConnector. Row
 * position picks the key, SUBUH through ISYA, in the same order as waktuShalat. The stored value
 * is AKTIF or TIDAK_AKTIF.
 */
package com.solnotro.mellevio;

import mellevio.shalatengine.PreferenceConnector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

public class PengaturanFragment extends AIIFragment {

    private ArrayAdapter<String> mShalatAdapter;
    private ListView mListShalat;
    /**
     * Display labels; index i pairs with case i in both switches of getView, so this order decides
     * which key each row controls.
     */
    private String[] waktuShalat = {"Subuh", "Dzuhur", "Ashar", "Maghrib",
            "Isya"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_pengaturan, container,
                false);
        // Found by the platform id android.R.id.list, which the layout must use.
        mListShalat = (ListView) v.findViewById(android.R.id.list);
        mShalatAdapter = new MyArrayAdapter(getActivity(), R.layout.pengaturan_list_item, waktuShalat);
        mListShalat.setAdapter(mShalatAdapter);

        return v;
    }

    @Override
    public void setupActionItem() {
        
    }
    
    /**
     * Stores status as a string under the given key; the checkbox listener in getView calls it
     * with the uppercase prayer name.
     */
    private void updateSharedPreference(String shalat, String status) {

        PreferenceConnector.writeString(getActivity(), shalat, status);
    }


    @Override
    public View getInfoCardContent(Context c) {
        return null;
    }

    public class MyArrayAdapter extends ArrayAdapter<String> {

        public MyArrayAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Reuses convertView when given and otherwise inflates a row, then sets the label,
         * attaches the listener and only then restores the checkbox.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.pengaturan_list_item, null);
            }

            final TextView tv = (TextView) v.findViewById(R.id.label_shalat);
            CheckBox cb = (CheckBox) v.findViewById(R.id.status_shalat);

            tv.setText(getItem(position));

            // The listener is replaced before setChecked below, so on a recycled row the old
            // listener cannot write the restored state under the previous row's key. When
            // setChecked does change the box, this new listener runs and writes that same state
            // back under this row's key.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // position is captured as final, so each listener stays tied to the row it was
                    // built for.
                    switch (position) {

                        case 0:
                            if (isChecked) {
                                updateSharedPreference("SUBUH", "AKTIF");
                            } else {
                                updateSharedPreference("SUBUH", "TIDAK_AKTIF");
                            }

                            break;

                        case 1:
                            if (isChecked) {
                                updateSharedPreference("DZUHUR", "AKTIF");
                            } else {
                                updateSharedPreference("DZUHUR", "TIDAK_AKTIF");
                            }

                            break;

                        case 2:
                            if (isChecked) {
                                updateSharedPreference("ASHAR", "AKTIF");
                            } else {
                                updateSharedPreference("ASHAR", "TIDAK_AKTIF");
                            }

                            break;

                        case 3:
                            if (isChecked) {
                                updateSharedPreference("MAGHRIB", "AKTIF");
                            } else {
                                updateSharedPreference("MAGHRIB", "TIDAK_AKTIF");
                            }

                            break;

                        case 4:
                            if (isChecked) {
                                updateSharedPreference("ISYA", "AKTIF");
                            } else {
                                updateSharedPreference("ISYA", "TIDAK_AKTIF");
                            }

                            break;

                        // The adapter holds five labels, so positions stop at 4 and none reach
                        // here.
                        default:
                            break;
                    }
                }
            });

            // Any stored value other than TIDAK_AKTIF checks the box, including the DEFAULT
            // fallback for a key never written, so unset prayers show as enabled. On a fresh
            // install SUBUH reads DEFAULT and its box is checked.
            switch (position) {

                case 0:

                    String s = PreferenceConnector.readString(getActivity(),
                            "SUBUH", "DEFAULT");

                    if (s.contentEquals("TIDAK_AKTIF")) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }

                    break;

                case 1:

                    s = PreferenceConnector.readString(getActivity(), "DZUHUR",
                            "DEFAULT");

                    if (s.contentEquals("TIDAK_AKTIF")) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }

                    break;

                case 2:

                    s = PreferenceConnector.readString(getActivity(), "ASHAR",
                            "DEFAULT");

                    if (s.contentEquals("TIDAK_AKTIF")) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }

                    break;

                case 3:

                    s = PreferenceConnector.readString(getActivity(),
                            "MAGHRIB", "DEFAULT");

                    if (s.contentEquals("TIDAK_AKTIF")) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }

                    break;

                case 4:

                    s = PreferenceConnector.readString(getActivity(), "ISYA",
                            "DEFAULT");

                    if (s.contentEquals("TIDAK_AKTIF")) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }

                    break;

                default:
                    break;
            }

            return v;
        }

    }
}
