/*
 * Static helpers over the default SharedPreferences of the given context; each call looks the
 * store up again, and each write goes through a fresh editor.
 */
package mellevio.shalatengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's shared preferences.
 */
public class PreferenceConnector {

	/**
	 * No instances; everything is static.
	 */
	private PreferenceConnector() {}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int readInteger(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void writeInteger(Context context, String key, int value) {
		// commit writes to storage before it returns, so a read that follows on the same thread
		// sees the new value.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static String readString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
