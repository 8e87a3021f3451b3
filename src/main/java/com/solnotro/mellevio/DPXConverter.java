/*
 * Converts between density-independent pixels and pixels using the display density, rounding to
 * the nearest whole value.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.content.res.Resources;

public class DPXConverter {
	
	public Context mContext;
	
	public DPXConverter(Context mContext) {
		this.mContext = mContext;
	}
	
	public int getPixelFromDP(int dp) {
		// Converting dp to pixel
		Resources r = mContext.getResources();
		float metrics = r.getDisplayMetrics().density;
		// At density 1.5, 3 dp gives (int)(4.5 + 0.5) = 5 px, and getDPFromPixel turns 5 px back
		// into (int)(3.33 + 0.5) = 3 dp.
		int px = (int) (dp * metrics + 0.5f);
		return px;
	}
	
	public int getDPFromPixel(int px) {
		// Converting px to density pixel
		Resources r = mContext.getResources();
		float metrics = r.getDisplayMetrics().density;
		int dp = (int)(px / metrics + 0.5);
		return dp;
	}
}
