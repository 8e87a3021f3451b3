package com.solnotro.mellevio;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A class to parse the GeocodingGoogleV3 Webservice */
public class GeocodeJSONParser {

	private JSONObject jObject;
    private JSONArray address_components;
    
 // Receives a JSONObject returned by a GeocodingGoogleV3
    public GeocodeJSONParser(JSONObject jObject){
    	this.jObject = jObject;
    	
    	try {
    		// Start parsing the Google geocoding webService
    		address_components = jObject
    				.getJSONArray("results")
    				.getJSONObject(0)
    				.getJSONArray("address_components");
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
      
    // Method Decode String to get Address components from a GeocodingGoogleV3
    public String getAddressComponents(String component_name){
    	String result = "";
    	try{
    		for( int i = 0; i < address_components.length(); i++ ){
    			String types_string = address_components.getJSONObject(i).getJSONArray("types").toString();
    			Log.i("GEOJSONPARSER",  types_string);
    			// Matches by substring on the JSON text of the types array, so "locality" also
    			// matches "sublocality". The first matching component wins, and "" is returned
    			// when none matches.
    			if( types_string.indexOf(component_name) != -1 ){
    				result = address_components.getJSONObject(i).getString("long_name");
    				break;
    			}
    		}
    		return result;
    	}catch (JSONException e){
    		e.printStackTrace();
    	}
    	
    	return result;
    }    
}
