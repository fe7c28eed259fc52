package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The StandardAttributes class defines and manages the standard attribute set.
 *
 */

public final class StandardAttributes
{
    // The following color attribute identifies the RGB color.
    // 
    public static final PointAttribute COLOR = new PointAttribute
        (
        "Color",
        "The RGB color",
        8,
        AttributeValue.createColor(0)
        );
    // 
    // The following intensity attribute identifies the point intensity.
    // 
    public static final PointAttribute INTENSITY = new PointAttribute
        (
        "Intensity",
        "The reflection intensity",
        3,
        AttributeValue.createInt2(0)
        );
    // 
    // The following attribute identifies the GPS time of a point.
    // 
    public static final PointAttribute GPS_TIME = new PointAttribute
        (
        "GPSTime",
        "The registration time of the point",
        7,
        AttributeValue.createFloat8(0.0)
        );
    // 
    // The following attribute identifies the point weight (MR only).
    // 
    public static final PointAttribute WEIGHT = new PointAttribute
        (
        "Weight",
        "The weight of a multi-resolution point",
        4,
        AttributeValue.createInt4(0)
        );
    // 
    // The following attribute identifies the clearance of a road or bridge.
    // 
    public static final PointAttribute CLEARANCE = new PointAttribute
        (
        "Clearance",
        "The vertical clearance of a bridge or road",
        6,
        AttributeValue.createFloat4(0.0F)
        );
    // 
    // The following attribute identifies the rutting angle of a road.
    // 
    public static final PointAttribute RUTTING = new PointAttribute
        (
        "Rutting",
        "The road deformation angle",
        6,
        AttributeValue.createFloat4(0.0F)
        );
    // 
    // The following value attribute is used to modulate the color of points.
    // 
    public static final PointAttribute COLOR_BY = new PointAttribute
        (
        "ColorBy",
        "The attribute to modulate the point colors",
        6,
        AttributeValue.createFloat4(0.0F)
        );
    // 
    // The following classification attribute identifies the point type
    //   0 => Created, never classified
    //   1 => Unclassified
    //   2 => Ground
    //   3 => Low vegetation
    //   4 => Medium vegetation
    //   5 => High vegetation
    //   6 => Building
    //   7 => Noise Point
    //   8 => Model keypoint (mass point)
    //   9 => Water
    //  10 => Reserved
    //  11 => Reserved
    //  12 =>Overlap Points
    // >12 =>Reserved for ASPRS Definition
    // 
    public static final PointAttribute CLASSIFICATION = new PointAttribute
        (
        "Classification",
        "The point classification according to the LAS specification",
        2,
        AttributeValue.createInt1(0)
        );
    
    
    // The following default attribute value points to a GPS time.
    // 
    public static final AttributeValue DEFAULT_GPS_TIME = AttributeValue.createFloat8(0.0);

    // The following constants define the GPS specific time offsets.
    // 
    public static final double GPS_TIME_OFFSET  = 1000000000.0;
    /**
     * One week is 7 x 24 x 3600 = 604800 seconds.
     */
    public static final double GPS_WEEK_SECONDS = 604800.0;      // number of seconds in a GPS week
    
//-- Construction --------------------------------------------------

    private StandardAttributes()
    {
        // empty
    }
    
//-- GPS time methods -----------------------------------------------------

    public static long getJavaTimeFromGPSTime(double gpsTime)
    {
        // The result counts from the GPS epoch set below, in UTC.
        // The whole seconds go in first, then the fraction as milliseconds.
        GregorianCalendar calendar;
        int seconds;
        int millisec;

        // Set the calendar to the GPS epoche.
        // 
        calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(1980, 0, 6, 0, 0, 0);
        // 
        // Add the seconds and milliseconds.
        // 
        seconds = (int)gpsTime;
        // The int cast truncates toward zero and saturates outside the int range.
        calendar.add(Calendar.SECOND, seconds);
        // 
        millisec = (int)(1000.0 * (gpsTime - seconds));
        // 
        if (millisec < 0) millisec = 0;
        else if (millisec > 999) millisec = 999;

        // The fraction is clamped to 0..999 ms, so a negative fraction adds nothing. For example,
        // 12.3456 gives 12 s plus 345 ms, and -1.5 gives -1 s plus 0 ms.
        calendar.add(Calendar.MILLISECOND, millisec);
        // 
        return calendar.getTimeInMillis();
    }

    /**
     * Formats through the shared DATETIME_FORMAT, using the conversion above.
     */
    public static String formatGPSTime(double gpsTime)
    {
        return AttributeContentTypes.DATETIME_FORMAT.format(getJavaTimeFromGPSTime(gpsTime));
    }
    
    public static double checkGPSTime(double gpsTime)
    {
        // If the GPS time is "small" we assume we have a GPS week extracted in seconds.
        // Following the specification, the range of a week in seconds is [0, 604800].
        //
        if ((gpsTime > GPS_WEEK_SECONDS) &&
            (gpsTime < GPS_TIME_OFFSET))
        {
            // Values strictly between one week and 1e9 get the offset added back, so 350000000.0
            // becomes 1350000000.0. Week seconds up to 604800, and values of 1e9 or more, pass
            // unchanged.
            gpsTime += GPS_TIME_OFFSET;
        }
        return gpsTime;
    }
    
//-- Utility methods --------------------------------------------------
    
    public static double[] getTimeRange(PointCloudReaderMR pointCloudReader) throws Exception
    {
        double startTime;
        double endTime;
        int position;
        PointAttribute timeAttribute;
        AttributeValue startAttribute;
        AttributeValue endAttribute;
        
        // Locate the GPS time point attribute.
        // 
        position = PointAttribute.indexOfName(pointCloudReader.getPointAttributes(), StandardAttributes.GPS_TIME.getName());
        // The reader must define the GPS time attribute; a position of -1 makes this array access
        // throw.
        timeAttribute = pointCloudReader.getPointAttributes()[position];
        // 
        startAttribute = pointCloudReader.getMinAttributeValue(timeAttribute);
        endAttribute = pointCloudReader.getMaxAttributeValue(timeAttribute);
        // 
        startTime = startAttribute.getFloat8();
        endTime = endAttribute.getFloat8();
        // 
        startTime = StandardAttributes.checkGPSTime(startTime);
        endTime = StandardAttributes.checkGPSTime(endTime);
        // 
        return new double[]{startTime, endTime};
    }
    
    /**
     * Both times stay 0 when no provider is found or the cloud has no GPS time attribute.
     * Otherwise the minimum and maximum are normalized by checkGPSTime before being turned into
     * strings.
     */
    public static String[] getPointCloudTimeRange(String cloudResource) throws Exception
    {
        double startTime;
        double endTime;
        PointCloudProvider provider;
        PointCloudReader pointCloudReader;
        int position;
        PointAttribute timeAttribute;
        AttributeValue startAttribute;
        AttributeValue endAttribute;
        PointAttribute[] pointAttributes;
        
        startTime = 0;
        endTime = 0;
        
        // A default request is used, which asks for all attributes.
        provider = StandardReaders.findProvider(cloudResource, new ReadRequest());
        if (provider != null)
        {
            pointAttributes = provider.getPointAttributes();
            
            // Locate the GPS time point attribute.
            // 
            position = PointAttribute.indexOfName(pointAttributes, StandardAttributes.GPS_TIME.getName());
            if (position >= 0)
            {
                timeAttribute = pointAttributes[position];
                // 
                pointCloudReader = provider.hasReader();
                startAttribute = pointCloudReader.getMinAttributeValue(timeAttribute);
                endAttribute = pointCloudReader.getMaxAttributeValue(timeAttribute);
                // 
                startTime = startAttribute.getFloat8();
                endTime = endAttribute.getFloat8();
                // 
                startTime = StandardAttributes.checkGPSTime(startTime);
                endTime = StandardAttributes.checkGPSTime(endTime);
            }
        }
        
        String startTimeUTC = Numbers.doubleToString(startTime, 0);
        String endTimeUTC = Numbers.doubleToString(endTime, 0);
        
        //Get the String Result
        return new String[] {startTimeUTC,endTimeUTC};
        
    }

    /**
     * The input is classified by magnitude. The result is null for null or empty input, for week
     * seconds (including 0.0), for negatives, and for values between a week and 6e8. It is also
     * null for exactly 3e9 or 3e12, and for any exception, which is logged. An invalid
     * requiredDateFormat or an unparsable date string also ends in null.
     */
    public static String getDateFormat(String dateDescription, String requiredDateFormat)
    {
        /*
         * Different possible input formats:
         *  1) GPS week seconds = not a date: return null
         *  2) GPS time in seconds since the GPS epoch
         *  3) time in milliseconds
         *  4) time in microseconds
         *  5) date in the "yyyy-MM-dd'T'HH:mm:ss" format
         */
        try
        {
            if (dateDescription == null || dateDescription.length() == 0) return null;
            else if (dateDescription.length() == 19 && dateDescription.charAt(10) == 'T')
            {
                //Parse the string to have a Date Object
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // Only a 19-character string with 'T' at index 10 is treated as a formatted date.
                Date date = parser.parse(dateDescription);
                SimpleDateFormat formatter = new SimpleDateFormat(requiredDateFormat);
                return formatter.format(date);
            }
            double gpsTime = Numbers.getDouble(dateDescription, 0.0);
            if (gpsTime >= 0 && gpsTime <= GPS_WEEK_SECONDS) return null; //gpsTimeFormat GPS week seconds = not date
            else if (gpsTime > 600000000 && gpsTime < 3000000000.0)
            {
                //Time in secondes
                GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                calendar.clear();
                calendar.set(1980, 0, 6, 0, 0, 0);
                // Seconds count from the GPS epoch. The fraction is dropped and the 1e9 offset is
                // not added, so the input must already be full GPS seconds.
                calendar.add(Calendar.SECOND, (int) gpsTime);
                SimpleDateFormat formatter = new SimpleDateFormat(requiredDateFormat);
                return formatter.format(calendar.getTime());
            }
            else if (gpsTime > 3000000000.0 && gpsTime < 3000000000000.0)
            {
                //time in milliseconds
                Date date = new Date((long) gpsTime);
                // Milliseconds count from the Java epoch.
                SimpleDateFormat formatter = new SimpleDateFormat(requiredDateFormat);
                return formatter.format(date);
            }
            else if (gpsTime > 3000000000000.0)
            {
                //microsecondes
                Date date = new Date((long) (gpsTime / 1000.0));
                // Microseconds are divided down to milliseconds, so 1.5e15 becomes 1.5e12 ms.
                SimpleDateFormat formatter = new SimpleDateFormat(requiredDateFormat);
                return formatter.format(date);
            }
        }
        catch (Exception e)
        {
            Message.printError("StandardAttributes", e, "Error while get date format.");
        }
        return null;
    }
}
