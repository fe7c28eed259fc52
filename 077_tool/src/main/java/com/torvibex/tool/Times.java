package com.torvibex.tool;

import com.torvibex.tool.promise.APromise;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Tool methods to handle times.
 */
public final class Times {

  /** 1 second in milliseconds unit */
  public static final long MILLIS_PER_SECOND = 1000;

  /** 1 minute in milliseconds unit */
  public static final long MILLIS_PER_MINUTE = 60*MILLIS_PER_SECOND;

  /** 1 hour in milliseconds unit */
  public static final long MILLIS_PER_HOUR = 60*MILLIS_PER_MINUTE;

  /** 1 day in milliseconds unit */
  public static final long MILLIS_PER_DAY = 24*MILLIS_PER_HOUR;

  // ***************************************************************************
  // ***                                                                     ***
  // ***   P R O P E R T I E S                                               ***
  // ***                                                                     ***
  // ***************************************************************************

  // =========================================================================
  //! Date formating.
  static public final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

  // =========================================================================
  /** Complete date formatting object (date+time). */
  static public final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

  // =========================================================================
  /** Complete UTC formatting object. */
  static private SimpleDateFormat utcFormat = null;

  //! Time only formating object.
  static public final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

  /** Number of GPS leap seconds between 1980.01.06 and present. */
  static public final double GPS_LEAP_SECONDS = 18.0;

  // ***************************************************************************
  // ***                                                                     ***
  // ***   M E T H O D S                                                     ***
  // ***                                                                     ***
  // ***************************************************************************

  // =========================================================================
  /**
   * Parses a date string with given format, and returns the parsed date.
   * @exception RuntimeException Wraps the {@link ParseException} that may occur during parsing.
   */
  static public Date parseTime(SimpleDateFormat fmt, String str)
  {
    try {
      return fmt.parse( str );
    } catch (ParseException exc) {
      // The checked ParseException is wrapped so callers need no throws clause; the original stays
      // available as the cause.
      throw new RuntimeException( "Times : Error while parsing time string '"+str+"'", exc );
    }
  }

  // =========================================================================
  /** Format current time to string, with default format. */
  static public String currentTimeString()
  {
    synchronized (DATETIME_FORMAT) {
      return DATETIME_FORMAT.format( new Date() );
    }
  } //currentTimeString

  // =========================================================================
  /** Current time in yyyy-MM-ddTHH:mm:ss.SSSZ format. */
  static synchronized public String currentTimeStringUTC()
  {
    // The UTC formatter is built on the first call and reused by every later call.
    if (utcFormat==null) {
      // 'T' and 'Z' are quoted literals, so the trailing Z is only correct because the time zone
      // is forced to UTC on the next line.
      utcFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
      utcFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
    }
    return utcFormat.format( new Date() );
  } // currentTimeStringUTC()

  // =========================================================================
  /** Returns the current time in milli seconds.
   *  Precision of the returned value is system-dependent. */
  static public long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }

  // =========================================================================
  /** Gets the current time in seconds since the Unix epoch, with milliseconds as decimals. */
  static public double currentTime() {
    // Milliseconds become fractional seconds, e.g. 1500 ms gives 1.5.
    return 0.001 * System.currentTimeMillis();
  }

  // =========================================================================
  /** Formats a duration, given in milli seconds,
   *  into a string containing seconds with decimals.
   *  Negative values are set to NULL duration (string "0.000"). */
  static public String format(long startTime, long endTime, int decimal)
  {
    long dt = endTime-startTime;
    // An end before the start is reported as a zero duration rather than a negative one.
    if (dt<0) dt = 0l;
    // For example, a difference of 1234 ms becomes 1.234 seconds before formatting.
    double dts = 0.001 * dt;
    return Numbers.doubleToString( dts, decimal );
  } //format

  // =========================================================================
  /** Gets a duration string, nicely formatted; from the given integer
   *  number of seconds. */
  static public String getNiceDuration( long durationInSec ) {
    if (durationInSec<60) {
      return durationInSec+" sec";
    }
    else if (durationInSec<3600) {
      // For example, 125 gives "2 min 5 sec".
      long mn  = durationInSec/60;
      long sec = durationInSec%60;
      return mn+" min "+sec+" sec";
    } else {
      long hours   = durationInSec/3600;
      long minutes = (durationInSec%3600)/60;
      // Taking modulo 60 of the full value gives the same result as taking it of the remainder
      // after hours, because 3600 is a multiple of 60. For example, 3725 gives "1 hours 2 min 5
      // sec".
      long seconds = durationInSec%60;
      return hours+" hours "+minutes+" min "+seconds+" sec";
    }
  } //getNiceDuration

  /** Gets a duration string, nicely formatted; from the given real
   *  number of seconds. */
  static public String getNiceDuration( double durationInSec ) {
   // The cast truncates toward zero, so 59.9 gives "59 sec".
   return getNiceDuration( (long) durationInSec );
  } //getNiceDuration

  // ==========================================================================
  /** Gets a duration string, nicely formatted; from the given
   *  number of miliseconds. */
  static public String getNiceDurationMS( long durationInMS )
  {
    // Negative values also take this branch, e.g. -5 gives "-5 ms".
    if (durationInMS<1000) {
      return durationInMS+" ms";
    }
    else {
      long secs = durationInMS / 1000;
      // For example, 61250 ms gives secs=61 and the text "1 min 1 sec 250 ms".
      return getNiceDuration( secs ) + " " + (durationInMS-1000*secs)+ " ms";
    }
  }

  // ==========================================================================
  /** Gets a duration string, nicely formatted; from the given real
   *  number of seconds. */
  static public String getNiceDurationMS(double durationInS)
  {
    // Sub-millisecond parts are truncated, so 1.0009 s becomes 1000 ms.
    return Times.getNiceDurationMS( (long) (durationInS*1000.0) );
  } // getNiceDurationMS

  //===========================================================================
  /** Gets a GPS time: number of seconds elapsed since 1980.01.06, 00:00:00 UTC. */
  static public double getGPSTime() {
    // No leap seconds are applied, unlike in toAbsoluteGpsTime.
    GregorianCalendar gp = new GregorianCalendar( TimeZone.getTimeZone("UTC") );
    gp.clear();
    gp.set(1980,0,6,0,0,0);
    double t = (new Date()).getTime() - gp.getTime().getTime();
    return t/1000.0;
  } // getGPSTime

  // =========================================================================
  /** Sets the time-zone of the given SimpleDateFormat object to universal. */
  static public SimpleDateFormat setGMT(SimpleDateFormat sdf) {
    sdf.setTimeZone( TimeZone.getTimeZone( "GMT" ) ); // Into GMT
    return sdf;
  } // setGMT

  //===========================================================================
  /** Requests a delay before processing continues. Returns a {@link APromise} that indicates when it is finished.
   * <p><b>WARNING</b></p>
   *   <p>This call will <b>STOP</b> the current thread until the delay is elapsed!!
   */
  static public APromise<Boolean> requestDelay( double seconds )
  {
    // Fractions of a millisecond are dropped, e.g. 0.0015 s sleeps 1 ms.
    long millis = (long) (1000.0 * seconds);
    try {
      // Thread.sleep throws IllegalArgumentException for a negative delay.
      Thread.sleep( millis );
    }
    catch (InterruptedException exc) {}
    // The promise is created only after the sleep, already holding true.
    return APromise.promise( true );
  } // requestDelay()

  // ***************************************************************************
  // ***                                                                     ***
  // ***   T I M E   C O N V E R S I O N   F O R   G N S S   T I M E S       ***
  // ***                                                                     ***
  // ***************************************************************************

  //===========================================================================
  /**
   * Converts a given date to an absolute GPS time (number of elapsed seconds since 1980.01.06).
   * Note the returned time is "absolute", since it does <b>not</b> take into account the leap seconds
   * that have been introduced since 1980.
   *
   * @param y Year UTC
   * @param mo Month UTC [1-12]
   * @param d Day UTC
   * @param h Hour UTC
   * @param mi Minutes UTC
   * @param s Seconds UTC
   * @param sRest Seconds decimal part
   * @return The number of GPS seconds since 1980.01.06, 00:00 UTC
   */
  static public double toAbsoluteGpsTime( int y, int mo, int d, int h, int mi, int s, double sRest )
  {
    GregorianCalendar calGps = new GregorianCalendar( TimeZone.getTimeZone("UTC") );
    calGps.set( 1980,0,6 ); // GPS start
    calGps.set( Calendar.HOUR_OF_DAY, 0 );
    calGps.set( Calendar.MINUTE, 0 );
    calGps.set( Calendar.SECOND, 0 );
    calGps.set( Calendar.MILLISECOND, 0 );
    long gpsMS0 = calGps.getTime().getTime();
    GregorianCalendar cal = new GregorianCalendar( TimeZone.getTimeZone("UTC") );
    // Calendar months are zero-based, hence mo-1 for a month given in [1-12].
    cal.set( y, mo-1, d );
    cal.set( Calendar.HOUR_OF_DAY, h );
    cal.set( Calendar.MINUTE, mi );
    cal.set( Calendar.SECOND, s );
    cal.set( Calendar.MILLISECOND, 0 );
    double dt = cal.getTime().getTime() - gpsMS0;
    dt *= 0.001; // To seconds
    dt += sRest;
    // The result is always 18 seconds above the plain UTC difference. For example, 1980.01.06
    // 00:00:10 UTC with sRest 0 gives 10 + 18 = 28.
    dt += GPS_LEAP_SECONDS; // Eliminate leap seconds since GPS start.
    return dt;
  } // toAbsoluteGpsTime()

  //===========================================================================
  /**
   * Converts a given date to an absolute GPS time (number of elapsed seconds since 1980.01.06).
   * Note the returned time is "absolute", since it does <b>not</b> take into account the leap seconds
   * that have been introduced since 1980.
   *
   * @param sdf Format date string.
   * @param s Date to parse, with given date pattern.
   * @exception Exception Any exception that may occur during date parsing.
   * @return The number of GPS seconds since 1980.01.06, 00:00 UTC
   */
  static public double toAbsoluteGpsTime2( SimpleDateFormat sdf, String s ) throws Exception
  {
    GregorianCalendar calGps = new GregorianCalendar( TimeZone.getTimeZone("UTC") );
    calGps.set( 1980,0,6 ); // GPS start
    calGps.set( Calendar.HOUR_OF_DAY, 0 );
    calGps.set( Calendar.MINUTE, 0 );
    calGps.set( Calendar.SECOND, 0 );
    calGps.set( Calendar.MILLISECOND, 0 );
    long gpsMS0 = calGps.getTime().getTime();
    GregorianCalendar cal = new GregorianCalendar( TimeZone.getTimeZone("UTC") );
    // The instant is fixed by sdf's own time zone when parsing. The UTC calendar only holds the
    // result, and any milliseconds in the pattern are kept.
    cal.setTime( sdf.parse( s ) );
    double dt = cal.getTime().getTime() - gpsMS0;
    dt *= 0.001; // To seconds
    dt += GPS_LEAP_SECONDS; // Eliminate leap seconds since GPS start.
    return dt;
  } // toAbsoluteGpsTime2()

  //===========================================================================
  /**
   * Converts an GPS absolute time to string date.
   * @param absoluteGPSTime Absolute GPS time (number of seconds elapsed since 1980.01.06. This time does <b>not</b> take into
   *   account leap seconds since the GPS start-00-00-00 epoch.
   * @param sdf Format of the returned string.
   */
  static public String fromAbsoluteGpsTime( double absoluteGPSTime, SimpleDateFormat sdf )
  {
    GregorianCalendar calGps = new GregorianCalendar( TimeZone.getTimeZone("UTC") );
    calGps.set( 1980,0,6 ); // GPS start
    calGps.set( Calendar.HOUR_OF_DAY, 0 );
    calGps.set( Calendar.MINUTE, 0 );
    calGps.set( Calendar.SECOND, 0 );
    calGps.set( Calendar.MILLISECOND, 0 );
    // This undoes the 18 seconds added by toAbsoluteGpsTime, and the int cast drops fractions. For
    // example, 28.9 adds 10 seconds and formats as 00:00:10.
    calGps.add( Calendar.SECOND, (int) (absoluteGPSTime-GPS_LEAP_SECONDS) );
    return sdf.format( calGps.getTime() );
  } // fromAbsoluteGpsTime()

  // ***************************************************************************
  // ***                                                                     ***
  // ***   C O N S T R U C T O R                                             ***
  // ***                                                                     ***
  // ***************************************************************************

  /** Alone constructor (prevent from instanciating). */
  private Times() {} // Times

}
