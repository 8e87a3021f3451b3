/*
 * Stand-in for Google's maps API (not served in a form this app can use): a marker on the map,
 * keeping the options it was added with.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions mOptions;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}
}
