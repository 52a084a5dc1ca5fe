/*
 * Models a vignette course step parsed from JSON. parse fills its own fields and several inherited
 * ones, derives result from the pass and finished flags, and tags the step with the subtitle
 * "vignette". The unlock state is kept in completed.
 */
package app.lecture;

import org.json.JSONObject;

public class VignetteItem extends CourseStep {
  private long bestAttemptDate;
  private boolean completed;
  private String description3;
  private boolean finished;
  private String image;
  private boolean pass;
  private String progress3;
  private boolean seeScore;
  private int typeAA;
  private String vignetteType;

  public static VignetteItem parse(JSONObject jSONObject) {
    VignetteItem vignetteItem = new VignetteItem();
    vignetteItem.completed = jSONObject.optBoolean("completed", false);
    // No image is null: an empty path would make the row's image load throw.
    vignetteItem.image = core.schoox.utils.AppUtils.nullIfEmpty(jSONObject.optString("image", ""));
    vignetteItem.description3 = jSONObject.optString("description", "");
    vignetteItem.seeScore = jSONObject.optBoolean("seeScore", false);
    vignetteItem.pass = jSONObject.optBoolean("pass", false);
    vignetteItem.finished = jSONObject.optBoolean("finished", false);
    // pass wins over finished: pass true gives "passed", pass false with finished true gives
    // "failed", and both false give "pending".
    vignetteItem.result = vignetteItem.pass ? "passed" : vignetteItem.finished ? "failed" : "pending";
    vignetteItem.progress3 = jSONObject.optString("progress", "");
    vignetteItem.vignetteType = jSONObject.optString("vignetteType", "");
    vignetteItem.typeAA = jSONObject.optInt("typeAA", 0);
    // The "disabled" flag goes to setChecked, "daysLocked" to setSortOrder and "disabledReason" to
    // setDescription.
    vignetteItem.setChecked(jSONObject.optBoolean("disabled", false));
    vignetteItem.setSortOrder(jSONObject.optInt("daysLocked", 0));
    vignetteItem.setDescription(jSONObject.optString("disabledReason", ""));
    vignetteItem.setBestAttemptDate(jSONObject.optLong("bestAttemptDate", 0L));
    vignetteItem.setSubtitle("vignette");
    return vignetteItem;
  }

  public boolean isSeeScore() {
    return this.seeScore;
  }

  public long getBestAttemptDate() {
    return this.bestAttemptDate;
  }

  public String getImage() {
    return this.image;
  }

  public String getProgress3() {
    return this.progress3;
  }

  public String getVignetteType() {
    return this.vignetteType;
  }

  public void setBestAttemptDate(long bestAttemptDate) {
    this.bestAttemptDate = bestAttemptDate;
  }

  public void setProgress(String progress) {
    this.progress3 = progress;
  }

  @Override // app.lecture.CourseStep
  public boolean isUnlocked() {
    return this.completed;
  }

  @Override // app.lecture.CourseStep
  public void setUnlocked(boolean unlocked) {
    this.completed = unlocked;
  }

  // "passed", "failed" or "pending", with the score of the best attempt.
  private String result = "pending";
  /**
   * Not read by parse, so it stays 0 unless setScore is called.
   */
  private int score;

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }
}
