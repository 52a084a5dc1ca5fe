/*
 * Persists a Session as separate preference entries and rebuilds it on demand. save writes every
 * key plus a login timestamp in one commit. load returns null unless a non-zero user id is stored.
 * clear removes exactly the keys listed in KEYS, so KEYS must stay in step with the keys written
 * in save, or clear will leave stale values behind.
 */
package core.schoox.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps the signed-in Session in the app's "schooxAuth" preferences, so it survives a restart.
 * "userid" (a String) and "lastlogin" ("yyyy-MM-dd kk:mm:ss", GMT) are the keys the login screen
 * reads to decide whether a stored login is still valid.
 */
public class SessionStore {
  public static final String PREFS = "schooxAuth";

  private static final String[] KEYS = {"userid", "lastlogin", "academyId", "academyName", "userLevel",
      "restricted", "hourlyWorker", "canViewProfiles", "token"};

  private final SharedPreferences prefs;

  public SessionStore(Context context) {
    this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public void save(Session session) {
    // The fixed pattern, the GMT zone and Locale.US make the stored time independent of the
    // device's zone and language, so other code can parse it back the same way.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    // commit writes synchronously, not like apply, so a later load or a process restart sees the
    // whole session.
    prefs.edit()
        .putString("userid", String.valueOf(session.getUserId()))
        .putString("lastlogin", format.format(new Date()))
        .putInt("academyId", session.getAcademyId())
        .putString("academyName", session.getAcademyName())
        .putInt("userLevel", session.getUserLevel())
        .putBoolean("restricted", session.isRestricted())
        .putBoolean("hourlyWorker", session.isHourlyWorker())
        .putBoolean("canViewProfiles", session.canViewProfiles())
        .putString("token", session.getToken())
        .commit();
  }

  /** The stored session, or null when nobody is signed in. */
  public Session load() {
    long userId;
    try {
      // A missing key reads as "0" and an unparseable one becomes 0, so both count as signed out.
      userId = Long.parseLong(prefs.getString("userid", "0"));
    } catch (NumberFormatException e) {
      userId = 0;
    }
    if (userId == 0) {
      return null;
    }
    return new Session(userId, prefs.getInt("academyId", 0), prefs.getString("academyName", null),
        prefs.getInt("userLevel", 0), prefs.getBoolean("restricted", false),
        prefs.getBoolean("hourlyWorker", false), prefs.getBoolean("canViewProfiles", false),
        prefs.getString("token", null));
  }

  /** Removes the session keys only; the app's other settings in the same file stay. */
  public void clear() {
    SharedPreferences.Editor editor = prefs.edit();
    for (String key : KEYS) {
      editor.remove(key);
    }
    editor.commit();
  }
}
