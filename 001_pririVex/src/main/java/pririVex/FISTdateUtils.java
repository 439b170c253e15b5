/*
 * Formats a Date's local fields as text in a few fixed layouts, chosen case-insensitively by name.
 * Unknown or null layouts fall back to slash-separated dates with the year first and
 * colon-separated times, and a null Date gives a placeholder word.
 */
package pririVex;

import java.util.Date;

public class FISTdateUtils
{
    /**
     * Left-pads with zeros to the given width by first counting digits: dig(7,2) gives "07" and
     * dig(123,4) gives "0123", and wider numbers are not cut.
     */
    private static String dig(int i, int digits) {
        StringBuffer sb = new StringBuffer();
	int c = 1;
	int d = 10;
	while (i >= d) { d *= 10; c++; }
	while (c++ < digits) sb.append('0');
	sb.append(i);
	return new String(sb);
    }

    public static String getDate(Date d, String format)
    {
	if (d != null) {
	    int y = d.getYear() + 1900;
	    int m = d.getMonth() + 1;
	    int dd = d.getDate();
	    if (format != null) {
	        if (format.equalsIgnoreCase("dd/mm/yyyy"))
		    return new StringBuffer().append(dig(dd,2)).append("/").
			append(dig(m,2)).append("/").append(dig(y,4)).toString();
	        if (format.equalsIgnoreCase("mm/dd/yyyy"))
		    return new StringBuffer().append(dig(m,2)).append("/").
			append(dig(dd,2)).append("/").append(dig(y,4)).toString();
	        if (format.equalsIgnoreCase("yyyymmdd"))
		    return new StringBuffer().append(dig(y,4)).
			append(dig(m,2)).append(dig(dd,2)).toString();
	    }
	    return new StringBuffer().append(dig(y,4)).append("/").
		append(dig(m,2)).append("/").append(dig(dd,2)).toString();

	}
	return "DATE";
    }

    /**
     * The layout comes from the date.default_format property; if that yields null, the default
     * layout applies.
     */
    public static String getDate(Date d)
    {
	return getDate(d, LocalFISTenvironment.getProp("date.default_format"));
    }

    public static String getTime(Date d, String format)
    {
	if (d != null) {
	    int h = d.getHours();
	    int m = d.getMinutes();
	    int s = d.getSeconds();
	    if (format != null) {
	        if (format.equalsIgnoreCase("hhmmss"))
		    return new StringBuffer().append(dig(h,2)).
			append(dig(m,2)).append(dig(s,2)).toString();
	        // Appends the millisecond part of the epoch time, padded to three digits.
	        if (format.equalsIgnoreCase("hhmmssmms"))
		    return new StringBuffer().append(dig(h,2)).
			append(dig(m,2)).append(dig(s,2)).append(dig(((int)(d.getTime() % 1000)),3)).toString();
	    }
	    return new StringBuffer().append(dig(h,2)).append(":").
		append(dig(m,2)).append(":").append(dig(s,2)).toString();

	}
	return "TIME";
    }

    public static String getTime(Date d)
    {
	return getTime(d, LocalFISTenvironment.getProp("time.default_format"));
    }
}
