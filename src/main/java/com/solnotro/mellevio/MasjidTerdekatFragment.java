/*
 * Puts nearby mosques on a map around the location known when the screen is built. onCreateView
 * reads that location once, centres the map on it and, when a connection is present, starts
 * DownloadTask with a Places nearby-search request built from it. DownloadTask passes the JSON
 * text to ParserTask, and ParserTask's parsed list reaches showMosques on the UI thread. The
 * location stays fixed in mCurrentLatLng for the fragment's life, so the recentre button and every
 * distance measure from that first fix. Without a connection only an alert is shown and no request
 * is made.
 */
package com.solnotro.mellevio;

import mellevio.mapengine.ConnectionDetector;
import mellevio.mapengine.PlaceJSONParser;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the mosques near the current location as markers, and the nearest one with its address
 * and distance in the info panel.
 */
public class MasjidTerdekatFragment extends AIIFragment {

	private static final int RADIUS = 5000; // metres
	private static final float ZOOM = 14;
	private GoogleMap mMap;
	private LatLng mCurrentLatLng;
	private View mInfoWindow;
	private TextView mNamaMasjid, mAlamatMasjid, mJarakMasjid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_masjidterdekat, container, false);
		// The map is taken straight from the MapView here, so mMap is set before the camera moves
		// and before showMosques can add any marker.
		mMap = ((MapView) v.findViewById(R.id.map)).getMap();
		mInfoWindow = v.findViewById(R.id.marker_info_window);
		mNamaMasjid = (TextView) v.findViewById(R.id.namaMasjid);
		mAlamatMasjid = (TextView) v.findViewById(R.id.alamatMasjid);
		mJarakMasjid = (TextView) v.findViewById(R.id.jarakMasjid);

		// Read once; later fixes from the reporter neither move the map nor change the distances.
		Location l = MainActivity.getInstance().getLocationReporter().getCurrentLocation();
		mCurrentLatLng = new LatLng(l.getLatitude(), l.getLongitude());
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, ZOOM));

		// Returns to the stored first fix, not to wherever the device is now.
		v.findViewById(R.id.centerToLocationBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, ZOOM));
			}
		});

		ConnectionDetector cd = new ConnectionDetector(getActivity());
		// The check comes before the request, so an offline device gets the alert and the task
		// chain never starts.
		if (!cd.isConnectingToInternet())
			new ArtikelIslamiFragment().showAlertDialog(getActivity(), null, "Aktifkan koneksi internet Anda untuk mencari masjid terdekat.", false);
		else
			new DownloadTask().execute("https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
					+ mCurrentLatLng.latitude + "," + mCurrentLatLng.longitude + "&radius=" + RADIUS + "&types=mosque");
		return v;
	}

	@Override
	public View getInfoCardContent(Context context) {
		return null;
	}

	@Override
	public void setupActionItem() {

	}

	// A marker for each mosque; the panel shows the one nearest to the current location.
	private void showMosques(List<HashMap<String, String>> places) {
		// Starts at the largest float so the first place always becomes the nearest; a later place
		// replaces it only when strictly closer, so on a tie the earlier one in the answer stays.
		float nearest = Float.MAX_VALUE;
		float[] distance = new float[1];
		for (HashMap<String, String> place : places) {
			double lat = Double.parseDouble(place.get("lat"));
			double lng = Double.parseDouble(place.get("lng"));
			mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(place.get("name")));
			// distanceBetween writes the distance in metres into distance[0]; the one array is
			// reused for every place.
			Location.distanceBetween(mCurrentLatLng.latitude, mCurrentLatLng.longitude, lat, lng, distance);
			if (distance[0] < nearest) {
				nearest = distance[0];
				mNamaMasjid.setText(place.get("name"));
				mAlamatMasjid.setText(place.get("vicinity"));
				// Metres to kilometres with one decimal: 1234 m gives 1.234 and shows as "1.2 km".
				// The decimal mark follows the default locale.
				mJarakMasjid.setText(String.format("%.1f km", nearest / 1000));
				// Made visible only once a place has been found, so an empty list leaves the panel
				// as the layout has it.
				mInfoWindow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Downloads on a background thread, then starts ParserTask from the UI thread.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... url) {
			try {
				// The same download as the place-name lookup's.
				return MainActivity.getInstance().getLocationReporter().downloadUrl(url[0]);
			} catch (Exception e) {
				// Any failure is logged and turned into null, which onPostExecute takes as no
				// result.
				Log.d("Background Task", e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed download leaves the map without markers.
			if (result != null)
				new ParserTask().execute(result);
		}
	}

	/**
	 * Parses on a background thread and shows the mosques on the UI thread.
	 */
	private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
		@Override
		protected List<HashMap<String, String>> doInBackground(String... jsonData) {
			try {
				// A body without a results array still parses here and yields an empty list,
				// because PlaceJSONParser catches that case; only text that is not JSON returns
				// null.
				return new PlaceJSONParser(new JSONObject(jsonData[0])).getPlaces();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> places) {
			// Runs on the UI thread, where showMosques may touch the map and the text views.
			if (places != null)
				showMosques(places);
		}
	}
}
