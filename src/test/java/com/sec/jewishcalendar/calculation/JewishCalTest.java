/*
 * Checks JewishCal's date conversion, holiday codes, Hebrew year strings and date stepping,
 * against KosherJava's JewishCalendar and against fixed cases. HdateClass carries Hebrew fields
 * (hday, hmonth, hyear, hDayWeek) and Gregorian ones (gday, gmonth, gyear) together. SetGdate
 * fills it from a Gregorian date, SetHdate from a Hebrew one, and the Move methods step it in
 * place. Months use this app's numbering, into which appMonth converts KosherJava's.
 */
package com.sec.jewishcalendar.calculation;

import static org.junit.Assert.assertEquals;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** JewishCal against KosherJava's calendar, which counts months from Nisan. */
public class JewishCalTest {

    /**
     * The 22 Hebrew letters in alphabet order, then geresh and gershayim, given to
     * GetJewishYearString.
     */
    private static final String[] LETTERS = {"א", "ב", "ג", "ד", "ה", "ו", "ז", "ח", "ט", "י", "כ", "ל", "מ", "נ",
            "ס", "ע", "פ", "צ", "ק", "ר", "ש", "ת", "׳", "״"};

    /** KosherJava's month number in this app's numbering: Tishrei 1 .. Elul 12, Adar I 13, Adar II 14. */
    private static int appMonth(JewishDate jd) {
        int m = jd.getJewishMonth();
        if (m == 13)
            return 14;
        if (m == 12 && jd.isJewishLeapYear())
            return 13;
        return m >= 7 ? m - 6 : m + 6;
    }

    @Test
    public void conversionsAgreeWithKosherJavaOverTheWholeRange() {
        HdateClass h = new HdateClass();
        HdateClass back = new HdateClass();
        // Every day across two centuries, each converted both ways, so an error on any single day
        // fails with that date as its message.
        for (LocalDate day = LocalDate.of(1900, 9, 24); day.isBefore(LocalDate.of(2100, 9, 13)); day = day.plusDays(1)) {
            JewishDate jd = new JewishDate(day);
            JewishCal.SetGdate(h, day.getDayOfMonth(), day.getMonthValue(), day.getYear());
            String at = day.toString();
            assertEquals(at, jd.getJewishYear(), h.hyear);
            assertEquals(at, appMonth(jd), h.hmonth);
            assertEquals(at, jd.getJewishDayOfMonth(), h.hday);
            // getDayOfWeek gives Monday 1 to Sunday 7; % 7 + 1 turns that into the app's Sunday 1
            // to Saturday 7, so Wednesday 3 becomes 4.
            assertEquals(at, day.getDayOfWeek().getValue() % 7 + 1, h.hDayWeek);
            // Despite its name, GetDayOfMonth returns the number of days in the date's month.
            assertEquals(at, jd.getDaysInJewishMonth(), JewishCal.GetDayOfMonth(h));
            assertEquals(at, jd.isJewishLeapYear() ? 1 : 0, JewishCal.IsYearLeap(h.hyear));

            // The Hebrew date is converted back and must land on the same Gregorian day.
            JewishCal.SetHdate(back, h.hday, h.hmonth, h.hyear);
            assertEquals(at, day.getDayOfMonth(), back.gday);
            assertEquals(at, day.getMonthValue(), back.gmonth);
            assertEquals(at, day.getYear(), back.gyear);
        }
        assertEquals(5661, hebrew(24, 9, 1900).hyear);
    }

    @Test
    public void todayOfThisIssueIsSixTevet5787() {
        HdateClass h = hebrew(16, 12, 2026);
        assertEquals(6, h.hday);
        assertEquals(4, h.hmonth);
        assertEquals(5787, h.hyear);
        assertEquals(4, h.hDayWeek);
    }

    @Test
    public void holidaysAgreeWithKosherJavaInIsraelAndTheDiaspora() {
        // Maps KosherJava's holiday index to the app's holiday code for the days whose code does
        // not depend on the day of the month.
        Map<Integer, Integer> codes = new HashMap<Integer, Integer>();
        int[][] pairs = {{JewishCalendar.FAST_OF_GEDALYAH, 3}, {JewishCalendar.YOM_KIPPUR, 4}, {JewishCalendar.SUCCOS, 5},
                {JewishCalendar.CHOL_HAMOED_SUCCOS, 6}, {JewishCalendar.HOSHANA_RABBA, 7}, {JewishCalendar.SIMCHAS_TORAH, 8},
                {JewishCalendar.CHANUKAH, 9}, {JewishCalendar.TENTH_OF_TEVES, 10}, {JewishCalendar.TU_BESHVAT, 11},
                {JewishCalendar.FAST_OF_ESTHER, 12}, {JewishCalendar.PURIM, 13}, {JewishCalendar.SHUSHAN_PURIM, 14},
                {JewishCalendar.CHOL_HAMOED_PESACH, 16}, {JewishCalendar.YOM_HAATZMAUT, 17}, {JewishCalendar.LAG_BAOMER, 18},
                {JewishCalendar.EREV_SHAVUOS, 19}, {JewishCalendar.SEVENTEEN_OF_TAMMUZ, 21}, {JewishCalendar.TISHA_BEAV, 22},
                {JewishCalendar.TU_BEAV, 23}, {JewishCalendar.YOM_HASHOAH, 24}, {JewishCalendar.YOM_HAZIKARON, 25},
                {JewishCalendar.YOM_YERUSHALAYIM, 26}, {JewishCalendar.EREV_YOM_KIPPUR, 37}};
        for (int[] pair : pairs)
            codes.put(pair[0], pair[1]);
        HdateClass h = new HdateClass();
        // 0 is Israel and 1 the diaspora, matching setInIsrael(diaspora == 0) and GetHolyday's
        // second argument.
        for (int diaspora = 0; diaspora <= 1; diaspora++) {
            for (LocalDate day = LocalDate.of(2019, 9, 30); day.isBefore(LocalDate.of(2030, 9, 28)); day = day.plusDays(1)) {
                JewishCalendar jc = new JewishCalendar(day);
                jc.setInIsrael(diaspora == 0);
                jc.setUseModernHolidays(true);
                JewishCal.SetGdate(h, day.getDayOfMonth(), day.getMonthValue(), day.getYear());
                int expected = codes.getOrDefault(jc.getYomTovIndex(), 0);
                int index = jc.getYomTovIndex();
                int d = h.hday;
                // Days whose code depends on the day: Rosh Hashana's code is its day, 1 or 2;
                // Pesach 15 is 15, 16 is 32, 21 is 28 and any other Pesach day 29; Shavuot 6 is 20
                // and 7 is 30; Succot 16 is 31; Shemini Atzeret is 8 in Israel and 27 abroad.
                if (index == JewishCalendar.ROSH_HASHANA)
                    expected = d;
                else if (index == JewishCalendar.PESACH)
                    expected = d == 15 ? 15 : d == 16 ? 32 : d == 21 ? 28 : 29;
                else if (index == JewishCalendar.SHAVUOS)
                    expected = d == 6 ? 20 : 30;
                else if (index == JewishCalendar.SUCCOS && d == 16)
                    expected = 31;
                else if (index == JewishCalendar.SHEMINI_ATZERES)
                    expected = diaspora == 0 ? 8 : 27;
                int actual = JewishCal.GetHolyday(h, diaspora);
                // Codes 33 to 36 are left out of this comparison; the next test checks 33 to 35 on
                // fixed dates.
                if (actual >= 33 && actual <= 36)
                    continue;
                assertEquals(day + " diaspora " + diaspora, expected, actual);
            }
        }
    }

    @Test
    public void modernDaysStartInTheYearTheyWereInstituted() {
        // 28 Iyar: Yom Yerushalayim from 5728 on.
        assertEquals(0, JewishCal.GetHolyday(hebrewDate(28, 8, 5727), 0));
        // 5728 is the first year that gives code 26.
        assertEquals(26, JewishCal.GetHolyday(hebrewDate(28, 8, 5728), 0));
        // 12 Cheshvan 5786 is a Monday; 12 Cheshvan 5787 a Friday, so the day moves to the 11th.
        assertEquals(35, JewishCal.GetHolyday(hebrewDate(12, 2, 5786), 0));
        assertEquals(35, JewishCal.GetHolyday(hebrewDate(11, 2, 5787), 0));
        assertEquals(0, JewishCal.GetHolyday(hebrewDate(12, 2, 5787), 0));
        assertEquals(33, JewishCal.GetHolyday(hebrewDate(30, 5, 5787), 0));
        assertEquals(34, JewishCal.GetHolyday(hebrewDate(7, 14, 5787), 0));
        assertEquals(0, JewishCal.GetHolyday(hebrewDate(7, 13, 5787), 0));
    }

    @Test
    public void yearStringsLeaveOutTheThousands() {
        // The thousands are dropped, so 5787 is 787 = 400+300+80+7, with gershayim before the last
        // letter.
        assertEquals("תשפ״ז", JewishCal.GetJewishYearString(5787, LETTERS));
        // 15 and 16 are written ט״ו and ט״ז, 9+6 and 9+7, rather than 10+5 and 10+6.
        assertEquals("תשט״ו", JewishCal.GetJewishYearString(5715, LETTERS));
        assertEquals("תשט״ז", JewishCal.GetJewishYearString(5716, LETTERS));
        assertEquals("ת״ת", JewishCal.GetJewishYearString(5800, LETTERS));
        assertEquals("תרס״א", JewishCal.GetJewishYearString(5661, LETTERS));
        // A year written with one letter takes a geresh after it.
        assertEquals("ת׳", JewishCal.GetJewishYearString(5400, LETTERS));
    }

    @Test
    public void hebrewMonthStepsKeepTheDayCutToTheMonthAndCrossYears() {
        // 5784 is a leap year: Shvat, Adar I (30 days), Adar II (29 days), Nisan.
        HdateClass h = hebrewDate(30, 5, 5784);
        // 30 Shvat goes to 30 Adar I, then is cut to 29 in Adar II, and stays 29 in Nisan: the cut
        // day is not restored.
        JewishCal.MoveToNextMonth(h);
        assertDate(30, 13, 5784, h);
        JewishCal.MoveToNextMonth(h);
        assertDate(29, 14, 5784, h);
        JewishCal.MoveToNextMonth(h);
        assertDate(29, 7, 5784, h);
        JewishCal.MoveToPrevMonth(h);
        assertDate(29, 14, 5784, h);

        h = hebrewDate(29, 12, 5786);
        // Stepping past Elul carries into Tishrei of the next year, and back again.
        JewishCal.MoveToNextMonth(h);
        assertDate(29, 1, 5787, h);
        JewishCal.MoveToPrevMonth(h);
        assertDate(29, 12, 5786, h);

        // These return the neighbouring month number without moving the date: after Shvat comes 13
        // in a leap year but 6 in a common one; before Nisan in a leap year is 14; Elul and
        // Tishrei wrap to each other.
        assertEquals(13, JewishCal.hdate_get_next_mon(hebrewDate(1, 5, 5784)));
        assertEquals(6, JewishCal.hdate_get_next_mon(hebrewDate(1, 5, 5785)));
        assertEquals(14, JewishCal.hdate_get_prev_mon(hebrewDate(1, 7, 5784)));
        assertEquals(1, JewishCal.hdate_get_next_mon(hebrewDate(1, 12, 5784)));
        assertEquals(12, JewishCal.hdate_get_prev_mon(hebrewDate(1, 1, 5784)));

        h = hebrewDate(6, 4, 5787);
        JewishCal.MoveToNextDay(h);
        assertDate(7, 4, 5787, h);
        JewishCal.MoveToNextWeek(h);
        assertDate(14, 4, 5787, h);
    }

    @Test
    public void hebrewYearStepsMapAdarBetweenCommonAndLeapYears() {
        HdateClass h = hebrewDate(14, 14, 5784);
        // Adar II of a leap year maps to the common year's Adar, but stepping back from that Adar
        // lands on Adar I, so the two steps do not return to the start.
        JewishCal.MoveToNextYear(h);
        assertDate(14, 6, 5785, h);
        JewishCal.MoveToPrevYear(h);
        assertDate(14, 13, 5784, h);
        // 30 Adar I has no match in a common year's 29-day Adar.
        h = hebrewDate(30, 13, 5784);
        JewishCal.MoveToNextYear(h);
        assertDate(29, 6, 5785, h);
        // Cheshvan has 30 days in 5785 and 29 in 5786.
        h = hebrewDate(30, 2, 5785);
        JewishCal.MoveToNextYear(h);
        assertDate(29, 2, 5786, h);
    }

    @Test
    public void gregorianStepsKeepTheDayAndRollPastTheMonthsEnd() {
        // 31 January plus one month is 31 February, which rolls on three days in the 28-day
        // February of 2025 to 3 March; the Hebrew fields are recomputed to match.
        HdateClass h = hebrew(31, 1, 2025);
        JewishCal.GMoveToNextMonth(h);
        assertEquals(3, h.gday);
        assertEquals(3, h.gmonth);
        assertEquals(2025, h.gyear);
        assertEquals(hebrew(3, 3, 2025).hday, h.hday);

        // December steps into January of the next year.
        h = hebrew(15, 12, 2025);
        JewishCal.GMoveToNextMonth(h);
        assertEquals(1, h.gmonth);
        assertEquals(2026, h.gyear);

        // 29 February plus one year rolls to 1 March in the common year 2025.
        h = hebrew(29, 2, 2024);
        JewishCal.GMoveToNextYear(h);
        assertEquals(1, h.gday);
        assertEquals(3, h.gmonth);
        assertEquals(2025, h.gyear);
    }

    /**
     * Fills an HdateClass from a Gregorian day, month and year.
     */
    private static HdateClass hebrew(int day, int month, int year) {
        HdateClass h = new HdateClass();
        JewishCal.SetGdate(h, day, month, year);
        return h;
    }

    /**
     * Fills an HdateClass from a Hebrew day, month (app numbering) and year.
     */
    private static HdateClass hebrewDate(int day, int month, int year) {
        HdateClass h = new HdateClass();
        JewishCal.SetHdate(h, day, month, year);
        return h;
    }

    private static void assertDate(int day, int month, int year, HdateClass h) {
        // Compared as one string so a failure shows the whole date.
        assertEquals(day + "/" + month + "/" + year, day + "/" + month + "/" + year, h.hday + "/" + h.hmonth + "/" + h.hyear);
    }
}
