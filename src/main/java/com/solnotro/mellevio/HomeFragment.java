/*
 * Builds the home screen from the home_card layout and fills two cards in the background: a prayer
 * schedule card, and a card listing today's checked worship items alongside the first unchecked
 * one. Each card has its own AsyncTask. Its doInBackground gathers the data, and its onPostExecute
 * binds the views and hides that card's loading label. The fragment registers with the activity's
 * location reporter in onCreateView and clears that registration in onDestroyView. Until then,
 * each location change reruns the schedule task against the root view kept in pv.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends AIIFragment implements PropertyChangeListener {
    private ListView jadwalShalat_lv;
    private CardAdapter mCardAdapter;
    private InformationCardList mCardListContainer;
    /**
     * Root view from onCreateView, kept so that propertyChange can rebuild the schedule card
     * later.
     */
    private View pv;
    /**
     * Scroll view that the evaluation list's touch listener tells to stop or resume intercepting
     * touches.
     */
    private ScrollView sv;

    @Override
    public void setupActionItem() {

    }

    @Override
    public View getInfoCardContent(Context c) {
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.home_card, container, false);
        // Assigned before either card task starts, because the list's touch listener calls sv
        // directly.
        sv = (ScrollView) v.findViewById(R.id.scroll_card_view);

        // Both loaders run as AsyncTasks, so this method returns before either card holds data;
        // each loading label stays visible until its task's onPostExecute hides it.
        setupEvaluasiIbadah(v);
        setupJadwalShalatCard(v);

        ((MainActivity) getActivity()).getLocationReporter().setLocationChangeListener(this);
        pv= v;

        return v;

    }

    /**
     * Loads the schedule for the reporter's current location, and the stored alarm type per
     * prayer, off the UI thread, then fills fixed rows. Item i of the list goes into row
     * resJadwal[i], so the list must be ordered subuh, zuhur, ashar, maghrib, isya and hold at
     * most five items. A repeat call rebinds the same rows.
     */
    private void setupJadwalShalatCard(View parentView) {
        new AsyncTask<View, Void, Void>(){
            int[] resJadwal = {
                    R.id.card_jadwalshalat_subuh,
                    R.id.card_jadwalshalat_zuhur,
                    R.id.card_jadwalshalat_ashar,
                    R.id.card_jadwalshalat_maghrib,
                    R.id.card_jadwalshalat_isya
            };
            List<Object> l;
            HashMap<String, Integer> mAlarmType;
            View parentView;
            @Override
            protected Void doInBackground(View... params) {
                // Stored in a field because onPostExecute receives only the Void result.
                this.parentView = params[0];
                // A new JadwalShalatFragment is created here only to call its schedule and
                // alarm-setting helpers.
                JadwalShalatFragment jsf = new JadwalShalatFragment();
                l = jsf.getJadwalList(MainActivity.getInstance().getLocationReporter().getCurrentLocation());
                mAlarmType = jsf.getStoredAlarmTypeInfo(MainActivity.getInstance());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after doInBackground, so l and mAlarmType are already
                // filled.
                for (int i=0; i<l.size(); i++) {
                    JadwalAdapter.JadwalItem jadwalItem = (JadwalAdapter.JadwalItem) l.get(i);
                    LinearLayout ll = (LinearLayout) parentView.findViewById(resJadwal[i]);
                    ll.setVisibility(View.VISIBLE);

                    ((ImageButton)ll.getChildAt(1)).setClickable(false);
                    // Child 1 of each row is the alarm icon, made non-clickable because this card
                    // only displays the setting. The switch unboxes the map value, so every
                    // schedule label needs an entry; a value other than the three constants leaves
                    // the icon unchanged.
                    switch (mAlarmType.get(jadwalItem.labelWaktu)) {
                        case AlarmSetterService.ALARM_SOUND:
                            ((ImageButton)ll.getChildAt(1)).setImageResource(R.drawable.btn_alarm_sound);
                            break;
                        case AlarmSetterService.ALARM_VIBRATE:
                            ((ImageButton)ll.getChildAt(1)).setImageResource(R.drawable.btn_alarm_vibrate);
                            break;
                        case AlarmSetterService.ALARM_DISABLED:
                            ((ImageButton)ll.getChildAt(1)).setImageResource(R.drawable.btn_alarm_silent);
                            break;
                    }
                    ((TextView)ll.getChildAt(2)).setText(jadwalItem.angkaWaktu);
                    // The flagged entry is shown at 18sp bold; others at the layout's 16sp.
                    if (jadwalItem.stat) {
                        ((TextView)ll.getChildAt(2)).setTextSize(18);
                        ((TextView)ll.getChildAt(2)).setTypeface(null, Typeface.BOLD);
                    } else {
                        ((TextView)ll.getChildAt(2)).setTextSize(16);
                        ((TextView)ll.getChildAt(2)).setTypeface(null, Typeface.NORMAL);
                    }
                }
                ((TextView)parentView.findViewById(R.id.card_jadwalshalat_loading)).setVisibility(View.GONE);
            }
        }.execute(parentView);
    }

    /**
     * Reads today's worship items off the UI thread, puts the checked labels into the list view,
     * and shows the first unchecked label in its own text view.
     */
    private void setupEvaluasiIbadah(View parentView) {
        final ListView lv = (ListView) parentView.findViewById(R.id.card_evalibadah_checkedibadah_listview);
        // With no checked items the adapter is empty, and the list shows card_evalibadah_empty
        // instead.
        lv.setEmptyView(parentView.findViewById(R.id.card_evalibadah_empty));
        new AsyncTask<View, Void, Void>() {
            View parentView;
            ListView lv;
            String uncheckedItem = "";
            ArrayList <String> checkedIbadahList = new ArrayList<String>();

            @Override
            protected Void doInBackground(View... params) {
                this.parentView = params[0];
                // params carries the root view at index 0 and the list at index 1, matching
                // execute(parentView, lv) below.
                this.lv = (ListView) params[1];
                Calendar c = Calendar.getInstance();
                // The day, full month name and year form the date key passed to getIbadahList;
                // month names follow the default locale.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMMM-yyyy");
                String todayDate = df.format(c.getTime());

                EvaluasiIbadahFragment eif = new EvaluasiIbadahFragment();
                eif.connectDatabase(getActivity());
                List<Object> ibadahList = eif.getIbadahList(todayDate);

                IbadahItem i;
                // Example: A checked, B unchecked, C unchecked gives checkedIbadahList [A] and
                // uncheckedItem "B"; once one unchecked label is stored, later ones are not taken.
                for (Object o : ibadahList) {
                    i = (IbadahItem) o;
                    Log.i("HOME", i.labelIbadah +" : " +i.stat);
                    if (i.stat) {
                        checkedIbadahList.add(i.labelIbadah);
                    } else {
                        if (uncheckedItem == "") {
                            uncheckedItem = i.labelIbadah;
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Each checked label is bound into card_label_ibadah of the card_evalibadah_lvitem
                // row layout.
                lv.setAdapter(new ArrayAdapter<String>(MainActivity.getInstance(),
                        R.layout.card_evalibadah_lvitem,
                        R.id.card_label_ibadah,
                        checkedIbadahList));

                ((ArrayAdapter) lv.getAdapter()).notifyDataSetChanged();
                // The listener returns false for DOWN and MOVE, so the list still handles them
                // itself. It returns true for UP and for any other action, and only UP lets the
                // ScrollView intercept again.
                lv.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Keep the ScrollView from intercepting touches while the list is pressed or dragged
                        boolean ret = false;
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_UP:
                                sv.requestDisallowInterceptTouchEvent(false);
                                ret = true;
                                break;
                            case MotionEvent.ACTION_DOWN:
                                sv.requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                sv.requestDisallowInterceptTouchEvent(true);
                                break;
                            default:
                                ret = true;
                                break;
                        }

                        return ret;
                    }

                });
                TextView unchecked_tv = (TextView) parentView.findViewById(R.id.card_evalibadah_uncheckedibadah);
                // Stays empty when every item is checked or there are no items.
                unchecked_tv.setText(uncheckedItem);
                ((TextView)parentView.findViewById(R.id.card_evalibadah_loading)).setVisibility(View.GONE);
            }
        }.execute(parentView, lv);

    }

    /**
     * Location events may arrive off the UI thread, so the rebuild is posted to it. The event's
     * values are not read; the task asks the reporter for the current location again.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupJadwalShalatCard(pv);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clearing the listener stops later location changes from rebuilding the schedule card
        // through the destroyed view held in pv.
        super.onDestroyView();
        // Unregister callback
        ((MainActivity) getActivity()).getLocationReporter().setLocationChangeListener(null);
    }
}
