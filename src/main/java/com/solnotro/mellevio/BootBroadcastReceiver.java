/*
 * Starts AlarmSetterService whenever any broadcast reaches this receiver, without checking the
 * intent's action.
 */
package com.solnotro.mellevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, AlarmSetterService.class);
		context.startService(serviceIntent);
	}

}
