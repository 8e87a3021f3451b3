/*
 * Turns a Places nearby-search reply into a list of string maps with the keys name, vicinity, lat
 * and lng. The constructor keeps only the results array, and getPlaces walks it again on each
 * call.
 */
package mellevio.mapengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A class to parse the Google Places nearby-search Webservice */
public class PlaceJSONParser {

	private JSONArray results;

	// Receives a JSONObject returned by a Places nearby search
	public PlaceJSONParser(JSONObject jObject){
		try {
			// If the reply has no results array, the error is printed and results stays null,
			// which getPlaces treats as no places.
			results = jObject.getJSONArray("results");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Each place as name, vicinity, lat and lng, in the order of the answer
	public List<HashMap<String, String>> getPlaces(){
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		try{
			for( int i = 0; results != null && i < results.length(); i++ ){
				// name, geometry.location, lat and lng are required: the first place missing one
				// ends the loop, and the places read before it are returned. vicinity uses
				// optString, so a missing one becomes an empty string.
				JSONObject place = results.getJSONObject(i);
				JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
				HashMap<String, String> p = new HashMap<String, String>();
				p.put("name", place.getString("name"));
				p.put("vicinity", place.optString("vicinity"));
				p.put("lat", location.getString("lat"));
				p.put("lng", location.getString("lng"));
				places.add(p);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return places;
	}
}
