/*
 * Handles an alarm broadcast by loading state without scheduling, then letting handleAlarm notify
 * the user and schedule the next alarm.
 */
package com.sec.jewishcalendar.events.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sec.jewishcalendar.events.GlobalEvents;

public class EventAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("BUG", "entered EventAlarmReceiver::onReceive");
		
		Log.d("BUG", "in EventAlarmReceiver, going to call initEventAlarm");
		// Must come first: in a new process mEventAlarm and mEventList are still null until this
		// creates them.
		GlobalEvents.initEventAlarm(context, false);
		Log.d("BUG", "in EventAlarmReceiver, going to call handleAlarm");
		GlobalEvents.mEventAlarm.handleAlarm();
	}
}
