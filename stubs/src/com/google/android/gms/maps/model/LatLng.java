/*
 * Stand-in for Google Play services' LatLng (not served in a form this app can use): an immutable
 * latitude/longitude pair in degrees, with only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * The values are kept exactly as given, whereas the real LatLng clamps the latitude and wraps
	 * the longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
