/*
 * Handles each prayer alarm broadcast: it restarts AlarmSetterService, which reschedules every
 * alarm, and posts a notification that opens MainActivity. The notification's form comes from the
 * prayer's alarm type, read from preferences when the alarm fires: the bundled azan sound for
 * ALARM_SOUND, a vibration for ALARM_VIBRATE, and no notification otherwise.
 */
package mellevio.shalatengine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.solnotro.mellevio.AlarmSetterService;
import com.solnotro.mellevio.MainActivity;
import com.solnotro.mellevio.R;

public class AlarmReceiver extends BroadcastReceiver {
	
	private String waktu_shalat = "";
	private int alarmType = 0;
	NotificationManager notificationManager;
    Notification myNotification;
    private static final int MY_NOTIFICATION_ID=1;
    Uri alarmSound;
    Intent serviceIntent;
    AlarmSetterService alarmSetterService;
    
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		Intent myIntent = new Intent(context, MainActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle extras = intent.getExtras();
		if(extras!=null)
		{
			waktu_shalat = extras.getString("waktu_shalat");
		}
		serviceIntent = new Intent(context,AlarmSetterService.class);
		// Starting the service runs its refresh, and the alarm that just fired now lies in the
		// past, so it is set again for the next day.
		context.startService(serviceIntent);
		// Tapping the notification starts MainActivity; FLAG_ACTIVITY_NEW_TASK is added because a
		// receiver has no activity task of its own.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);

		// The key is the prayer name in upper case, for example Subuh becomes SUBUH, which matches
		// the keys AlarmSetterService reads.
		alarmType = PreferenceConnector.readInteger(context,waktu_shalat.toUpperCase(), AlarmSetterService.ALARM_DISABLED);
		if(alarmType==AlarmSetterService.ALARM_SOUND)
        {
        	myNotification = new NotificationCompat.Builder(context)
                    .setContentTitle("Waktu "+waktu_shalat)
                    .setContentText("Shalatlah sebelum dishalatkan")
                    .setTicker("All in Islamic Notification")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.azan_alit_alarm))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.splash_logo)
                    .build();
        }
        else if(alarmType==AlarmSetterService.ALARM_VIBRATE)
        {
        	// This form has no auto-cancel, so it stays after being tapped; the pattern waits,
        	// vibrates, pauses and vibrates for one second each.
        	myNotification = new NotificationCompat.Builder(context)
                    .setContentTitle("Waktu "+waktu_shalat)
                    .setContentText("Shalatlah sebelum dishalatkan")
                    .setTicker("All in Islamic Notification")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[] { 1000, 1000, 1000, 1000 })
                    .setSmallIcon(R.drawable.splash_logo)
                    .build();
            
        } 
        
        notificationManager = 
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID, so each prayer's notification replaces the previous one instead of stacking.
        // A silent or missing type builds none.
        if(myNotification != null)
        	notificationManager.notify(MY_NOTIFICATION_ID, myNotification);
		
		
	}

}
