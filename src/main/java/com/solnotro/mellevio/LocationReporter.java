/*
 * Keeps one shared instance that gets a device location from the network and GPS providers, turns
 * it into a place name, and pushes that name into MainActivity's drawer. execLocatorTask registers
 * the listener and starts a 15-second timer. The first fix cancels the timer and stops updates; a
 * timeout falls back to a nearest-city lookup on the stored location. setCurrentLocation notifies
 * the single PropertyChangeListener, then either geocodes online through DownloadTask and
 * ParserTask or picks the nearest DaftarLokasi row. onDestroyLocationReporter saves the location
 * to SQLite, where getLocationFromDB reads it back on a later run.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationReporter {
	
	/**
	 * The last location accepted by setCurrentLocation. It is null until a fix arrives or a stored
	 * row is restored, and it is read by the timeout path and by onDestroyLocationReporter.
	 */
	private Location mCurrentLocation; //current location
	private LocationListener mLocationListener;
	/**
	 * Property name carried by every PropertyChangeEvent that setCurrentLocation fires.
	 */
	public static final String CURRENT_LOCATION = "mCurrentLocation";
	/**
	 * Only one listener is held; setLocationChangeListener replaces any earlier one.
	 */
	private PropertyChangeListener listener;
	/**
	 * Built on the first showSettingsDialog call and reused by every later call.
	 */
	private AlertDialog mSettingsDialog = null;
	private LocationManager mLocationManager;
	private LocationProvider mLocationProvider;
	private ConnectivityManager mConnectivityManager;
	private Context mContext;
	
	/**
	 * Timeout for the current locating run. A cancelled Timer cannot be scheduled again, so
	 * execLocatorTask creates a fresh one each run.
	 */
	private Timer t;
	/**
	 * Built from the Context passed to the first getInstance call; later Context arguments are
	 * ignored.
	 */
	private static LocationReporter INSTANCE = null;
	private boolean isGPSServiceEnabled;
	private boolean isNetworkServiceEnabled;
	private DatabaseHelper dbHelper;
	
	private LocationReporter(Context c){
		Log.i("LOCATION_REPORTER","Instance created");
		mContext = c;
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new LocationListener(){
			public void onLocationChanged(Location l){
				// Cancelling the timer first keeps the 15-second fallback from also reporting a
				// result for this run.
				t.cancel();
				Log.i("NC_DB","NETR"+l.getProvider());
				setCurrentLocation(l,false);
				MainActivity.getInstance().stopLoadAnimation();
				// Unregistering after the first fix ends the run with whichever provider answered
				// first.
				mLocationManager.removeUpdates(mLocationListener);
			}
			 
			public void onStatusChanged(String provider, int status, Bundle extras){}
	
			public void onProviderEnabled(String provider){}
	
			public void onProviderDisabled(String provider){}
		};
		
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectDB();
	}
	
	public static LocationReporter getInstance(Context c){
		if(INSTANCE == null){
			INSTANCE = new LocationReporter(c);			
			return INSTANCE;
		}	
		return INSTANCE;
	}
	
	/**
	 * An IOException from createDatabase is only logged, and dbHelper is still kept.
	 */
	private void connectDB(){
		if(dbHelper == null){
    		dbHelper     = new DatabaseHelper(mContext);
    		try {
				dbHelper.createDatabase();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
	}
	
	private void goToLocationSettings()
	{
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		mContext.startActivity(settingsIntent);
	}
	
	/**
	 * Returns false and opens the settings dialog only when both GPS and network providers are
	 * disabled; one enabled provider is enough for true.
	 */
	public boolean checkAvailableProvider(){
		boolean _result = true;
		if(!isGPSServiceActive() && !isNetworkServiceActive()){
			showSettingsDialog();
			_result = false;
		}		
		return _result;
	}
	
	public void showSettingsDialog(){
		try {
			if(mSettingsDialog == null){
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.custom_loc_dialog, null);
				Button b = (Button) v.findViewById(R.id.custom_loc_dialog_okbutton);
				b.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						goToLocationSettings();
						// The dialog is dismissed but kept, so the next showSettingsDialog call
						// shows it again without rebuilding it.
						mSettingsDialog.dismiss();
					}
				});
		
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				mSettingsDialog = builder.create();
				// Touches outside the dialog do not close it.
				mSettingsDialog.setCanceledOnTouchOutside(false);
				mSettingsDialog.setView(v, 0, 0, 0, 0);
				mSettingsDialog.show();
			}else{
				mSettingsDialog.show();
			}
		} catch (Exception e) {
        	// Any failure while building or showing the dialog is replaced by a long toast.
        	Toast.makeText(mContext, "Aktifkan servis lokasi pada perangkat anda!", Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean isGPSServiceActive(){
		// Refreshes the cached flag as a side effect on every check.
		isGPSServiceEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isGPSServiceEnabled;
	}
	
	public boolean isNetworkServiceActive(){
		isNetworkServiceEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return isNetworkServiceEnabled;
	}
	
	/**
	 * Registers with each enabled provider using minTime 0 and minDistance 0, so the first
	 * available fix is delivered at once.
	 */
	public void execLocatorTask(){
		Toast.makeText(mContext, "Pendeteksian lokasi memerlukan aktivasi GPS (aktifkan paket data Anda bila perlu)", Toast.LENGTH_LONG).show();
		if(isNetworkServiceActive())
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
		if(isGPSServiceActive()){
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
		}
		// Drops the timer of an earlier run, so only the latest run's timeout can fire.
		if(t != null)
			t.cancel();
		t = new Timer();
		// If no fix arrives within 15000 ms, updates stop and the nearest-city lookup runs on the
		// UI thread with the previous mCurrentLocation.
		t.schedule(new TimerTask(){
			public void run(){
				mLocationManager.removeUpdates(mLocationListener);
				MainActivity.getInstance().runOnUiThread(new Runnable(){
					public void run(){
						getNearestCityReferenceFromDB(mCurrentLocation);
						Toast.makeText(mContext, "Lokasi terbaru Anda tidak diperoleh",Toast.LENGTH_SHORT).show();
					}
				});
			}
		},15000);
	}
	
	public Location getCurrentLocation(){
		return mCurrentLocation;
		
	}

	/**
	 * Listeners are notified before the name lookup, and oldValue may be null. Either fromDB true
	 * or no network sends the location to the nearest-city lookup: a live GPS fix with a
	 * connection is geocoded online, while a row restored from LokasiSaya is matched against
	 * DaftarLokasi.
	 */
	public void setCurrentLocation(Location newLocation, boolean fromDB){
		Location oldLocation = this.mCurrentLocation;
		this.mCurrentLocation = newLocation;	
		notifyLocationChangeListeners(this,CURRENT_LOCATION,oldLocation,newLocation);
		LatLng latlng = new LatLng(newLocation.getLatitude(), newLocation.getLongitude()); 
		if((!fromDB && isConnectedToNetwork())){			
			if(isConnectedToNetwork()){
				getGeocoderResult(latlng);
			}
		}else{
			getNearestCityReferenceFromDB(newLocation);
		}
	}
	
	/**
	 * Counts a network that is still connecting as connected.
	 */
	public boolean isConnectedToNetwork(){
		NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                              activeNetwork.isConnectedOrConnecting();
        return isConnected;
	}
	
	//Query Location References from Database
	private void getNearestCityReferenceFromDB(Location newLocation){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String nearestCity = "";
		
		try{
			double shortestDistance = 0; Location l;
			Cursor cur = db.rawQuery("SELECT * FROM DaftarLokasi", null);
			if(cur != null){
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					double latitude = cur.getDouble(cur.getColumnIndex("latitude"));
					double longitude = cur.getDouble(cur.getColumnIndex("longitude"));
					// Copies newLocation and overwrites its coordinates to get a Location that
					// distanceTo accepts.
					l = new Location(newLocation);
					l.setLatitude(latitude);
					l.setLongitude(longitude);
					double distance = newLocation.distanceTo(l);
					// The first row seeds the minimum, so the initial 0 never wins the comparison.
					if(cur.isFirst()){
						shortestDistance = distance;
						nearestCity = cur.getString(cur.getColumnIndex("lokasi"));
					}
					else if(distance < shortestDistance){
						shortestDistance = distance;
						nearestCity = cur.getString(cur.getColumnIndex("lokasi"));
					}
					cur.moveToNext();
				}						
			}
			cur.close();
		} catch(Exception e){
			Log.e("error", e.toString());
		}
		db.close();
		Log.i("NC_DB",nearestCity);
		final String res = nearestCity;
		// Posted to the UI thread because this method also runs from the timer thread and
		// ParserTask's background thread.
		MainActivity.getInstance().runOnUiThread(new Runnable(){
			public void run(){
				MainActivity.getInstance().updateDrawerLocTv(res);
				MainActivity.getInstance().stopLoadAnimation();
			}
		});
	}
	
	//Notify the registered PropertyChangeListener
	private void notifyLocationChangeListeners(Object object, String property,Location oldValue, Location newValue){
		if(listener!=null){
			listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
		}
	}

	public void setLocationChangeListener(PropertyChangeListener newListener){
		listener = newListener;	
	}
	
	/**
	 * Uses the network provider's cached fix whenever that provider is enabled and consults GPS
	 * only otherwise. Returns null when both are disabled or no fix is cached.
	 */
	public Location getLastKnownLocation(){
		Location lastKnownLocation = null;
		Log.i("LocationReporter", "getLastKnownLocation " + isNetworkServiceActive() + " : " + isGPSServiceActive());
		if(isNetworkServiceActive()){
			lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}else if(isGPSServiceActive()){
			lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}else{
			Log.i("LocationReporter", "getLastKnownLocation offline");
		}
		return lastKnownLocation;
	}
	
	/**
	 * Restores the last row of LokasiSaya in cursor order through setCurrentLocation with fromDB
	 * true, so its name comes from the nearest-city lookup. Nothing happens when the table is
	 * empty, and the return value is always null.
	 */
	public String getLocationFromDB(){
		Log.i("LocationReporter", "getLastKnownLocation from DB");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cur = db.rawQuery("SELECT * FROM LokasiSaya", null);
			Log.i("getlocationfromDB", cur.getCount()+"");
			
			if(cur.moveToLast()){
				double latitude = cur.getDouble(cur.getColumnIndex("latitude"));
				double longitude = cur.getDouble(cur.getColumnIndex("longitude"));
				// The provider label only serves to construct the Location.
				Location latest = new Location(LocationManager.NETWORK_PROVIDER);
				latest.setLatitude(latitude);
				latest.setLongitude(longitude);
				setCurrentLocation(latest,true);
			}
			cur.close();
		} catch(Exception e){
			Log.e("error", e.toString());
		}
		db.close();
		return null;
	}
	
	/**
	 * Builds a reverse-geocoding request with Indonesian results. For example, lat -6.2 and lng
	 * 106.8 give "…json?sensor=false&latlng=-6.2,106.8&language=id". The request is run by
	 * DownloadTask, then parsed by ParserTask.
	 */
	public void getGeocoderResult(LatLng latLng) {

		String sensor = "sensor=false";
		String language = "&language=id";

		String str_dest = "&latlng="+ latLng.latitude + "," + latLng.longitude;
		String parameters = "https://maps.googleapis.com/maps/api/geocode/json?"+
							sensor+str_dest+language;

		Log.v("NPA.getGeocoderResult", parameters);
		
		// Instantiating DownloadTask to get url contents
		DownloadTask mDownloadTask = new DownloadTask();
		mDownloadTask.execute(parameters);
	}
	
	/** A method to download json data from url */
	String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
				iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString());
		} finally {
			iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}
	
	//--Remove listeners and other cleanups--
	public void onDestroyLocationReporter(){
		mLocationManager.removeUpdates(mLocationListener);
		
		if(t != null)
			t.cancel();
		
		if(mCurrentLocation != null){
			//save last known location to database
			Log.i("SVDB", mCurrentLocation.toString());
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// Reads the drawer's current label, which is why MainActivity calls this before
				// clearing its instance.
				String currLocStr = MainActivity.getInstance().getCurrLocStr();
				Cursor cur;
				// Skips an empty or placeholder label, so only resolved names are stored.
				if(!"".equals(currLocStr) && !"Getting location..".equals(currLocStr))
				{
					cur = db.rawQuery("SELECT * FROM DaftarLokasi WHERE lokasi = ?", new String[]{String.valueOf(currLocStr)});
					// Adds a DaftarLokasi row only when no row has this name, so names learned
					// online become offline references; altitude is fixed at 100.
					if(cur.getCount()<1){
						Log.i("onDESTROYLOCREP","SIMPEN KE DAFTARLOKASI");
						ContentValues cv = new ContentValues();
						cv.put("lokasi", currLocStr);
						cv.put("latitude", mCurrentLocation.getLatitude());
						cv.put("longitude", mCurrentLocation.getLongitude());
						cv.put("altitude", 100);
						db.insertWithOnConflict("DaftarLokasi", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
						Log.i("DB", cur.getCount()+" "+currLocStr);					
					}else{
						Log.i("onDESTROYLOCREP","GA DISIMPEN KE DAFTARLOKASI");
					}
					cur.close();
				}
				cur = db.rawQuery("SELECT * FROM LokasiSaya", null);
				// Clears LokasiSaya once it holds more than 10 rows, then appends one, so the
				// table never exceeds 11 rows: 10 rows grow to 11, and 11 rows reset to 1.
				if(cur.getCount()>10){
					db.execSQL("DELETE FROM LokasiSaya");
					Log.i("SVDB","clearLog");
				}
				ContentValues cv = new ContentValues();
				cv.put("lokasi", currLocStr);
				cv.put("latitude", mCurrentLocation.getLatitude());
				cv.put("longitude", mCurrentLocation.getLongitude());
				cv.put("altitude", 100);
				db.insertWithOnConflict("LokasiSaya", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				Log.i("DB", cur.getCount()+"");
				cur.close();
			} catch(Exception e){
				Log.e("error", e.toString());
			}
			db.close();
		}
	}
	
	/**
	 * Fetches the response off the UI thread; onPostExecute hands the body to ParserTask.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		String data = null;
		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {
			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
				Log.i("DownloadTask", data);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}
	
		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			//result is json
			ParserTask parserTask = new ParserTask();

			// Invokes the thread for parsing the JSON data
			parserTask.execute(result);
		}
	
		
	}
	
	/**
	 * Builds "level3, level1" when the level-3 area is non-empty, otherwise "level1, country". For
	 * example, level3 "A" and level1 "B" give "A, B". A NullPointerException falls back to the
	 * nearest-city lookup, while a JSONException is only logged and leaves the drawer unchanged.
	 */
	private class ParserTask extends AsyncTask<String, Integer, String> {
		// Parsing the data in non-ui thread
		
		@Override
		protected String doInBackground(String... jsonData) {		
			try {
				GeocodeJSONParser mGeocodeJSONParser = new GeocodeJSONParser(new JSONObject(jsonData[0]));
				String level3 = mGeocodeJSONParser.getAddressComponents("administrative_area_level_3");
				String level1 = mGeocodeJSONParser.getAddressComponents("administrative_area_level_1");
				String country = mGeocodeJSONParser.getAddressComponents("country");
				String resT;
				if(!level3.isEmpty())
					resT = level3+", "+level1;
				else resT = level1+", "+country;
				final String res = resT;
				MainActivity.getInstance().runOnUiThread(new Runnable(){
					public void run(){
						MainActivity.getInstance().updateDrawerLocTv(res);						
						MainActivity.getInstance().stopLoadAnimation();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				getNearestCityReferenceFromDB(mCurrentLocation);
			}
			return null;
		}
	}
}
