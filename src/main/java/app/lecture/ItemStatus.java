/*
 * Models an event course step; fromJson fills the event fields (bundle, event type, registration
 * and attendance) and leaves the rest at their defaults. The overridden getId and setId keep the
 * id in level, and isUnlocked and setUnlocked keep the unlock state in active.
 */
package app.lecture;

import org.json.JSONObject;


public class ItemStatus extends CourseStep {
  private boolean active;
  private int count;
  private boolean enabled2;
  private boolean flagged2;

  /**
   * getId and setId read and write this field.
   */
  private int level;
  private String title2;

  public String getTitle2() {
    return this.title2;
  }

  public int getCount() {
    return this.count;
  }

  public boolean isEnabled() {
    return this.enabled2;
  }

  public boolean isFlagged2() {
    return this.flagged2;
  }

  public void setEnabled2(boolean enabled2) {
    this.enabled2 = enabled2;
  }

  public void setTitle2(String title2) {
    this.title2 = title2;
  }

  public void setFlagged2(boolean flagged2) {
    this.flagged2 = flagged2;
  }

  public void setCount(int count) {
    this.count = count;
  }

  @Override // app.lecture.CourseStep
  public int getId() {
    return this.level;
  }

  @Override // app.lecture.CourseStep
  public boolean isUnlocked() {
    return this.active;
  }

  @Override // app.lecture.CourseStep
  public void setUnlocked(boolean unlocked) {
    this.active = unlocked;
  }

  @Override // app.lecture.CourseStep
  public void setId(int id) {
    this.level = id;
  }

  // The event step: a single event or a bundle, its type, and the user's registration.
  private boolean bundle;
  private int eventType;
  private boolean registered;
  private boolean attended;

  /**
   * Missing keys give false and 0; the id, unlock state, title and count are not read from JSON.
   */
  public static ItemStatus fromJson(JSONObject j) {
    ItemStatus e = new ItemStatus();
    e.bundle = j.optBoolean("bundle");
    e.eventType = j.optInt("eventType");
    e.registered = j.optBoolean("registered");
    e.attended = j.optBoolean("attended");
    return e;
  }

  public boolean isBundle() {
    return bundle;
  }

  public int getEventType() {
    return eventType;
  }

  public boolean isRegistered() {
    return registered;
  }

  public void setRegistered(boolean registered) {
    this.registered = registered;
  }

  public boolean isAttended() {
    return attended;
  }
}
