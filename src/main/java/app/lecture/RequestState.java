package app.lecture;

import org.json.JSONObject;


/**
 * Step that adds active, pending and synced flags, a token and a timestamp. None of these override
 * the CourseStep accessors.
 */
public class RequestState extends CourseStep {
  private boolean active;
  private boolean pending;
  private String token;

  private long ts;
  private boolean synced;

  public boolean isSynced() {
    return this.synced;
  }

  /**
   * Returns ts, which is set through setTime.
   */
  public long getTime() {
    return this.ts;
  }

  public String getToken() {
    return this.token;
  }

  public boolean isActive() {
    return this.active;
  }

  public void setTime(long j) {
    this.ts = j;
  }

  public void setToken(String str) {
    this.token = str;
  }

  public void setSynced(boolean z) {
    this.synced = z;
  }

  public void setActive(boolean z) {
    this.active = z;
  }

  public void setPending(boolean z) {
    this.pending = z;
  }

  // The on-the-job training step: its kind of form, and what the user may see and has done.
  private boolean newTraining;
  private boolean seeEvaluation;
  private boolean attended;

  public static RequestState fromJson(JSONObject j) {
    RequestState r = new RequestState();
    r.newTraining = j.optBoolean("newTraining");
    r.seeEvaluation = j.optBoolean("canSeeEvaluation");
    r.attended = j.optBoolean("attended");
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
