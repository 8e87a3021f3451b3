/*
 * Pairs a prayer label with an on/off status flag.
 */
package com.solnotro.mellevio;

public class ShalatItem {

	String labelShalat;
	boolean status;
	
	public ShalatItem(String l, boolean s) {
		
		labelShalat = l;
		status = s;
	}
}
