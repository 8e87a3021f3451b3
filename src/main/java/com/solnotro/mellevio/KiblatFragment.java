/*
 * Turns the device's position and compass heading into a rotation for the qibla pointer. When the
 * view is created, the position comes from the last known fix of the best enabled coarse,
 * low-power provider, or else from the first LokasiSaya row. segitigaBola turns that position into
 * a bearing toward the fixed Mekkah coordinates. From onResume to onStop, each orientation reading
 * combines that bearing with the heading and passes the result to KiblatView.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class KiblatFragment extends AIIFragment {

    private LocationManager locationManager;
    View bukaPeta;

    /**
     * Position the bearing is computed from. It stays 0.0, 0.0 if neither the provider nor the
     * database yields one.
     */
    private double latMasjid;
    private double lonMasjid;

    private float arahKiblat = 0;
    private float busur = 0;

    private KiblatView kiblatView;
    private SensorManager sensorManager;
    DatabaseHelper dbHelper;
    SQLiteDatabase db = null;
    Cursor cur = null;
    /**
     * Legacy orientation callback: val[0] is the azimuth in degrees.
     */
    private final SensorListener sensorListener = new SensorListener() {
        public void onAccuracyChanged(int sensor, int accuracy) {

        }

        public void onSensorChanged(int sensor, float[] val) {
            updatePerputaran(val[0], getArahKiblat());
        }
    };
    TextView text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_kiblat, container, false);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        String provider = locationManager.getBestProvider(criteria, true);
        // Either no matching enabled provider or no cached fix sends the lookup to the database
        // fallback.
        Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null;

        if (location != null) {
            latMasjid = location.getLatitude();
            lonMasjid = location.getLongitude();
        }else {
            connectDatabase();
            getMyLocation();
        }

        float kiblat = (float) segitigaBola(lonMasjid, latMasjid);
        setArahKiblat(kiblat);

        kiblatView = (KiblatView) v.findViewById(R.id.arahKiblat);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Both arguments are 0, so the first draw uses 360 until a sensor reading brings in the
        // computed bearing.
        updatePerputaran(0, 0);

        return v;
    }

    @Override
    public void setupActionItem() {

    }

    private void updatePerputaran(float _busur, float _arah) {
        // Example: a bearing of 295 with a heading of 30 gives 360 − 295 + 30 = 95.
        busur = 360 - _arah + _busur;
        if (kiblatView != null) {
            kiblatView.setBearing(busur);
            kiblatView.invalidate();
        }
    }

    public void onResume() {
        super.onResume();
        // The listener is registered on each resume and removed only in onStop, so readings still
        // arrive between pause and stop.
        sensorManager.registerListener(sensorListener, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_UI);
    }

    public void onStop() {
        sensorManager.unregisterListener(sensorListener);
        super.onStop();
    }

    /**
     * Computes atan2(sin ΔL, cos φ·tan φK − sin φ·cos ΔL), where 2·x·π/360 converts degrees to
     * radians. An observer on Mekkah's meridian at the equator gets ΔL = 0 and a positive
     * denominator, so the result is 0 (north). Observers east of Mekkah get a negative result,
     * which is shifted, for example −90 to 270.
     */
    public double segitigaBola(double lngMasjid, double latMasjid) {
        //Mekkah
        double lngKabah = 39.82616111;
        double latKabah = 21.42250833;

        double LKLM = lngKabah - lngMasjid;

        double SinLKLM = Math.sin(2 * LKLM * Math.PI / 360);

        double CosLKLM = Math.cos(2 * LKLM * Math.PI / 360);

        double SinLM = Math.sin(2 * latMasjid * Math.PI / 360);

        double CosLM = Math.cos(2 * latMasjid * Math.PI / 360);

        double TanLK = Math.tan(2 * latKabah * Math.PI / 360);

        double penyebut = (CosLM * TanLK) - (SinLM * CosLKLM);

        double kiblat = Math.atan2(SinLKLM, penyebut) * 180 / Math.PI;

        if (kiblat < 0) {
            kiblat += 360;
        }
        return kiblat;
    }

    public float getArahKiblat() {
        return arahKiblat;
    }

    public void setArahKiblat(float arahKiblat) {
        this.arahKiblat = arahKiblat;
    }

    @Override
    public View getInfoCardContent(Context context) {
        return null;
    }


    private void connectDatabase() {
        dbHelper = new DatabaseHelper(getActivity());
        try {
            // A failure is only logged, and getMyLocation still runs afterwards.
            dbHelper.createDatabase();

        } catch (Exception ioe) {
            Log.e("err", "unable to create database");
        }
    }

    private void getMyLocation() {
        db = dbHelper.getReadableDatabase();
        try {

            // Only the first row is used; an empty table leaves the coordinates unchanged.
            cur = db.rawQuery("SELECT * FROM LokasiSaya", null);
            if (cur.moveToFirst()) {

                latMasjid = cur.getDouble(cur.getColumnIndex("latitude"));
                lonMasjid = cur.getDouble(cur.getColumnIndex("longitude"));
            }
            cur.close();
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        db.close();
    }
}
