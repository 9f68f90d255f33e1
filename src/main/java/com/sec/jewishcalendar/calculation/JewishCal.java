package com.sec.jewishcalendar.calculation;

//--------------------- Hebrew calendar arithmetic --------------------------//

/**
 * Converts between Gregorian and Hebrew dates through the Julian day number, and steps and names
 * Hebrew dates. Months are numbered Tishrei 1 .. Elul 12; Adar is 6 in a common year, while a
 * leap year has Adar I 13 and Adar II 14 between Shvat and Nisan.
 */
public class JewishCal {

	/** Julian day number of 1 Tishrei of year 1. */
	private static final int HEBREW_EPOCH = 347998;
	private static final int[] COMMON_YEAR_MONTHS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
	private static final int[] LEAP_YEAR_MONTHS = {1, 2, 3, 4, 5, 13, 14, 7, 8, 9, 10, 11, 12};
	/** Letter values in the order of JC_LETTERS, which ends with geresh and gershayim. */
	private static final int[] LETTER_VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50, 60, 70, 80, 90,
			100, 200, 300, 400};
	private static final int GERESH = 22;
	private static final int GERSHAYIM = 23;

	public static int IsYearLeap(int year) {
		return ((7 * year + 1) % 19 < 7) ? 1 : 0;
	}

	/** Days from the epoch to the molad-based start of the year, with the ADU postponement. */
	private static long elapsedDays(int year) {
		long monthsElapsed = (235L * year - 234) / 19;
		long partsElapsed = 12084 + 13753 * monthsElapsed;
		long days = 29 * monthsElapsed + partsElapsed / 25920;
		if ((3 * (days + 1)) % 7 < 3)
			days++;
		return days;
	}

	/** Julian day number of 1 Tishrei of the year, after the year-length postponements. */
	private static int newYearJulianDay(int year) {
		long ny0 = elapsedDays(year - 1);
		long ny1 = elapsedDays(year);
		long ny2 = elapsedDays(year + 1);
		int correction = 0;
		if (ny2 - ny1 == 356)
			correction = 2;
		else if (ny1 - ny0 == 382)
			correction = 1;
		return (int) (HEBREW_EPOCH + ny1 + correction);
	}

	private static int yearLength(int year) {
		return newYearJulianDay(year + 1) - newYearJulianDay(year);
	}

	private static int[] monthOrder(int year) {
		return IsYearLeap(year) == 1 ? LEAP_YEAR_MONTHS : COMMON_YEAR_MONTHS;
	}

	/** Maps Adar between common and leap numbering, as JewishDatePicker.adjustMonth does. */
	private static int monthInYear(int month, int year) {
		if (IsYearLeap(year) == 1 && month == 6)
			return 13;
		if (IsYearLeap(year) == 0 && (month == 13 || month == 14))
			return 6;
		return month;
	}

	private static int monthLength(int month, int year) {
		switch (month) {
			case 2:
				return yearLength(year) % 10 == 5 ? 30 : 29;
			case 3:
				return yearLength(year) % 10 == 3 ? 29 : 30;
			case 4: case 6: case 8: case 10: case 12: case 14:
				return 29;
			default:
				return 30;
		}
	}

	private static int gregorianToJulianDay(int day, int month, int year) {
		int a = (14 - month) / 12;
		int y = year + 4800 - a;
		int m = month + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}

	/** Fills every field of h from the Julian day number. */
	private static void setJulianDay(HdateClass h, int julianDay) {
		int a = julianDay + 32044;
		int b = (4 * a + 3) / 146097;
		int c = a - 146097 * b / 4;
		int d = (4 * c + 3) / 1461;
		int e = c - 1461 * d / 4;
		int m = (5 * e + 2) / 153;
		h.gday = e - (153 * m + 2) / 5 + 1;
		h.gmonth = m + 3 - 12 * (m / 10);
		h.gyear = 100 * b + d - 4800 + m / 10;

		int year = h.gyear + 3761;
		while (newYearJulianDay(year) > julianDay)
			year--;
		while (newYearJulianDay(year + 1) <= julianDay)
			year++;
		h.hyear = year;
		h.hJulianDay = julianDay;
		h.hNewYearDayWeek = (newYearJulianDay(year) + 1) % 7 + 1;
		h.hSizeOfYear = yearLength(year);
		h.hDayWeek = (julianDay + 1) % 7 + 1;
		h.hDays = julianDay - newYearJulianDay(year) + 1;
		h.hWeeks = (h.hDays - 1 + h.hNewYearDayWeek - 1) / 7 + 1;

		int dayInYear = h.hDays;
		for (int month : monthOrder(year)) {
			int length = monthLength(month, year);
			if (dayInYear <= length) {
				h.hmonth = month;
				h.hday = dayInYear;
				return;
			}
			dayInYear -= length;
		}
	}

	/** Sets a Gregorian date (month 1..12); a day past the month's end rolls into the next month. */
	public static void SetGdate(HdateClass h, int day, int month, int year) {
		setJulianDay(h, gregorianToJulianDay(day, month, year));
	}

	public static void SetHdate(HdateClass h, int day, int month, int year) {
		int julianDay = newYearJulianDay(year) + day - 1;
		month = monthInYear(month, year);
		for (int m : monthOrder(year)) {
			if (m == month)
				break;
			julianDay += monthLength(m, year);
		}
		setJulianDay(h, julianDay);
	}

	/** The length, 29 or 30, of h's Hebrew month. */
	public static int GetDayOfMonth(HdateClass h) {
		return monthLength(h.hmonth, h.hyear);
	}

	public static int hdate_get_next_mon(HdateClass h) {
		int[] order = monthOrder(h.hyear);
		int index = indexOf(order, monthInYear(h.hmonth, h.hyear));
		return order[(index + 1) % order.length];
	}

	public static int hdate_get_prev_mon(HdateClass h) {
		int[] order = monthOrder(h.hyear);
		int index = indexOf(order, monthInYear(h.hmonth, h.hyear));
		return order[(index + order.length - 1) % order.length];
	}

	private static int indexOf(int[] order, int month) {
		for (int i = 0; i < order.length; i++)
			if (order[i] == month)
				return i;
		return 0;
	}

	public static void MoveToNextDay(HdateClass h) {
		setJulianDay(h, h.hJulianDay + 1);
	}

	public static void MoveToNextWeek(HdateClass h) {
		setJulianDay(h, h.hJulianDay + 7);
	}

	public static void MoveToNextMonth(HdateClass h) {
		int year = (h.hmonth == 12) ? h.hyear + 1 : h.hyear;
		moveTo(h, h.hday, hdate_get_next_mon(h), year);
	}

	public static void MoveToPrevMonth(HdateClass h) {
		int year = (h.hmonth == 1) ? h.hyear - 1 : h.hyear;
		moveTo(h, h.hday, hdate_get_prev_mon(h), year);
	}

	public static void MoveToNextYear(HdateClass h) {
		moveTo(h, h.hday, monthInYear(h.hmonth, h.hyear + 1), h.hyear + 1);
	}

	public static void MoveToPrevYear(HdateClass h) {
		moveTo(h, h.hday, monthInYear(h.hmonth, h.hyear - 1), h.hyear - 1);
	}

	/** Keeps the day where the target month is long enough, else cuts it to the month's last day. */
	private static void moveTo(HdateClass h, int day, int month, int year) {
		SetHdate(h, Math.min(day, monthLength(month, year)), month, year);
	}

	/** Keeps gday, so 31 January steps to 31 February, which rolls over to early March. */
	public static void GMoveToNextMonth(HdateClass h) {
		if (h.gmonth == 12)
			SetGdate(h, h.gday, 1, h.gyear + 1);
		else
			SetGdate(h, h.gday, h.gmonth + 1, h.gyear);
	}

	public static void GMoveToNextYear(HdateClass h) {
		SetGdate(h, h.gday, h.gmonth, h.gyear + 1);
	}

	/** The year in Hebrew letters without the thousands, e.g. 5787 gives tav shin pe gershayim zayin. */
	public static String GetJewishYearString(int year, String[] JC_LETTERS) {
		int n = year % 1000;
		StringBuilder letters = new StringBuilder();
		while (n >= 400) {
			letters.append(JC_LETTERS[21]);
			n -= 400;
		}
		if (n % 100 == 15 || n % 100 == 16) {
			// 15 and 16 are written 9+6 and 9+7, so that they do not spell a divine name.
			appendLetters(letters, n - n % 100, JC_LETTERS);
			letters.append(JC_LETTERS[8]).append(JC_LETTERS[n % 100 - 10]);
		} else {
			appendLetters(letters, n, JC_LETTERS);
		}
		if (letters.length() == 1)
			return letters.append(JC_LETTERS[GERESH]).toString();
		if (letters.length() == 0)
			return "";
		return letters.insert(letters.length() - 1, JC_LETTERS[GERSHAYIM]).toString();
	}

	private static void appendLetters(StringBuilder letters, int n, String[] JC_LETTERS) {
		for (int i = LETTER_VALUES.length - 1; i >= 0 && n > 0; i--) {
			if (LETTER_VALUES[i] <= n) {
				letters.append(JC_LETTERS[i]);
				n -= LETTER_VALUES[i];
			}
		}
	}

	/**
	 * 0 or the holiday's code: 1..37 in the common numbering that JewishCalendarView.getDayColor
	 * groups. diaspora != 0 gives the second festival days outside Israel.
	 */
	public static int GetHolyday(HdateClass h, int diaspora) {
		int d = h.hday;
		int dw = h.hDayWeek;
		boolean inDiaspora = diaspora != 0;
		switch (h.hmonth) {
			case 1:
				if (d == 1) return 1;
				if (d == 2) return 2;
				if ((d == 3 && dw != 7) || (d == 4 && dw == 1)) return 3;
				if (d == 9) return 37;
				if (d == 10) return 4;
				if (d == 15) return 5;
				if (d == 16) return inDiaspora ? 31 : 6;
				if (d >= 17 && d <= 20) return 6;
				if (d == 21) return 7;
				if (d == 22) return inDiaspora ? 27 : 8;
				if (d == 23 && inDiaspora) return 8;
				break;
			case 2:
				if (h.hyear >= 5758 && ((d == 12 && dw != 6) || (d == 11 && dw == 5))) return 35;
				break;
			case 3:
				if (d >= 25) return 9;
				break;
			case 4:
				if (d <= 2 || (d == 3 && monthLength(3, h.hyear) == 29)) return 9;
				if (d == 10) return 10;
				break;
			case 5:
				if (d == 15) return 11;
				if (d == 30 && h.hyear >= 5734) return 33;
				break;
			case 6:
			case 14:
				if (d == 7 && h.hyear >= 5716) return 34;
				if ((d == 13 && dw != 7) || (d == 11 && dw == 5)) return 12;
				if (d == 14) return 13;
				if (d == 15) return 14;
				break;
			case 7:
				if (d == 15) return 15;
				if (d == 16) return inDiaspora ? 32 : 16;
				if (d >= 17 && d <= 20) return 16;
				if (d == 21) return 28;
				if (d == 22 && inDiaspora) return 29;
				// 27 Nisan is never Shabbat; from Friday it moves back a day, from Sunday forward.
				int dw27 = (dw - 1 + 27 - d + 70) % 7 + 1;
				int shoah = dw27 == 6 ? 26 : (dw27 == 1 ? 28 : 27);
				if (d == shoah && h.hyear >= 5711) return 24;
				break;
			case 8:
				// 5 Iyar falls on Saturday, Monday, Wednesday or Friday.
				int dw5 = (dw - 1 + 5 - d + 70) % 7 + 1;
				int independence = dw5 == 6 ? 4 : (dw5 == 7 ? 3 : (dw5 == 2 ? 6 : 5));
				if (h.hyear >= 5708) {
					if (d == independence) return 17;
					if (d == independence - 1) return 25;
				}
				if (d == 18) return 18;
				if (d == 28 && h.hyear >= 5728) return 26;
				break;
			case 9:
				if (d == 5) return 19;
				if (d == 6) return 20;
				if (d == 7 && inDiaspora) return 30;
				break;
			case 10:
				if ((d == 17 && dw != 7) || (d == 18 && dw == 1)) return 21;
				if (d == 29 && dw != 7 && h.hyear >= 5765) return 36;
				break;
			case 11:
				if ((d == 9 && dw != 7) || (d == 10 && dw == 1)) return 22;
				if (d == 15) return 23;
				// Tammuz has 29 days, so a Jabotinsky day moved off Shabbat lands on 1 Av.
				if (d == 1 && dw == 1 && h.hyear >= 5765) return 36;
				break;
		}
		return 0;
	}
}
