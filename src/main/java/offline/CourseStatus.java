/*
 * Parses the summary object of a sync reply into public fields. A missing object gives null rather
 * than a status filled with defaults.
 */
package offline;

import org.json.JSONObject;

/** A course's progress, status and completion as the server has them after a sync. */
public class CourseStatus {
  public double progress;
  public int status;
  public boolean completed;
  public String completionDate;

  static CourseStatus fromJson(JSONObject json) {
    if (json == null) return null;
    CourseStatus summary = new CourseStatus();
    // optDouble yields NaN when progress is absent.
    summary.progress = json.optDouble("progress");
    summary.status = json.optInt("status");
    summary.completed = json.optBoolean("completed");
    summary.completionDate = json.optString("completionDate");
    return summary;
  }
}
