/*
 * Computes the five daily prayer times for the device's location and, for each prayer, schedules
 * or cancels a wake-up broadcast to AlarmReceiver according to the alarm type stored in
 * preferences. Each refresh reads the alarm types, then computes the times, then schedules,
 * because scheduling reads both maps. The refresh runs in onCreate, on every start command, and
 * when a bound client calls notifyPreferencesUpdated.
 */
package com.solnotro.mellevio;

import mellevio.database.DatabaseHelper;
import mellevio.shalatengine.AlarmReceiver;
import mellevio.shalatengine.FormatWaktu;
import mellevio.shalatengine.PrayTime;
import mellevio.shalatengine.PreferenceConnector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AlarmSetterService extends Service
{
	private final IBinder binder = new AlarmSetterBinder();
    private Context mContext;
    HashMap<String,FormatWaktu> mAlarmTime;
    HashMap<String,Integer> mAlarmType;
    Location oldLocation = null;
    Location newLocation = null;
    Calendar oldCal =null;
    DatabaseHelper dbHelper;
    SQLiteDatabase db = null;
    Cursor cur = null;
    private static final String LOGTAG = "AlarmSetterService";

    /**
     * Each prayer has its own request code, which keeps the five alarms separate; reusing a code
     * replaces or cancels that prayer's earlier alarm.
     */
    static final int RQS_Subuh = 1;
    static final int RQS_Dzuhur = 2;
    static final int RQS_Ashar = 3;
    static final int RQS_Maghrib = 4;
    static final int RQS_Isya = 5;
    /**
     * These values are stored per prayer in preferences, and a missing preference reads as
     * ALARM_DISABLED.
     */
    public static final int ALARM_SOUND = 0;
    public static final int ALARM_VIBRATE = 1;
    public static final int ALARM_DISABLED = 2;
	
    /**
     * Gives clients bound in the same process a direct reference to the service, so they can call
     * notifyPreferencesUpdated.
     */
    public class AlarmSetterBinder extends Binder
    {
    	public AlarmSetterService getService(){
            return AlarmSetterService.this;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i(LOGTAG, "AlarmSetterService Binded...");
		return binder;
	}
	
	@Override
	public int onStartCommand(Intent intent,int flags, int startId)
	{
		notifyPreferencesUpdated();
		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	@Override
	public void onCreate()
	{
		mContext = this;
		dbHelper = new DatabaseHelper(mContext);
		// Exceptions from preparing the bundled database are logged and the service carries on;
		// the database is only read later, as a location fallback.
		try{
    		dbHelper.createDatabase();
    	}catch (Exception e){Log.e("err","unable to create database");}
        mAlarmType = getStoredAlarmTypeInfo();
        mAlarmTime = calculateAlarmTime();
        setAllAlarms();
        Log.i(LOGTAG, "AlarmSetterService Created...");
	}
	
	@Override
	public void onDestroy()
	{
		Log.i(LOGTAG, "AlarmSetterService Destroyed...");
		super.onDestroy();
	}

	/**
	 * PrayTime's list is read in the order Subuh, Dzuhur, Ashar, Maghrib, Isya, and these keys
	 * must match the keys in getStoredAlarmTypeInfo.
	 */
	public HashMap<String, FormatWaktu> calculateAlarmTime()
    {
        HashMap<String, FormatWaktu> mAlarmTime = new HashMap<String, FormatWaktu>();
        getCurrentLocation();
        PrayTime prayTime = new PrayTime();
        ArrayList<FormatWaktu> fivePrayerTimes = prayTime.getFivePrayerTime(newLocation.getLatitude(), newLocation.getLongitude());
        FormatWaktu subuh = fivePrayerTimes.get(0);
        FormatWaktu dzuhur = fivePrayerTimes.get(1);
        FormatWaktu ashar = fivePrayerTimes.get(2);
        FormatWaktu maghrib = fivePrayerTimes.get(3);
        FormatWaktu isya = fivePrayerTimes.get(4);
    	mAlarmTime.put("Subuh",subuh);
    	mAlarmTime.put("Dzuhur", dzuhur);
    	mAlarmTime.put("Ashar", ashar);
    	mAlarmTime.put("Maghrib", maghrib);
    	mAlarmTime.put("Isya", isya);
        
        return mAlarmTime;
    }
	/**
	 * Picks the location in three tiers: the network provider's last known fix, then a fix
	 * remembered from an earlier call, then the row of the LokasiSaya table whose status is 'on'.
	 * A fresh fix is saved in oldLocation, so later calls still have a location when the provider
	 * returns null.
	 */
	private void getCurrentLocation()
	{
		newLocation = ((LocationManager)this.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	if(newLocation==null)
    	{
    		if(oldLocation!=null)
    		{
    			newLocation = oldLocation;
    		}
    		else
    		{
    			// no known location yet: fall back to the location stored in the database
    			newLocation = new Location(LocationManager.NETWORK_PROVIDER);
    			db = dbHelper.getReadableDatabase();
    			try{
    				cur = db.rawQuery("SELECT * FROM LokasiSaya WHERE status='on'", null);
    			// If no row has status 'on', the new Location keeps its initial coordinates.
    			if(cur.moveToFirst())
    			{
    				newLocation.setLatitude(cur.getDouble(cur.getColumnIndex("latitude")));
    				newLocation.setLongitude(cur.getDouble(cur.getColumnIndex("longitude")));
    				newLocation.setAltitude(cur.getDouble(cur.getColumnIndex("altitude")));
    			}
    			cur.close();
    			}catch (Exception e){Log.e("error",e.toString());}
    			db.close();
    		}
    	}
    	else
    	{
    		oldLocation = newLocation;
    	}
	}
	/**
	 * Times are looked up by the keys of the type map, so both maps must share the same five
	 * prayer names.
	 */
	public void setAllAlarms()
    {
        FormatWaktu time;
        for(String waktuShalat : mAlarmType.keySet())
        {
            time = mAlarmTime.get(waktuShalat);
            setShalatAlarm(time.getJam(), time.getMenit(), time.getDetik(), waktuShalat);
        }
    }
    /**
     * Builds today's date at the given time and moves it to tomorrow if it is not in the future.
     * For example, at 14:00 a Dzuhur time of 12:05 is set for 12:05 the next day, while an Ashar
     * time of 15:10 stays today.
     */
    private void setShalatAlarm(int hour, int minute, int second, String shalat)
    {
        Calendar currentTime = Calendar.getInstance();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, second);
        alarmTime.set(Calendar.MILLISECOND, 0);
       
        // A time equal to now counts as past, so an alarm that has just fired moves a day ahead
        // when it is rescheduled.
        if(alarmTime.compareTo(currentTime) <= 0)
            alarmTime.add(Calendar.DAY_OF_MONTH, 1);
       
        setAlarm(alarmTime, shalat);
    }
    private void setAlarm(Calendar targetCal, String shalat)
    {
    	Intent intent = new Intent(mContext, AlarmReceiver.class);
    	intent.putExtra("waktu_shalat", shalat);
        // This extra travels with the broadcast, but AlarmReceiver reads the type from preferences
        // again when it fires.
        intent.putExtra("Alarm Type", mAlarmType.get(shalat));
        PendingIntent pendingIntent = null;
        
        if(shalat.contentEquals("Subuh"))
    		{
    		pendingIntent = PendingIntent.getBroadcast(mContext, RQS_Subuh, intent, 0);
    		}
        if(shalat.contentEquals("Dzuhur"))
        {
		pendingIntent = PendingIntent.getBroadcast(mContext, RQS_Dzuhur, intent, 0);
		}
        if(shalat.contentEquals("Ashar"))
        {
		pendingIntent = PendingIntent.getBroadcast(mContext, RQS_Ashar, intent, 0);
		}
        if(shalat.contentEquals("Maghrib"))
    	{
		pendingIntent = PendingIntent.getBroadcast(mContext, RQS_Maghrib, intent, 0);
		}
        if(shalat.contentEquals("Isya"))
    	{
		pendingIntent = PendingIntent.getBroadcast(mContext, RQS_Isya, intent, 0);
		}
        
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        
        // Sound and vibrate schedule the same wake-up alarm, and the receiver decides how to
        // notify. Disabled cancels any alarm that matches this prayer's request code and intent.
        switch(mAlarmType.get(shalat))
        {
            case ALARM_SOUND:
                alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
                break;
            case ALARM_VIBRATE:
                alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
                break;
            case ALARM_DISABLED:
                alarmManager.cancel(pendingIntent);
                break;
        }
    }
    public void notifyPreferencesUpdated()
    {
        Log.i(LOGTAG, "SERVICE UPDATING ALL ALARMS");
        mAlarmType = getStoredAlarmTypeInfo();
        mAlarmTime = calculateAlarmTime();
        setAllAlarms();
    }
    /**
     * Preference keys are the prayer names in upper case, such as SUBUH for Subuh, the same keys
     * AlarmReceiver builds with toUpperCase.
     */
    private HashMap<String,Integer> getStoredAlarmTypeInfo()
    {
        HashMap<String,Integer> mAlarmType = new HashMap<String, Integer>();
        mAlarmType.put("Subuh", PreferenceConnector.readInteger(mContext,"SUBUH", ALARM_DISABLED));
        mAlarmType.put("Dzuhur", PreferenceConnector.readInteger(mContext,"DZUHUR", ALARM_DISABLED));
        mAlarmType.put("Ashar", PreferenceConnector.readInteger(mContext,"ASHAR", ALARM_DISABLED));
        mAlarmType.put("Maghrib", PreferenceConnector.readInteger(mContext,"MAGHRIB", ALARM_DISABLED));
        mAlarmType.put("Isya", PreferenceConnector.readInteger(mContext,"ISYA", ALARM_DISABLED));

        return mAlarmType;
    }
}
