/*
 * Models an on-the-job training step; fromJson reads its form flag, evaluation access, attendance
 * and date. Setters cover the active, pending, token and sync state.
 */
package app.lecture;

import org.json.JSONObject;


public class RequestState extends CourseStep {
  private boolean active;
  private boolean pending;
  private String token;

  private long ts;
  private boolean synced;

  public boolean isSynced() {
    return this.synced;
  }

  public long getTime() {
    return this.ts;
  }

  public String getToken() {
    return this.token;
  }

  public boolean isActive() {
    return this.active;
  }

  public void setTime(long time) {
    this.ts = time;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

  // The on-the-job training step: its kind of form, and what the user may see and has done.
  private boolean newTraining;
  private boolean seeEvaluation;
  private boolean attended;

  /**
   * Only these four keys are read; active, pending, token and synced keep their defaults.
   */
  public static RequestState fromJson(JSONObject j) {
    RequestState r = new RequestState();
    r.newTraining = j.optBoolean("newTraining");
    // The JSON key is "canSeeEvaluation".
    r.seeEvaluation = j.optBoolean("canSeeEvaluation");
    r.attended = j.optBoolean("attended");
    // The "date" key fills ts, which getTime returns; a missing date gives 0.
    r.ts = j.optLong("date");
    return r;
  }

  public boolean isNewTraining() {
    return newTraining;
  }

  public boolean canSeeEvaluation() {
    return seeEvaluation;
  }

  public boolean isAttended() {
    return attended;
  }
}
