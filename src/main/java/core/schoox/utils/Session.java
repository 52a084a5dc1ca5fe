/*
 * An immutable value holding the signed-in user's identity, academy, permission flags and server
 * token. Every field is set once in the constructor and only read through getters. SessionStore
 * writes these same fields to preferences and rebuilds an instance in load.
 */
package core.schoox.utils;

/**
 * The signed-in user: who they are, which academy they are in and what they may do, plus the
 * session token the server gave at login. Application_Schoox keeps one; SessionStore persists it.
 */
public class Session {
  /**
   * SessionStore.load treats a userId of 0 as nobody signed in, so a real session needs a non-zero
   * id.
   */
  private final long userId;
  private final int academyId;
  private final String academyName;
  private final int userLevel;
  private final boolean restricted;
  private final boolean hourlyWorker;
  private final boolean canViewProfiles;
  /**
   * Can be null for a session loaded from preferences that hold no token.
   */
  private final String token;

  public Session(long userId, int academyId, String academyName, int userLevel, boolean restricted,
                 boolean hourlyWorker, boolean canViewProfiles, String token) {
    this.userId = userId;
    this.academyId = academyId;
    this.academyName = academyName;
    this.userLevel = userLevel;
    this.restricted = restricted;
    this.hourlyWorker = hourlyWorker;
    this.canViewProfiles = canViewProfiles;
    this.token = token;
  }

  public long getUserId() {
    return userId;
  }

  public int getAcademyId() {
    return academyId;
  }

  public String getAcademyName() {
    return academyName;
  }

  /** The user's role level in the academy (5 is the level that gets the app-rating prompt). */
  public int getUserLevel() {
    return userLevel;
  }

  public boolean isRestricted() {
    return restricted;
  }

  public boolean isHourlyWorker() {
    return hourlyWorker;
  }

  public boolean canViewProfiles() {
    return canViewProfiles;
  }

  /** The token that NetworkClient sends as the X-Session header on authenticated requests. */
  public String getToken() {
    return token;
  }
}
