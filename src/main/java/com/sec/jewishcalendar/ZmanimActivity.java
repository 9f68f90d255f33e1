/*
 * Shows the Gregorian and Hebrew date of one day and seventeen halachic times for it, computed at
 * the device's place. onCreate fills the header with the dates, then takes the newest cached fix
 * of the enabled location providers, or asks every enabled provider for updates until a first fix
 * arrives. onLocationChanged stops all updates, writes the coordinates and address into the header
 * and fills mTimes through ComplexZmanimCalendar. ZmanimAdapter draws one row per entry of mTimes
 * and takes its label, description and colour from the three resource tables at the same index, so
 * those tables and the array built in onLocationChanged must keep one order.
 */
package com.sec.jewishcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The halachic times of the day passed in the extra "date" (milliseconds), at the device's
 * location and in its time zone.
 */
public class ZmanimActivity extends Activity implements LocationListener {

    /** In the order of the times that onLocationChanged computes. */
    private static final int[] LABELS = {
            R.string.time_dawn_16deg, R.string.time_dawn_72min, R.string.time_earliest, R.string.time_sunrise,
            R.string.time_shema_mga, R.string.time_shema_gra, R.string.time_prayers_mga,
            R.string.time_prayers_gra, R.string.time_midday, R.string.time_earliest_mincha,
            R.string.time_mincha, R.string.time_plug_hamincha, R.string.time_candles, R.string.time_sunset,
            R.string.time_nightfall_3stars, R.string.time_nightfall_72min, R.string.time_midnight};
    /**
     * Same length and order as LABELS: getView reads LABELS, DESCRIPTIONS and COLORS at the row's
     * position, and each holds 17 entries to match the 17 times that onLocationChanged builds.
     */
    private static final int[] DESCRIPTIONS = {
            R.string.time_desc_dawn_16deg, R.string.time_desc_dawn_72min, R.string.time_desc_earliest,
            R.string.time_desc_sunrise, R.string.time_desc_shema_mga, R.string.time_desc_shema_gra,
            R.string.time_desc_prayers_mga, R.string.time_desc_prayers_gra, R.string.time_desc_midday,
            R.string.time_desc_earliest_mincha, R.string.time_desc_mincha, R.string.time_desc_plug_hamincha,
            R.string.time_desc_candles, R.string.time_desc_sunset, R.string.time_desc_nightfall_3stars,
            R.string.time_desc_nightfall_72min, R.string.time_desc_midnight};
    /**
     * Colour of each row's label and time; the description text takes the shared time_description
     * colour instead.
     */
    private static final int[] COLORS = {
            R.color.time_dawn_16deg, R.color.time_dawn_72min, R.color.time_earliest, R.color.time_sunrise,
            R.color.time_shema_mga, R.color.time_shema_gra, R.color.time_prayers_mga,
            R.color.time_prayers_gra, R.color.time_midday, R.color.time_earliest_mincha, R.color.time_mincha,
            R.color.time_plug_hamincha, R.color.time_candles, R.color.time_sunset,
            R.color.time_nightfall_3stars, R.color.time_nightfall_72min, R.color.time_midnight};

    /**
     * The day to compute, in milliseconds since the epoch, from the "date" extra, or the current
     * time when the extra is absent.
     */
    private long mDate;
    private LocationManager mLocationManager;
    private View mHeader;
    /**
     * Starts empty, so the list shows only the header until a location is known; it is replaced as
     * a whole, never resized.
     */
    private Date[] mTimes = new Date[0];
    private ZmanimAdapter mAdapter = new ZmanimAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmanim);
        mDate = getIntent().getLongExtra("date", System.currentTimeMillis());

        ListView list = (ListView) findViewById(R.id.list);
        // Inflated against the list but not attached, so its layout parameters suit a list row;
        // addHeaderView does the attaching.
        mHeader = getLayoutInflater().inflate(R.layout.zmanim_header, list, false);
        // Added before setAdapter, which older Android versions require for header views; null
        // data and false keep the header from being selected.
        list.addHeaderView(mHeader, null, false);
        list.setAdapter(mAdapter);
        showDates();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        List<String> providers = mLocationManager.getProviders(true);
        // Keeps the cached fix with the latest timestamp; a provider with no cached fix returns
        // null and is skipped.
        for (String provider : providers) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime()))
                location = last;
        }
        if (location != null) {
            onLocationChanged(location);
        } else if (providers.isEmpty()) {
            // With no enabled provider no fix can come, so nothing is requested or awaited.
            setHeaderText(R.id.address, getString(R.string.location_unknown));
        } else {
            // Every enabled provider is asked with zero minimum time and distance; the first to
            // report wins, because onLocationChanged removes this listener from all of them.
            setHeaderText(R.id.address, getString(R.string.zmanim_progress));
            for (String provider : providers)
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the providers, so a fix arriving after the screen is gone does not call
        // back into it.
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void showDates() {
        Resources res = getResources();
        String[] week = res.getStringArray(R.array.JC_Week);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(mDate);
        HdateClass hdate = new HdateClass();
        // Calendar.MONTH is 0-based and JewishCal expects 1..12, hence the + 1.
        JewishCal.SetGdate(hdate, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
        // hDayWeek runs from 1 for Sunday to 7 for Saturday, so JC_Week is read from index 1;
        // gmonth is 1-based, so JC_GMONTHS takes gmonth - 1.
        setHeaderText(R.id.date_gregorian, week[hdate.hDayWeek] + " " + hdate.gday + " "
                + res.getStringArray(R.array.JC_GMONTHS)[hdate.gmonth - 1] + " " + hdate.gyear);
        setHeaderText(R.id.date_hebrew, week[hdate.hDayWeek] + hdate.toJewishDateString(res.getStringArray(R.array.JC_LETTERS),
                res.getStringArray(R.array.JC_MONTHS), res.getStringArray(R.array.JC_HDAY)));
    }

    private void setHeaderText(int id, String text) {
        ((TextView) mHeader.findViewById(id)).setText(text);
    }

    public void onLocationChanged(Location location) {
        // Done first, so a later fix from another provider does not compute the times again.
        mLocationManager.removeUpdates(this);
        setHeaderText(R.id.coordinates, getString(R.string.location_coords, location.getLatitude(), location.getLongitude()));
        setHeaderText(R.id.address, findAddress(location));

        // The place name is empty; only latitude, longitude and the device's time zone feed the
        // calculation.
        ComplexZmanimCalendar czc = new ComplexZmanimCalendar(new GeoLocation("", location.getLatitude(),
                location.getLongitude(), TimeZone.getDefault()));
        // The library's calendar decides which day the times belong to, so it is moved to mDate
        // before any getter runs.
        czc.getCalendar().setTimeInMillis(mDate);
        mTimes = new Date[] {czc.getAlos16Point1Degrees(), czc.getAlos72(), czc.getMisheyakir11Point5Degrees(),
                czc.getSunrise(), czc.getSofZmanShmaMGA(), czc.getSofZmanShmaGRA(), czc.getSofZmanTfilaMGA(),
                czc.getSofZmanTfilaGRA(), czc.getChatzos(), czc.getMinchaGedola(), czc.getMinchaKetana(),
                czc.getPlagHamincha(), czc.getCandleLighting(), czc.getSunset(), czc.getTzais(), czc.getTzais72(),
                czc.getSolarMidnight()};
        mAdapter.notifyDataSetChanged();
    }

    /** The first address line that Android's Geocoder gives, or an empty text. */
    private String findAddress(Location location) {
        // Without a geocoding back end the address line stays empty and getFromLocation is not
        // called.
        if (!Geocoder.isPresent())
            return "";
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0)
                return addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            // No address: the coordinates still show the place.
        }
        return "";
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    /** One row a zman: its label, its time and its description, in the zman's colour. */
    private class ZmanimAdapter extends BaseAdapter {

        public int getCount() {
            return mTimes.length;
        }

        public Object getItem(int position) {
            return mTimes[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; every field below is set again, so nothing from an earlier
            // position remains.
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.zmanim_item, parent, false);
            int color = getResources().getColor(COLORS[position]);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(LABELS[position]);
            label.setTextColor(color);
            TextView time = (TextView) row.findViewById(R.id.time);
            // The library returns null for a time it cannot compute, such as a dawn angle the sun
            // never reaches at high latitudes; such rows show --:--, others follow the device's
            // 12- or 24-hour setting.
            time.setText(mTimes[position] == null ? "--:--" : android.text.format.DateFormat.getTimeFormat(ZmanimActivity.this).format(mTimes[position]));
            time.setTextColor(color);
            TextView description = (TextView) row.findViewById(R.id.description);
            description.setText(DESCRIPTIONS[position]);
            description.setTextColor(getResources().getColor(R.color.time_description));
            return row;
        }
    }
}
