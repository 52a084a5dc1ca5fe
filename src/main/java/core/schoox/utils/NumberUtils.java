/*
 * Formats doubles for display with a fixed US decimal separator.
 */
package core.schoox.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Number texts. */
public final class NumberUtils {
  private NumberUtils() {
  }

  /** value with at most one decimal and no trailing ".0": 4.0 gives "4", 4.25 gives "4.3". */
  public static String format(double value) {
    // Locale.US symbols keep '.' as the separator, so 3.5 gives "3.5" even where the device locale
    // uses a comma.
    return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
  }
}
