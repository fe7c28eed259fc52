/*
 * Converts days between {year, month, day} arrays, day counts and "YYYYMMDD" text, and parses date
 * text into java.util.Date. parseDateTime tries an ISO form with an offset, then a local ISO form,
 * then falls back to parseDate. parseDate tries each fixed pattern in order. formatGPSTimeStamp
 * hands its seconds to Times.
 */
package com.torvibex.tool;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Static methods on dates. A day is given as {year, month (1-12), day of month}.
 */
public final class Dates {

  /** Date forms read by parseDate, tried in this order. */
  private static final String[] DATE_FORMATS = {"yyyy.MM.dd", "yyyy-MM-dd", "yyyy/MM/dd", "dd.MM.yyyy", "dd-MM-yyyy", "dd/MM/yyyy", "yyyyMMdd"};

  /* Today, as {year, month, day}. */
  public static int[] getCurrentDay() {
    LocalDate today = LocalDate.now();
    return new int[] {today.getYear(), today.getMonthValue(), today.getDayOfMonth()};
  }

  /* Number of days from 1 January of the first year to the day. */
  public static int getDayIndex(int year, int month, int day, int firstYear) {
    // Take 2 March 2020 with first year 2020: the index is 31 + 29 + 1 = 61. A date before the
    // first year gives a negative index.
    return (int) (LocalDate.of(year, month, day).toEpochDay() - LocalDate.of(firstYear, 1, 1).toEpochDay());
  }

  /* The day as text "YYYYMMDD". */
  public static String toYYYYMMDD(int year, int month, int day) {
    return String.format("%04d%02d%02d", year, month, day);
  }

  /* The day {year, month, day} of a text "YYYYMMDD". */
  public static int[] fromYYYYMMDD(String text) {
    String t = text.trim();
    return new int[] {Integer.parseInt(t.substring(0, 4)), Integer.parseInt(t.substring(4, 6)), Integer.parseInt(t.substring(6, 8))};
  }

  /* Reads a date (yyyy.MM.dd, yyyy-MM-dd, dd/MM/yyyy, ...), giving the default when it is not one. */
  public static Date parseDate(String text, Date defaultDate) {
    if (text == null) return defaultDate;
    String t = text.trim();
    for (String format : DATE_FORMATS) {
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
      // the next year.
      sdf.setLenient(false);
      java.text.ParsePosition position = new java.text.ParsePosition(0);
      Date date = sdf.parse(t, position);
      // The whole text must be consumed. Otherwise a date followed by extra characters would still
      // parse by its prefix.
      if ((date != null) && (position.getIndex() == t.length())) return date;
    }
    return defaultDate;
  }

  /* Reads an ISO 8601 date and time (with or without zone; the local zone when none) or a date, giving the default when it is neither. */
  public static Date parseDateTime(String text, Date defaultDate) {
    if (text == null) return defaultDate;
    String t = text.trim();
    try {
      return Date.from(OffsetDateTime.parse(t).toInstant());
    } catch (DateTimeParseException e) {
      // Not with a zone
    }
    try {
      // Replacing the space with T also accepts "2020-01-02 03:04:05". The local zone then fixes
      // the instant.
      return Date.from(LocalDateTime.parse(t.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant());
    } catch (DateTimeParseException e) {
      // Not without a zone either
    }
    // A plain date falls through to the fixed patterns; the text is already trimmed.
    return parseDate(t, defaultDate);
  }

  /* A GPS time stamp (seconds since 1980.01.06, as text) as "yyyy-MM-dd HH:mm:ss" (UTC); other text is returned as is. */
  public static String formatGPSTimeStamp(String timeStamp) {
    if (timeStamp == null) return null;
    double seconds = Numbers.getDouble(timeStamp, Double.NaN);
    // Text that is not a number is returned unchanged instead of raising an error.
    if (Double.isNaN(seconds)) return timeStamp;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Formatting in UTC makes the output independent of the local zone.
    sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    return Times.fromAbsoluteGpsTime(seconds, sdf);
  }

  /** Static methods only. */
  private Dates() {}
}
