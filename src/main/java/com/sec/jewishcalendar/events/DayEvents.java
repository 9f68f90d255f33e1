/*
 * Lists the event occurrences on one Gregorian day and lets the user edit, remove or add them.
 * onCreate titles the screen with the Hebrew and Gregorian date and builds the list through
 * refreshList, which asks every loaded EventProperties for its occurrence on the day and records
 * its global index. Edits and removals look an event up again by that index in
 * GlobalEvents.mEventList, so the index holds only until that list is reloaded from the database.
 * Every return from the edit or new-event screen rebuilds the list.
 */
package com.sec.jewishcalendar.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.jewishcalendar.R;
import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The occurrences that fall on one day, started with the extras YEAR, MONTH (0-based) and DAY.
 * An event can be edited or removed from here, all of them removed, or a new one added.
 */
public class DayEvents extends Activity
{
	/**
	 * Request code for both the edit and the new-event screen; onActivityResult does not tell them
	 * apart.
	 */
	static final int EDIT_EVENT = 0;
	private DateAndTime mDay;
	private List<ConcreteDateEvent> mDayEvents = new ArrayList<ConcreteDateEvent>();
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		Bundle b = getIntent().getExtras();
		// The MONTH extra is 0-based, like Calendar.MONTH, so mDay.m_nMonth is 0-based too.
		mDay = new DateAndTime(b.getInt("YEAR"), b.getInt("MONTH"), b.getInt("DAY"));

		HdateClass hdate = new HdateClass();
		// JewishCal wants months 1..12, hence the + 1.
		JewishCal.SetGdate(hdate, mDay.m_nDay, mDay.m_nMonth + 1, mDay.m_nYear);
		((TextView) findViewById(R.id.list_view_jewish_title)).setText(getResources().getStringArray(R.array.JC_Week)[hdate.hDayWeek]
				+ hdate.toJewishDateString(getResources().getStringArray(R.array.JC_LETTERS),
						getResources().getStringArray(R.array.JC_MONTHS), getResources().getStringArray(R.array.JC_HDAY)));
		((TextView) findViewById(R.id.list_view_greg_title)).setText(mDay.toEventListDateTitleString());

		mListView = (ListView) findViewById(R.id.ListViewId);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions match mDayEvents, because the adapter's texts are built from it in the
				// same order.
				chooseAction(mDayEvents.get(position));
			}
		});
		((Button) findViewById(R.id.create_new_event)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				addEvent();
			}
		});
		((Button) findViewById(R.id.remove_all_events)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				confirmRemoveAll();
			}
		});
		// The grid redraws on any return from here.
		setResult(RESULT_OK);
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Rebuilds whatever the request or result, so a cancelled edit also redraws.
		refreshList();
	}

	private void refreshList()
	{
		mDayEvents.clear();
		List<EventProperties> eventsProperties = GlobalEvents.mEventList.mEventsProperties;
		for (int i = 0; i < eventsProperties.size(); i++)
		{
			// Passing i stores the event's position in the global list inside the occurrence,
			// which edit and remove use later; null means the event does not fall on this day.
			ConcreteDateEvent concreteDateEvent = eventsProperties.get(i).getConcreteEventOnDate(mDay, i);
			if (concreteDateEvent != null)
				mDayEvents.add(concreteDateEvent);
		}
		// Sorted by ConcreteDateEvent's own ordering before the texts are built, keeping the two
		// lists aligned.
		Collections.sort(mDayEvents);

		String[] texts = new String[mDayEvents.size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = mDayEvents.get(i).toString();
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.eventlistitem, texts));
	}

	private void chooseAction(final ConcreteDateEvent concreteDateEvent)
	{
		CharSequence[] actions = {getString(R.string.edit), getString(R.string.remove), getString(R.string.cancellation)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_action_from_list);
		builder.setItems(actions, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// Item 2 is cancel and does nothing beyond closing the dialog.
				if (item == 0)
				{
					// The edit screen gets its event through this static field, as in AlarmNotifications.
					GlobalEvents.m_nSelectedEventId = concreteDateEvent.getGlobalEventsIndex();
					startActivityForResult(new Intent(DayEvents.this, Event.class), EDIT_EVENT);
				}
				else if (item == 1)
				{
					List<ConcreteDateEvent> removed = new ArrayList<ConcreteDateEvent>();
					removed.add(concreteDateEvent);
					removeEvents(removed);
				}
			}
		});
		builder.create().show();
	}

	private void confirmRemoveAll()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.interested_in_removing_all_events);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// A copy of the occurrences shown when OK is pressed, separate from the list that
				// refreshList clears afterwards.
				removeEvents(new ArrayList<ConcreteDateEvent>(mDayEvents));
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/** Deletes the events' rows, then reloads the list and the reminders from the database. */
	private void removeEvents(List<ConcreteDateEvent> concreteDateEvents)
	{
		// All rows are deleted before initFromDb rebuilds mEventList, so during the loop each
		// global index still points at the event it was read from.
		for (ConcreteDateEvent concreteDateEvent : concreteDateEvents)
			GlobalEvents.deleteDbRow(this, GlobalEvents.mEventList.getEventProperties(concreteDateEvent.getGlobalEventsIndex()));
		// Reloads every row; with no sort order given the provider returns them by _id.
		GlobalEvents.initFromDb(this, getContentResolver().query(EventsProvider.CONTENT_URI, null, null, null, null));
		GlobalEvents.initEventAlarm(this, true);
		refreshList();
	}

	/** Opens NewEvent on this day, with the extras that JewishCalendarView.goToNewEvent passes. */
	private void addEvent()
	{
		Intent newEventIntent = new Intent(this, NewEvent.class);
		Calendar c = Calendar.getInstance();
		newEventIntent.putExtra("YEAR", mDay.m_nYear);
		newEventIntent.putExtra("MONTH", mDay.m_nMonth);
		newEventIntent.putExtra("DAY", mDay.m_nDay);
		// Today starts the new event at the current time, e.g. 14:37 when opened at 14:37; any
		// other day starts at 9:00.
		if (c.get(Calendar.YEAR) == mDay.m_nYear && c.get(Calendar.MONTH) == mDay.m_nMonth
				&& c.get(Calendar.DAY_OF_MONTH) == mDay.m_nDay)
		{
			newEventIntent.putExtra("HOUR", c.get(Calendar.HOUR_OF_DAY));
			newEventIntent.putExtra("MINUTE", c.get(Calendar.MINUTE));
		}
		else
		{
			newEventIntent.putExtra("HOUR", 9);
			newEventIntent.putExtra("MINUTE", 0);
		}
		startActivityForResult(newEventIntent, EDIT_EVENT);
	}
}
