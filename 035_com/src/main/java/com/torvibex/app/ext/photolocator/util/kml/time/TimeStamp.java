/*
 * Holds an instant as epoch milliseconds and writes it into XML as a TimeStamp element whose when
 * child carries a UTC date-time string. The static helpers turn a millisecond value into
 * date-time, date-only or time-only text, and each padded field goes through pad.
 */
package com.torvibex.app.ext.photolocator.util.kml.time;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TimeStamp extends TimePrimitive implements I_Xml{
    /**
     * Milliseconds since the epoch, the same unit Date.getTime returns.
     */
    private long time;

    public TimeStamp(long time) {
	this.time = time;
    }

    public TimeStamp(Date time) {
	this.time = time.getTime();
    }

    /**
     * Fields come from a UTC Calendar in 24-hour form, followed by a literal Z.
     */
    public static String getDateTimeString(long time) {
        String ret = "";
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(time);

        // The year is not padded; for time 0 the result is 1970-01-01T00:00:00Z.
        ret += cal.get(Calendar.YEAR) + "-";
        // Calendar.MONTH is zero-based
        ret += pad(cal.get(Calendar.MONTH) + 1) + "-";
        ret += pad(cal.get(Calendar.DAY_OF_MONTH)) + "T";

        ret += pad(cal.get(Calendar.HOUR_OF_DAY)) + ":";
        ret += pad(cal.get(Calendar.MINUTE)) + ":";
        ret += pad(cal.get(Calendar.SECOND)) + "Z";

        return ret;
    }

    public static String getDateString(long time) {
        String ret = "";
        // This uses the default time zone rather than UTC, so the same instant can give a
        // different date than getDateTimeString.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        ret += cal.get(Calendar.YEAR) + "-";
        // Calendar.MONTH is zero-based
        ret += pad(cal.get(Calendar.MONTH) + 1) + "-";
        ret += pad(cal.get(Calendar.DAY_OF_MONTH));

        return ret;
    }

    public static String getTimeString(long time) {
        String ret = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        ret += pad(cal.get(Calendar.HOUR_OF_DAY)) + ":";
        ret += pad(cal.get(Calendar.MINUTE)) + ":";
        ret += pad(cal.get(Calendar.SECOND));

        return ret;
    }

    /**
     * Adds one leading zero below 10, so 7 becomes 07 and 12 stays 12.
     */
    private static String pad(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return num + "";
        }
    }

    @Override
    public Node addToNode(Node parent) {
	// Creates TimeStamp under parent, then when inside it, and returns the TimeStamp element
	// rather than when.
	Element node = XMLDocuments.appendElement(parent, "TimeStamp", null);
	XMLDocuments.appendElement(node, "when", getDateTimeString(time));
	return node;
    }
}
