/*
 * Checks JalaliCalendar in both directions: Gregorian dates to Jalali text, and Jalali text back
 * to Date. It also checks what main prints, pinning that test to UTC by swapping the default time
 * zone and System.out, and restoring both in finally.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;

public class JalaliCalendarTest {
	private static String text(java.util.Date date) {
		// Formats in the default time zone, the same zone the Dates below are built in.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	@Test
	public void mainPrintsTheJalaliDate270DaysAfter27January2013() {
		TimeZone zone = TimeZone.getDefault();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			System.setOut(new PrintStream(printed, true));
			JalaliCalendar.main(new String[0]);
		} finally {
			System.setOut(out);
			TimeZone.setDefault(zone);
		}
		assertEquals("1392/08/02", printed.toString().trim());
	}

	@Test
	public void gregorianDatesAsJalaliText() {
		assertEquals("1402/12/29", JalaliCalendar.getPersianDate(Date.valueOf("2024-03-19")));
		assertEquals("1403/01/01", JalaliCalendar.getPersianDate(Date.valueOf("2024-03-20")));
		assertEquals("1403/01/02", JalaliCalendar.getPersianDate(Date.valueOf("2024-03-21")));
		assertEquals("1403/12/30", JalaliCalendar.getPersianDate(Date.valueOf("2025-03-20")));
		assertEquals("1404/01/01", JalaliCalendar.getPersianDate(Date.valueOf("2025-03-21")));
		assertEquals("1402/01/05", JalaliCalendar.getPersianDate(Date.valueOf("2023-03-25")));
		// GregorianCalendar months start at 0, so 9 is October, giving 24 October 2023 14:05:09
		// local time.
		Date afternoon = new Date(new GregorianCalendar(2023, 9, 24, 14, 5, 9).getTimeInMillis());
		assertEquals("14:05:09", JalaliCalendar.getPersianTime(afternoon));
		// The expected month and day have no zero padding, unlike the output of getPersianDate.
		assertEquals("8/2 14:05:09", JalaliCalendar.getPersianDateAndTime(afternoon));
	}

	@Test
	public void jalaliDatesAsGregorianDates() {
		Date nowruz = Date.valueOf("2024-03-20");
		assertEquals("2024-03-20 00:00:00", text(JalaliCalendar.getDate(JalaliCalendar.getPersianDate(nowruz))));
		// Here the expected time is 04:00 in the default zone, while the round trip through
		// getDate above gives midnight.
		assertEquals("2023-10-24 04:00:00", text(JalaliCalendar.getMiladiDate("1402/08/02")));
		// A month of 13, a non-numeric month, null and a string without a day are all expected to
		// give null rather than throw.
		assertNull(JalaliCalendar.getDate("1402/13/01"));
		assertNull(JalaliCalendar.getDate("1402/ab/01"));
		assertNull(JalaliCalendar.getMiladiDate(null));
		assertNull(JalaliCalendar.getMiladiDate("1402/08"));
	}
}
