/*
 * Checks the zmanim screen opened from the calendar's menu on 6 Tevet 5787. With a known last
 * location it lists seventeen times equal to what KosherJava's ComplexZmanimCalendar gives for
 * that place and date. With no location yet it waits and fills in once one arrives, and with every
 * provider disabled it says the location is unknown. setUp pins the default time zone to Jerusalem
 * and tearDown puts the old one back. The screen and the expected values both format times in the
 * default zone.
 */
package com.sec.jewishcalendar;

import static com.sec.jewishcalendar.TestSupport.follow;
import static com.sec.jewishcalendar.TestSupport.menu;
import static com.sec.jewishcalendar.TestSupport.startCalendar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ZmanimTest {

    /**
     * Saved so tearDown can restore the JVM default zone for later tests.
     */
    private TimeZone mZone;
    private LocationManager mLocationManager;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));
        // Robolectric's shadow of this service lets the tests set a last known location, feed
        // updates and disable providers.
        mLocationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /**
     * Each test opens the screen the way a user would: the calendar moved to 6 Tevet 5787, then
     * the zmanim menu item.
     */
    private ZmanimActivity openZmanimOnSixTevet5787() {
        JewishCalendarView calendar = startCalendar();
        calendar.HGoTo(6, 4, 5787);
        menu(calendar, R.id.zmanim);
        return follow(calendar, ZmanimActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theSeventeenTimesOfTheSelectedDayAtTheDevicesPlace() {
        Location jerusalem = new Location(LocationManager.GPS_PROVIDER);
        jerusalem.setLatitude(31.7683);
        jerusalem.setLongitude(35.2137);
        jerusalem.setTime(System.currentTimeMillis());
        shadowOf(mLocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, jerusalem);
        ZmanimActivity zmanim = openZmanimOnSixTevet5787();

        ListView list = (ListView) zmanim.findViewById(R.id.list);
        View header = zmanim.findViewById(R.id.header);
        // 6 Tevet 5787 is Wednesday 16 December 2026.
        assertEquals("Wed 16 December 2026", text(header, R.id.date_gregorian));
        assertEquals("Wed 6 Tevet 5787", text(header, R.id.date_hebrew));
        // Coordinates are shown with four decimals, as -74.0060 in the second test shows.
        assertEquals("31.7683, 35.2137", text(header, R.id.coordinates));

        // The expected times come straight from the library for the same point and zone; Calendar
        // months count from 0, so 11 is December.
        ComplexZmanimCalendar czc = new ComplexZmanimCalendar(new GeoLocation("", 31.7683, 35.2137,
                TimeZone.getTimeZone("Asia/Jerusalem")));
        czc.getCalendar().set(2026, 11, 16);
        Date[] expected = {czc.getAlos16Point1Degrees(), czc.getAlos72(), czc.getMisheyakir11Point5Degrees(),
                czc.getSunrise(), czc.getSofZmanShmaMGA(), czc.getSofZmanShmaGRA(), czc.getSofZmanTfilaMGA(),
                czc.getSofZmanTfilaGRA(), czc.getChatzos(), czc.getMinchaGedola(), czc.getMinchaKetana(),
                czc.getPlagHamincha(), czc.getCandleLighting(), czc.getSunset(), czc.getTzais(), czc.getTzais72(),
                czc.getSolarMidnight()};
        String[] labels = {"Dawn (16.1°)", "Dawn (72 minutes)", "Earliest tallis and tefillin", "Sunrise",
                "Latest Shema (MGA)", "Latest Shema (GRA)", "Latest morning prayer (MGA)", "Latest morning prayer (GRA)",
                "Midday", "Earliest Mincha", "Mincha Ketana", "Plag HaMincha", "Candle lighting", "Sunset",
                "Nightfall (3 stars)", "Nightfall (72 minutes)", "Midnight"};
        DateFormat format = android.text.format.DateFormat.getTimeFormat(zmanim);
        // Position 0 is a row that is there even without times, as the single row of the other
        // tests shows, so time i sits at position i+1.
        assertEquals(18, list.getAdapter().getCount());
        for (int i = 0; i < 17; i++) {
            View row = list.getAdapter().getView(i + 1, null, list);
            assertEquals(labels[i], text(row, R.id.label));
            // The label is the failure message, so a mismatch names the time that differs.
            assertEquals(labels[i], format.format(expected[i]), text(row, R.id.time));
        }
        // Pins one value in readable form; the platform time format may put a narrow no-break
        // space before AM, which is replaced before comparing.
        assertEquals("6:32 AM", format.format(expected[3]).replace('\u202f', ' '));
    }

    @Test
    public void theTimesWaitForALocationToArrive() {
        ZmanimActivity zmanim = openZmanimOnSixTevet5787();
        ListView list = (ListView) zmanim.findViewById(R.id.list);
        assertEquals(zmanim.getString(R.string.zmanim_progress), text(zmanim.findViewById(R.id.header), R.id.address));
        assertEquals(1, list.getAdapter().getCount());
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(40.7128);
        place.setLongitude(-74.006);
        shadowOf(mLocationManager).simulateLocation(place);
        // simulateLocation hands the fix to the registered listener, and idling the main looper
        // lets the screen handle it before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("40.7128, -74.0060", text(zmanim.findViewById(R.id.header), R.id.coordinates));
        assertEquals(18, list.getAdapter().getCount());
    }

    @Test
    public void withoutAnyLocationTheScreenSaysSo() {
        // Every provider is disabled, so the screen cannot wait for a location.
        for (String provider : mLocationManager.getAllProviders())
            shadowOf(mLocationManager).setProviderEnabled(provider, false);
        ZmanimActivity zmanim = openZmanimOnSixTevet5787();
        assertEquals(zmanim.getString(R.string.location_unknown), text(zmanim.findViewById(R.id.header), R.id.address));
        assertEquals(1, ((ListView) zmanim.findViewById(R.id.list)).getAdapter().getCount());
    }
}
