/*
 * Service whose start loads the events and schedules the next alarm through GlobalEvents. When
 * destroyed it broadcasts a start request so a receiver for that action can start it again.
 */
package com.sec.jewishcalendar.events.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sec.jewishcalendar.events.GlobalEvents;

public class InitAlarmService extends Service
{
	/**
	 * Set true after the first start; nothing here resets it.
	 */
	public static boolean mBisRunning = false;

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onCreate();
		Log.d("BUG", "entered InitAlarmService::onStart going to call GlobalEvents.initEventAlarm(getBaseContext());");
		GlobalEvents.initEventAlarm(getBaseContext(), true);
		mBisRunning = true;
    }

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	@Override
	  public void onDestroy()
	  {
		Log.d("BUG", "entered InitAlarmService::onDestroy");

		// A plain broadcast with only this action string; any receiver registered for it gets it.
		Intent onDestroyIntent = new Intent("alarm_service_start_request");
		sendBroadcast(onDestroyIntent);
	  }
}
