/*
 * Parses server dates given either as digit-only epoch text or in one of several ISO-like layouts,
 * then renders them in the device's locale and time zone. format(long, long, boolean, boolean)
 * builds the combined date-range label for dated items from the same helpers.
 */
package core.schoox.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Turns the server's dates (UTC text or epoch times) into the texts the screens show. */
public final class DateRangeFormatter {
  private static final String DATE = "MMM d, yyyy";
  private static final String DATE_TIME = "MMM d, yyyy HH:mm";
  /**
   * Patterns are tried in order, longest first. parse stops at the end of its pattern and ignores
   * leftover text, so "yyyy-MM-dd" placed earlier would read "2024-01-31 10:00" and drop the time.
   */
  private static final String[] INPUT_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
      "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

  private DateRangeFormatter() {
  }

  /** The time now, in milliseconds (also used as a cache-busting request value). */
  public static long currentTimestamp() {
    return System.currentTimeMillis();
  }

  /** A date text ("Jan 31, 2024") for a UTC date text or epoch number; "" when it can't be read. */
  public static String formatDate(String raw) {
    return formatDate(raw, DATE);
  }

  /** Like formatDate(String), with the time of day. */
  public static String formatDateTime(String raw) {
    return formatDate(raw, DATE_TIME);
  }

  /** raw formatted with pattern (e.g. "yyyy-MM-dd"); "" when it can't be read. */
  public static String formatDate(String raw, String pattern) {
    Date date = parse(raw);
    return date == null ? "" : format(date, pattern);
  }

  /** A date text for epoch milliseconds. */
  public static String formatDate(long millis) {
    return format(new Date(millis), DATE);
  }

  /**
   * The text for a dated item: its start and end dates, "Until <end>" or "From <start>" when only
   * one is known, followed by "Required" and/or "Locked". Times may be epoch seconds or millis.
   */
  public static String format(long start, long end, boolean mandatory, boolean locked) {
    StringBuilder text = new StringBuilder();
    // Example: start 0, end 1700000000 (seconds) and mandatory true give "Until <date> ·
    // Required".
    if (start > 0 && end > 0) {
      text.append(formatDate(toMillis(start))).append(" - ").append(formatDate(toMillis(end)));
    } else if (end > 0) {
      text.append(String.format(AppUtils.translate("Until %s"), formatDate(toMillis(end))));
    } else if (start > 0) {
      text.append(String.format(AppUtils.translate("From %s"), formatDate(toMillis(start))));
    }
    if (mandatory) {
      text.append(text.length() > 0 ? " · " : "").append(AppUtils.translate("Required"));
    }
    if (locked) {
      text.append(text.length() > 0 ? " · " : "").append(AppUtils.translate("Locked"));
    }
    return text.toString();
  }

  private static long toMillis(long time) {
    // Values under 100000000000 are read as seconds, so 1700000000 becomes 1700000000000 ms;
    // larger values are taken as millis already.
    return time < 100000000000L ? time * 1000L : time;
  }

  private static String format(Date date, String pattern) {
    // No time zone is set, so the output is in the device's zone even though inputs are read as
    // UTC.
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
  }

  private static Date parse(String raw) {
    if (raw == null || raw.trim().isEmpty()) {
      return null;
    }
    String s = raw.trim();
    // Digit-only text such as "1700000000" takes the epoch path and skips the patterns.
    if (s.matches("\\d+")) {
      return new Date(toMillis(Long.parseLong(s)));
    }
    for (String pattern : INPUT_PATTERNS) {
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
      // Patterns without an offset are read as UTC; the XXX patterns use the offset in the text,
      // where "Z" means UTC.
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over.
      format.setLenient(false);
      try {
        return format.parse(s);
      } catch (ParseException ignored) {
        // try the next pattern
      }
    }
    return null;
  }
}
