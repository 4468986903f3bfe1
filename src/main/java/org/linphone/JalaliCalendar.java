/*
 * Converts dates between the Gregorian and Jalali calendars and formats the Jalali result as text.
 * Gregorian to Jalali goes through setDate, which fills the year, month and day fields from a
 * GregorianCalendar. Jalali to Gregorian repeats one arithmetic block in getGregorianDate, getDate
 * and getMiladiDate. The public static helpers wrap a Gregorian value in a private instance and
 * read its fields back as strings, and the parsers take a "year/month/day" string. Every month
 * table is indexed 1..12, with slot 0 unused.
 */
package org.linphone;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class JalaliCalendar {
    private static final int SHORT_TEXT = 1;
    private static final int NORMAL_TEXT = 2;
    private static final int FULL_TEXT = 3;
    /**
     * Threshold day within Jalali month MS at which the Gregorian month moves on; the code
     * compares DS against it, after a one-day adjustment.
     */
    private static int[] chmGinmJ = { 0, 12, 11, 11, 10, 10, 10, 9, 10, 10, 11, 12, 11 };
    /**
     * Threshold day within Gregorian month MM at which the Jalali month moves on, used the same
     * way by setDate.
     */
    private static int[] chmJinmG = { 0, 21, 20, 21, 21, 22, 22, 23, 23, 23, 23, 22, 22 };
    private static int[] gregorianMonthsLength = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    /**
     * Esfand's 29 is raised to 30 in setDate when YS % 4 == 3.
     */
    private static int[] jalaliMonthsLength = { 0, 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29 };
    private static String[] jalaliMonthsName = new String[] { "", "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
	    "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند" };
    /**
     * Indexed by Calendar.DAY_OF_WEEK, so slot 1 is Sunday and slot 7 is Saturday.
     */
    private static String[] JalaliDaysName = new String[] { "", "یک شنبه", "دو شنبه", "سه شنبه", "چهارشنبه",
	    "پنج شنبه", "جمعه", "شنبه" };
    /**
     * Gregorian counterpart of the Jalali fields below; only the full text reads it, to get the
     * weekday.
     */
    private GregorianCalendar mDate;
    /**
     * year, month and day hold Jalali values, while hour, minute and second are copied unchanged
     * from the Gregorian side.
     */
    private int year;
    private int month; // 1..12
    private int day; // 1..31
    private int hour;
    private int minute;
    private int second;

    private int textType = NORMAL_TEXT;

    public static void main(String[] args) {
	Calendar c = Calendar.getInstance();
	c.set(2012, 12, 27);
	long time = c.getTimeInMillis();
	time = time + 270L * 24 * 60 * 60 * 1000;
	System.out.println(getPersianDate(new java.sql.Date(time)));

    }

    private JalaliCalendar() {
	GregorianCalendar gc = new GregorianCalendar();
	gc.setTime(new java.sql.Date(System.currentTimeMillis()));
	setDate(gc);
	mDate = gc;
    }

    @SuppressWarnings("unused")
    private JalaliCalendar(int year, int month, int day) {
	super();
	this.year = year;
	this.month = month;
	this.day = day;
	this.hour = 0;
	this.minute = 0;
	this.second = 0;
	mDate = getGregorianDate();
    }

    /**
     * Builds mDate from the Jalali fields, so getGregorianDate must run after all six fields are
     * set.
     */
    private JalaliCalendar(int year, int month, int day, int hour, int minute, int second) {
	super();
	this.year = year;
	this.month = month;
	this.day = day;
	this.hour = hour;
	this.minute = minute;
	this.second = second;
	mDate = getGregorianDate();
    }

    private JalaliCalendar(GregorianCalendar md) {
	setDate(md);
	mDate = md;

    }

    private JalaliCalendar(long millis) {
	this();
	GregorianCalendar gc = new GregorianCalendar();
	gc.setTime(new java.sql.Date(System.currentTimeMillis()));
	setDate(gc);
	mDate = gc;
    }

    @Override
    public String toString() {
	String text = "";
	// textType is only set by its initializer, so the normal text is what this returns.
	switch (textType) {
	case SHORT_TEXT:
	    text = gregorianToJalaliShortText();
	    break;
	case NORMAL_TEXT:
	    text = gregorianToJalaliText();
	    break;
	case FULL_TEXT:
	    text = gregorianToJalaliFullText();
	    break;
	default:
	    text = gregorianToJalaliText();
	    break;
	}
	return text;
    }

    public static java.util.Date getDate(String jalaliDate) {
	try {
	    GregorianCalendar gc = null;

	    String jalaliSplitDate[] = jalaliDate.split("/");
	    int YS = Integer.parseInt(jalaliSplitDate[0]);
	    int MS = Integer.parseInt(jalaliSplitDate[1]);
	    int DS = Integer.parseInt(jalaliSplitDate[2]);
	    // Same conversion as getGregorianDate. Fewer than three parts or a non-numeric part
	    // throws, and the outer catch returns null.
	    int bKab = ((((((YS - 474 + 512) * 682) % 2816) < 682) ? 1 : 0));
	    int YM = YS + (((MS * 1000 + DS) >= (10000 + chmGinmJ[10] + bKab)) ? 622 : 621);
	    int dd = chmGinmJ[MS] + (((YS % 4 == 3) && (MS != 12)) ? 1 : ((YS % 4 < 2) && (MS == 12)) ? -1 : 0);
	    int MM = (((DS >= dd)) ? (MS + 2) % 12 + 1 : (MS + 1) % 12 + 1);
	    int MML = (((YM % 4 == 0) && (MM == 2)) ? 29 : gregorianMonthsLength[MM]);
	    int DM = (((DS >= dd)) ? (DS - dd + 1) : MML - (dd - DS) + 1);

	    try {
		gc = new GregorianCalendar();
		// Calendar months are 0-based, hence MM - 1.
		gc.set(YM, MM - 1, DM, 0, 0, 0);
	    } catch (Exception ex) {
		System.out.print(ex.getMessage());
	    }

	    return gc.getTime();
	} catch (Exception ex) {
	    ex.printStackTrace();
	    try {
		return null;
	    } catch (Exception e) {
	    }
	}
	return null;
    }

    private GregorianCalendar getGregorianDate() {
	GregorianCalendar gc = null;
	{
	    int YS = year;
	    int MS = month;
	    int DS = day;
	    // Worked case: YS 1402, MS 2, DS 20 gives bKab 0. Since 2020 < 10011, YM = 1402 + 621 =
	    // 2023. dd = chmGinmJ[2] = 11, and 20 >= 11 gives MM (2+2)%12+1 = 5 and DM 20-11+1 = 10.
	    int bKab = ((((((YS - 474 + 512) * 682) % 2816) < 682) ? 1 : 0));
	    int YM = YS + (((MS * 1000 + DS) >= (10000 + chmGinmJ[10] + bKab)) ? 622 : 621);
	    int dd = chmGinmJ[MS] + (((YS % 4 == 3) && (MS != 12)) ? 1 : ((YS % 4 < 2) && (MS == 12)) ? -1 : 0);
	    // The month rotates by 3 or 4 places: MS 10 with DS past dd becomes 1, and the 622 offset
	    // above moves the year with it.
	    int MM = (((DS >= dd)) ? (MS + 2) % 12 + 1 : (MS + 1) % 12 + 1);
	    // Only used when DS is below dd, to count back from the end of the previous Gregorian
	    // month.
	    int MML = (((YM % 4 == 0) && (MM == 2)) ? 29 : gregorianMonthsLength[MM]);
	    int DM = (((DS >= dd)) ? (DS - dd + 1) : MML - (dd - DS) + 1);

	    try {
		gc = new GregorianCalendar();
		gc.set(YM, MM - 1, DM, this.hour, this.minute, this.second);
	    } catch (Exception ex) {
		System.out.print(ex.getMessage());
	    }

	    return gc;
	}
    }

    private void setDate(GregorianCalendar newdate) {
	{
	    hour = newdate.get(Calendar.HOUR_OF_DAY);
	    minute = newdate.get(Calendar.MINUTE);
	    second = newdate.get(Calendar.SECOND);
	    int YM = newdate.get(Calendar.YEAR);
	    int MM = newdate.get(Calendar.MONTH) + 1;
	    int DM = newdate.get(Calendar.DAY_OF_MONTH);
	    // Gregorian leap-year test: the XOR of the three divisibility checks is true for 2024 and
	    // 2000 but false for 1900. Esfand gets 30 days below when YS % 4 == 3 instead.
	    int bKab = (((YM % 4 == 0) ^ (YM % 100 == 0) ^ (YM % 400 == 0)) ? 1 : 0);
	    // MM*1000+DM packs month and day into one comparable number, e.g. 21 March is 3021. From
	    // that day (one day earlier when bKab is 1) the Jalali year is YM-621, before it YM-622.
	    int YS = YM - (((MM * 1000 + DM) >= (3000 + chmJinmG[3] - bKab)) ? 621 : 622);
	    // Threshold shifts one day earlier in some years, depending on YM % 4 and whether MM is
	    // past February.
	    int dd = chmJinmG[MM] - (((YM % 4 == 0) && (MM > 2) || (YM % 4 == 1) && (MM < 3)) ? 1 : 0);
	    // DM >= dd gives (MM+9)%12+1, so MM 5 maps to 3; otherwise one lower, so MM 5 maps to 2.
	    int MS = ((DM >= dd)) ? ((MM + 9) % 12 + 1) : ((MM + 8) % 12 + 1);
	    int MSL = ((YS % 4 == 3) && (MS == 12)) ? 30 : jalaliMonthsLength[MS];
	    // Worked case: YM 2023, MM 5, DM 10 gives YS 1402 and dd 22. Since 10 < 22, MS is 2, MSL
	    // is 31, and DS = 31-12+1 = 20, the inverse of getGregorianDate's example.
	    int DS = (((DM >= dd)) ? (DM - dd + 1) : MSL - (dd - DM) + 1);
	    this.day = DS;
	    this.month = MS;
	    this.year = YS;
	}
    }

    private String gregorianToJalaliFullText() {
	return getJalaliFullText(this);
    }

    private String getJalaliFullText(JalaliCalendar sd) {
	DecimalFormat nf = new DecimalFormat("00");
	// The weekday comes from this instance's mDate, not from sd, so both must refer to the same
	// date.
	return nf.format(sd.hour) + ":" + nf.format(sd.minute) + ":" + nf.format(sd.second) + " "
		+ JalaliDaysName[mDate.get(Calendar.DAY_OF_WEEK)] + " " + sd.day + " " + jalaliMonthsName[sd.month] + " "
		+ sd.year;

    }

    private String gregorianToJalaliText() {
	// Rebuilds a Gregorian calendar from the Jalali fields and converts it again through a new
	// instance.
	return gregorianToJalaliText(getGregorianDate());
    }

    /**
     * Produces "HH:mm:ss year/month/day", with the date parts left unpadded, such as "08:05:00
     * 1402/2/20".
     */
    private static String gregorianToJalaliText(GregorianCalendar aDateTime) {
	JalaliCalendar sd = new JalaliCalendar(aDateTime);
	DecimalFormat nf = new DecimalFormat("00");
	return nf.format(sd.hour) + ":" + nf.format(sd.minute) + ":" + nf.format(sd.second) + " " + sd.year + "/"
		+ sd.month + "/" + sd.day;
    }

    // "yyyy/MM/dd"
    public static java.util.Date getMiladiDate(String persianDate) {
	try {

	    GregorianCalendar gc = null;
	    java.util.Date time = null;
	    // Any input other than three slash-separated parts returns null without parsing.
	    if (persianDate != null && persianDate.split("[/]").length == 3) {

		int YS = Integer.parseInt(persianDate.split("[/]")[0]);
		int MS = Integer.parseInt(persianDate.split("[/]")[1]);
		int DS = Integer.parseInt(persianDate.split("[/]")[2]);
		int bKab = ((((((YS - 474 + 512) * 682) % 2816) < 682) ? 1 : 0));
		int YM = YS + (((MS * 1000 + DS) >= (10000 + chmGinmJ[10] + bKab)) ? 622 : 621);
		int dd = chmGinmJ[MS] + (((YS % 4 == 3) && (MS != 12)) ? 1 : ((YS % 4 < 2) && (MS == 12)) ? -1 : 0);
		int MM = (((DS >= dd)) ? (MS + 2) % 12 + 1 : (MS + 1) % 12 + 1);
		int MML = (((YM % 4 == 0) && (MM == 2)) ? 29 : gregorianMonthsLength[MM]);
		int DM = (((DS >= dd)) ? (DS - dd + 1) : MML - (dd - DS) + 1);

		try {
		    gc = new GregorianCalendar();
		    // The time of day is fixed at 04:00:00 rather than midnight.
		    gc.set(YM, MM - 1, DM, 4, 0, 0);
		} catch (Exception ex) {
		    System.out.print(ex.getMessage());
		}
		time = gc.getTime();
		
	    }

	    return time;

	} catch (Exception ex) {
	    ex.printStackTrace();
	    try {
		return null;
	    } catch (Exception e) {
	    }
	}

	return null;
    }

    public static String getPersianDate(Date date) {
	GregorianCalendar aDateTime = new GregorianCalendar();
	aDateTime.setTime(date);
	JalaliCalendar sd = new JalaliCalendar(aDateTime);
	String month;
	String day;

	// Pads month and day to two digits but leaves the year as is, giving e.g. 1402/02/20.
	if (String.valueOf(sd.month).length() < 2) {
	    month = "0" + String.valueOf(sd.month);
	} else {
	    month = String.valueOf(sd.month);
	}

	if (String.valueOf(sd.day).length() < 2) {
	    day = "0" + String.valueOf(sd.day);
	} else {
	    day = String.valueOf(sd.day);
	}

	return sd.year + "/" + month + "/" + day;
    }

    public static String getPersianTime(Date date) {
	GregorianCalendar aDateTime = new GregorianCalendar();
	aDateTime.setTime(date);
	JalaliCalendar sd = new JalaliCalendar(aDateTime);
	DecimalFormat nf = new DecimalFormat("00");
	return nf.format(sd.hour) + ":" + nf.format(sd.minute) + ":" + nf.format(sd.second);
    }

    /**
     * @param date
     *            java.sql.Date
     * @return String M/d HH:mm:ss
     */
    public static String getPersianDateAndTime(Date date) {
	GregorianCalendar aDateTime = new GregorianCalendar();
	aDateTime.setTime(date);
	JalaliCalendar sd = new JalaliCalendar(aDateTime);

	DecimalFormat nf = new DecimalFormat("00");
	// Month and day are unpadded here, e.g. "2/20 08:05:00", and no year is included.
	return sd.month + "/" + sd.day + " " + nf.format(sd.hour) + ":" + nf.format(sd.minute) + ":"
		+ nf.format(sd.second);
    }

    private String gregorianToJalaliShortText() {
	return gregorianToJalaliShortText(getGregorianDate());
    }

    private static String gregorianToJalaliShortText(GregorianCalendar aDateTime) {
	JalaliCalendar sd = new JalaliCalendar(aDateTime);
	DecimalFormat nf = new DecimalFormat("00");
	// Two-digit month followed by two-digit day, e.g. "0220".
	String stM = nf.format(sd.month); // Month
	String stD = nf.format(sd.day); // Day
	return (stM + stD);
    }
}
