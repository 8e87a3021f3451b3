/*
 * Stand-in for Google's maps API (not served in a form this app can use): the map view draws
 * nothing and only holds its GoogleMap, with only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap mMap = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This never returns null, unlike the real getMap, which can.
	 */
	public final GoogleMap getMap() {
		return mMap;
	}
}
