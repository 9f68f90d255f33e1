/*
 * Activity with no screen of its own that posts a status-bar reminder, using the event description
 * as title and the start date and time as text, then finishes at once. Tapping the reminder opens
 * AlarmNotifications.
 */
package com.sec.jewishcalendar.events.alarm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sec.jewishcalendar.R;

public class AlarmNotifier extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.app_icon;
		CharSequence tickerText = getString(R.string.event_reminder);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		
		// FLAG_AUTO_CANCEL removes the reminder from the status bar once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Context context = getApplicationContext();
		CharSequence contentTitle = (bundle.getString("EVENT_DESCRIPTION"));
		CharSequence contentText = (bundle.getString("EVENT_START_DATE_AND_TIME"));
		Intent notificationIntent = new Intent(this, AlarmNotifications.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.sound = Uri.parse("content://settings/system/notification_sound");

		// Using the fixed id 1 means a new reminder replaces any earlier one still shown, rather
		// than stacking.
		mNotificationManager.notify(1, notification);
		
		finish();
	}
}
