/*
 * Shows the day's five prayer times as a list and marks the one that comes next, computed from the
 * location reporter's current position. getJadwalList and getInfoCardContent run the same steps:
 * ask PrayTime for five times at a latitude and longitude, format them into the waktu strings,
 * pick the upcoming prayer, and wrap each as a JadwalAdapter item. The first fills the fragment's
 * own list; the second builds a separate ListView for an info card. Alarm types per prayer are
 * read from preferences when the view is created and written back in onPause, just before
 * AlarmSetterService is started. While the view exists the fragment is the reporter's location
 * listener, and each change refills the shared list in place.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;
import mellevio.shalatengine.FormatWaktu;
import mellevio.shalatengine.PerhitunganShalat;
import mellevio.shalatengine.PrayTime;
import mellevio.shalatengine.PreferenceConnector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class JadwalShalatFragment extends AIIFragment implements PropertyChangeListener {

    FormatWaktu subuh;

    FormatWaktu zuhur;

    FormatWaktu ashar;
    /**
     * The formatted times are fields, not locals, so each build overwrites them, and the last call
     * of getJadwalList or getInfoCardContent decides their values.
     */
    String waktuAshar;

    FormatWaktu maghrib;
    String waktuMaghrib;

    FormatWaktu isya;
    String waktuIsya;

    PerhitunganShalat shalat;

    Location location;

    List<Object> jadwalList;

    private Activity mActivity;

    SharedPreferences sharedPreferences;

    DatabaseHelper dbHelper;

    LocationManager locationManager;
    public String metode = "";
    public String userLocation = "";

    SQLiteDatabase db = null;
    Cursor cur = null;

    private JadwalAdapter mJadwalAdapter;
    private ListView mJadwalShalatListView;
    /**
     * Keyed by display name ("Subuh", "Dzuhur", "Ashar", "Maghrib", "Isya") with an ALARM_* value.
     * This same map instance is handed to JadwalAdapter, so whatever it holds at onPause is what
     * gets persisted.
     */
    HashMap<String, Integer> mAlarmType;
    HashMap<String, FormatWaktu> mAlarmTime;
    public static final String JAM_SUBUH = "jamSubuh";
    public static final String MENIT_SUBUH = "menitSubuh";
    static final int RQS_Subuh = 1;
    static final int RQS_Dzuhur = 2;
    static final int RQS_Ashar = 3;
    static final int RQS_Maghrib = 4;
    static final int RQS_Isya = 5;
    /**
     * Alarm type codes stored for each prayer; ALARM_DISABLED is the default for a prayer with no
     * stored value.
     */
    public static final int ALARM_SOUND = 0;
    public static final int ALARM_VIBRATE = 1;
    public static final int ALARM_DISABLED = 2;
    public static final String JADWAL = "jadwal";
    /**
     * Built in onCreateView and started in onPause, so onPause depends on the view having been
     * created first.
     */
    Intent serviceIntent;
    AlarmSetterService alarmSetterService;
    String waktuSubuh;
    String waktuZuhur;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for the later preference reads, preference writes and the service start;
        // getInfoCardContent may replace it with the context it is given.
        mActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i("JSF","ONCREATEVIEW");
        final View v = inflater.inflate(R.layout.fragment_jadwalshalat, container, false);

        serviceIntent = new Intent(mActivity,AlarmSetterService.class);

        // Read before the adapter is created, because the adapter receives this map.
        mAlarmType = getStoredAlarmTypeInfo();
        mAlarmTime = new HashMap();

        // This list instance is kept for the fragment's life: propertyChange clears and refills it
        // rather than replacing it, because the adapter holds a reference to it.
        jadwalList = getJadwalList(MainActivity.getInstance().getLocationReporter().getCurrentLocation());
        mJadwalShalatListView = (ListView) v.findViewById(R.id.jadwal_shalat_list);
        mJadwalAdapter = new JadwalAdapter(this,mActivity, jadwalList,false,true,mAlarmType);
        mJadwalShalatListView.setAdapter(mJadwalAdapter);

        ((MainActivity)getActivity()).getLocationReporter().setLocationChangeListener(this);

        return v;
    }

    /**
     * Looks up each prayer under its upper-case key and falls back to ALARM_DISABLED. The keys
     * match what updateSharedPreference writes, since "Subuh".toUpperCase() is "SUBUH".
     */
    public HashMap<String, Integer> getStoredAlarmTypeInfo() {
        HashMap<String, Integer> mAlarmType = new HashMap();
        mAlarmType.put("Subuh", PreferenceConnector.readInteger(mActivity, "SUBUH", ALARM_DISABLED));
        mAlarmType.put("Dzuhur", PreferenceConnector.readInteger(mActivity, "DZUHUR", ALARM_DISABLED));
        mAlarmType.put("Ashar", PreferenceConnector.readInteger(mActivity, "ASHAR", ALARM_DISABLED));
        mAlarmType.put("Maghrib", PreferenceConnector.readInteger(mActivity, "MAGHRIB", ALARM_DISABLED));
        mAlarmType.put("Isya", PreferenceConnector.readInteger(mActivity, "ISYA", ALARM_DISABLED));
        return mAlarmType;
    }

    /**
     * Same lookup as the overload above, but it reads through the given activity instead of the
     * cached mActivity, so it can run before one has been stored.
     */
    public HashMap<String, Integer> getStoredAlarmTypeInfo(Activity activity) {
        HashMap<String, Integer> mAlarmType = new HashMap();
        mAlarmType.put("Subuh", PreferenceConnector.readInteger(activity, "SUBUH", ALARM_DISABLED));
        mAlarmType.put("Dzuhur", PreferenceConnector.readInteger(activity, "DZUHUR", ALARM_DISABLED));
        mAlarmType.put("Ashar", PreferenceConnector.readInteger(activity, "ASHAR", ALARM_DISABLED));
        mAlarmType.put("Maghrib", PreferenceConnector.readInteger(activity, "MAGHRIB", ALARM_DISABLED));
        mAlarmType.put("Isya", PreferenceConnector.readInteger(activity, "ISYA", ALARM_DISABLED));
        return mAlarmType;
    }

    @Override
    public View getInfoCardContent(Context context) {
        // The context must be an Activity or this cast throws ClassCastException.
        mActivity = (Activity) context;
        Location location = MainActivity.getInstance().getLocationReporter().getCurrentLocation();
        PrayTime prayTime = new PrayTime();
        // Results are read by index in prayer order: 0 Subuh, 1 Dzuhur, 2 Ashar, 3 Maghrib, 4
        // Isya.
        ArrayList<FormatWaktu> fivePrayerTimes = prayTime.getFivePrayerTime(location.getLatitude(),location.getLongitude());
        FormatWaktu subuh = fivePrayerTimes.get(0);
        FormatWaktu zuhur = fivePrayerTimes.get(1);
        FormatWaktu ashar = fivePrayerTimes.get(2);
        FormatWaktu maghrib = fivePrayerTimes.get(3);
        FormatWaktu isya = fivePrayerTimes.get(4);
        //if menit dibawah 10
        if (subuh.getJam() < 10) {
            if (subuh.getMenit() < 10) {
                waktuSubuh = "0"+subuh.getJam() + ":0" + subuh.getMenit();
            }else{
                waktuSubuh = "0"+subuh.getJam() + ":" + subuh.getMenit();
            }
        } else {
            if (subuh.getMenit() < 10) {
                waktuSubuh = subuh.getJam() + ":0" + subuh.getMenit();
            }else{
                waktuSubuh = subuh.getJam() + ":" + subuh.getMenit();
            }
        }
        if (zuhur.getMenit() < 10) {
            waktuZuhur = zuhur.getJam() + ":0" + zuhur.getMenit();
        }else{
            waktuZuhur = zuhur.getJam() + ":" + zuhur.getMenit();
        }
        if (ashar.getMenit() < 10) {
            waktuAshar = ashar.getJam() + ":0" + ashar.getMenit();
        }else{
            waktuAshar = ashar.getJam() + ":" + ashar.getMenit();
        }
        if (maghrib.getMenit() < 10) {
            waktuMaghrib = maghrib.getJam() + ":0" + maghrib.getMenit();
        }else{
            waktuMaghrib = maghrib.getJam() + ":" + maghrib.getMenit();
        }
        if (isya.getMenit() < 10) {
            waktuIsya = isya.getJam() + ":0" + isya.getMenit();
        }else{
            waktuIsya = isya.getJam() + ":" + isya.getMenit();
        }
        boolean flagSubuh = false, flagDzuhur = false, flagAshar = false, flagMaghrib = false, flagIsya = false;
        List<Object> jL = new ArrayList<Object>();

        Calendar currentTime = Calendar.getInstance();

        // mark the next upcoming prayer; after Isya the next one is Subuh
        if((isya.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (isya.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| isya.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
            if((maghrib.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (maghrib.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| maghrib.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
                if((ashar.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (ashar.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| ashar.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
                    if((zuhur.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (zuhur.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| zuhur.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
                        if((subuh.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (subuh.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| subuh.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
                            flagSubuh = true;
                        }
                        else {
                            flagDzuhur = true;
                        }
                    }
                    else {
                        flagAshar = true;
                    }
                }
                else {
                    flagMaghrib = true;
                }
            }
            else {
                flagIsya = true;
            }
        }
        else {
            flagSubuh = true;
        }
        // The order in which items are added fixes the row order.
        jL.add(new JadwalAdapter.JadwalItem("Subuh",waktuSubuh,flagSubuh));
        jL.add(new JadwalAdapter.JadwalItem("Dzuhur",waktuZuhur,flagDzuhur));
        jL.add(new JadwalAdapter.JadwalItem("Ashar",waktuAshar,flagAshar));
        jL.add(new JadwalAdapter.JadwalItem("Maghrib",waktuMaghrib,flagMaghrib));
        jL.add(new JadwalAdapter.JadwalItem("Isya",waktuIsya,flagIsya));

        // A fresh ListView is built on every call, separate from the fragment's own list. Its
        // adapter gets a null fragment and is not given mAlarmType.
        ListView lv = new ListView(context);
        lv.setDivider(new PaintDrawable(Color.parseColor("#488e6b")));
        lv.setDividerHeight((int) convertDPToPixel(context, 1));
        lv.setAdapter(new JadwalAdapter(null,context,jL,true));
        // Width wraps the content, but the height is fixed at 550 dp, so the card keeps the same
        // height whatever the rows need.
        lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) convertDPToPixel(context,550)));
        lv.invalidateViews();
        lv.setSelector(R.color.md__transparent);
        return lv;
    }

    /**
     * Scales against 160 dpi. At 480 dpi, 550 dp gives 1650 px; at 160 dpi it gives 550 px.
     */
    public float convertDPToPixel(Context context,float dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public void setupActionItem() {
    }


    /**
     * Builds the five items for the given location. Its coordinates are read directly, so currLoc
     * must not be null.
     */
    public List<Object> getJadwalList(Location currLoc) {
        PrayTime p = new PrayTime();
        ArrayList<FormatWaktu> fivePrayerTimes = p.getFivePrayerTime(currLoc.getLatitude(),currLoc.getLongitude());
        FormatWaktu subuh = fivePrayerTimes.get(0);
        FormatWaktu zuhur = fivePrayerTimes.get(1);
        FormatWaktu ashar = fivePrayerTimes.get(2);
        FormatWaktu maghrib = fivePrayerTimes.get(3);
        FormatWaktu isya = fivePrayerTimes.get(4);
        //if menit dibawah 10
        if (subuh.getJam() < 10) {
            if (subuh.getMenit() < 10) {
                waktuSubuh = "0"+subuh.getJam() + ":0" + subuh.getMenit();
            }else{
                waktuSubuh = "0"+subuh.getJam() + ":" + subuh.getMenit();
            }
        } else {
            if (subuh.getMenit() < 10) {
                waktuSubuh = subuh.getJam() + ":0" + subuh.getMenit();
            }else{
                waktuSubuh = subuh.getJam() + ":" + subuh.getMenit();
            }
        }
        if (zuhur.getMenit() < 10) {
            waktuZuhur = zuhur.getJam() + ":0" + zuhur.getMenit();
        }else{
            waktuZuhur = zuhur.getJam() + ":" + zuhur.getMenit();
        }
        if (ashar.getMenit() < 10) {
            waktuAshar = ashar.getJam() + ":0" + ashar.getMenit();
        }else{
            waktuAshar = ashar.getJam() + ":" + ashar.getMenit();
        }
        if (maghrib.getMenit() < 10) {
            waktuMaghrib = maghrib.getJam() + ":0" + maghrib.getMenit();
        }else{
            waktuMaghrib = maghrib.getJam() + ":" + maghrib.getMenit();
        }
        if (isya.getMenit() < 10) {
            waktuIsya = isya.getJam() + ":0" + isya.getMenit();
        }else{
            waktuIsya = isya.getJam() + ":" + isya.getMenit();
        }

        boolean flagSubuh = false, flagDzuhur = false, flagAshar = false, flagMaghrib = false, flagIsya = false;
        List<Object> jL = new ArrayList<Object>();

        Calendar currentTime = Calendar.getInstance();

        // mark the next upcoming prayer; after Isya the next one is Subuh
        if((isya.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (isya.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| isya.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
            if((maghrib.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (maghrib.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| maghrib.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
                if((ashar.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (ashar.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| ashar.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
                    if((zuhur.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (zuhur.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| zuhur.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
                        if((subuh.getJam()>=currentTime.get(Calendar.HOUR_OF_DAY) && (subuh.getJam()!= currentTime.get(Calendar.HOUR_OF_DAY)|| subuh.getMenit()>=currentTime.get(Calendar.MINUTE)))) {
                            flagSubuh = true;
                        }
                        else {
                            flagDzuhur = true;
                        }
                    }
                    else {
                        flagAshar = true;
                    }
                }
                else {
                    flagMaghrib = true;
                }
            }
            else {
                flagIsya = true;
            }
        }
        else {
            flagSubuh = true;
        }
        jL.add(new JadwalAdapter.JadwalItem("Subuh",waktuSubuh,flagSubuh));
        jL.add(new JadwalAdapter.JadwalItem("Dzuhur",waktuZuhur,flagDzuhur));
        jL.add(new JadwalAdapter.JadwalItem("Ashar",waktuAshar,flagAshar));
        jL.add(new JadwalAdapter.JadwalItem("Maghrib",waktuMaghrib,flagMaghrib));
        jL.add(new JadwalAdapter.JadwalItem("Isya",waktuIsya,flagIsya));
        return jL;
    }

    @Override
    public void onPause() {
        // Preferences are written before the service is started, so the stored alarm types are
        // already current when it starts.
        super.onPause();
        updateAlarmSharedPreferences();
        mActivity.startService(serviceIntent);
    }

    private void updateAlarmSharedPreferences() {
        // Every key is written, including prayers left at ALARM_DISABLED.
        for (String s : mAlarmType.keySet()) {
            updateSharedPreference(s, mAlarmType.get(s));
        }
    }

    private void updateSharedPreference(String shalat, Integer alarmType) {
        // Upper-casing maps the display name back to its stored key, for example "Dzuhur" to
        // "DZUHUR".
        PreferenceConnector.writeInteger(mActivity, shalat.toUpperCase(), alarmType);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Any event triggers a full recompute, whatever property changed. notifyDataSetChanged
        // then redraws the rows from the refilled list.
        jadwalList.clear();
        jadwalList.addAll(getJadwalList(MainActivity.getInstance().getLocationReporter().getCurrentLocation()));
        mJadwalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared here so that location changes stop reaching propertyChange once
        // the view and its adapter are gone.
        super.onDestroyView();
        ((MainActivity)getActivity()).getLocationReporter().setLocationChangeListener(null);
    }
}
