/*
 * Stand-in for Google's maps API (not served in a form this app can use): the map draws nothing
 * but keeps the markers added and the camera position, with only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition;

	GoogleMap() {
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		mCameraPosition = update.mCameraPosition;
	}

	/**
	 * This returns null until moveCamera has been called, unlike the real map, which always
	 * reports its current camera.
	 */
	public final CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
