/*
 * Starts InitAlarmService on each broadcast it gets, so events are loaded and the next alarm is
 * scheduled.
 */
package com.sec.jewishcalendar.events.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmServiceStartReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	Intent serviceIntent = new Intent(context, InitAlarmService.class);
        context.startService(serviceIntent);    
    }
}
