/*
 * Turns an event name and its parameter bundle into a single info-level log line.
 */
package core.schoox.utils;

import android.os.Bundle;
import android.util.Log;

/** Records usage events. There is no analytics service, so each event goes to the log. */
public final class AnalyticsTracker {
  private static final String TAG = "MelrorenAnalytics";

  private AnalyticsTracker() {
  }

  public static void logEvent(String name, Bundle params) {
    StringBuilder text = new StringBuilder(String.valueOf(name));
    if (params != null) {
      for (String key : params.keySet()) {
        // Each pair is appended as " key=value" in the bundle's key order, e.g. name "course" with
        // action=open logs "course action=open". A null name logs as "null".
        text.append(' ').append(key).append('=').append(params.get(key));
      }
    }
    Log.i(TAG, text.toString());
  }
}
