/*
 * Models a poll step parsed from JSON. parse maps the id, title, completion, question count and
 * flags through inherited setters and its own fields, and fills the poll fields directly.
 */
package app.lecture;

import org.json.JSONObject;

public class QuizSummary extends CourseStep {
  private boolean canTakePoll;
  private boolean canViewStats;
  private String image;
  private boolean openEnded;
  private String title4;

  public static QuizSummary parse(JSONObject jSONObject) {
    // A null object gives null rather than an empty summary.
    if (jSONObject == null) {
      return null;
    }
    QuizSummary quizSummary = new QuizSummary();
    // A missing id or numOfQuestions becomes -1, missing strings become empty, and missing flags
    // become false.
    quizSummary.setId(jSONObject.optInt("id", -1));
    quizSummary.setTitle(jSONObject.optString("title", ""));
    // The "description" value goes to title4, while setDescription below takes "disabledReason".
    quizSummary.setTitle4(jSONObject.optString("description", ""));
    // The "completed" flag is stored as the step's unlocked state.
    quizSummary.setUnlocked(jSONObject.optBoolean("completed", false));
    quizSummary.setProgress(jSONObject.optInt("numOfQuestions", -1));
    quizSummary.setCanViewStats(jSONObject.optBoolean("canViewStats", false));
    quizSummary.setOpenEnded(jSONObject.optBoolean("isOpenEnded", false));
    quizSummary.setCanTakePoll(jSONObject.optBoolean("canTakePoll", false));
    quizSummary.setDescription(jSONObject.optString("disabledReason", ""));
    // No default is passed, so a missing image becomes the empty string that optString returns for
    // absent keys.
    quizSummary.setImage(jSONObject.optString("image"));
    quizSummary.canChangeVote = jSONObject.optBoolean("canChangeVote", false);
    // pollType defaults to 0 when absent.
    quizSummary.pollType = jSONObject.optInt("pollType", 0);
    quizSummary.answer = jSONObject.optString("answer", "");
    return quizSummary;
  }

  public String getTitle4() {
    return this.title4;
  }

  public String getImage() {
    return this.image;
  }

  public boolean isCanTakePoll() {
    return this.canTakePoll;
  }

  public boolean isOpenEnded() {
    return this.openEnded;
  }

  public boolean canViewStats() {
    return this.canViewStats;
  }

  public void setCanTakePoll(boolean canTakePoll) {
    this.canTakePoll = canTakePoll;
  }

  public void setTitle4(String title4) {
    this.title4 = title4;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setOpenEnded(boolean openEnded) {
    this.openEnded = openEnded;
  }

  public void setCanViewStats(boolean canViewStats) {
    this.canViewStats = canViewStats;
  }

  // The poll step: whether the vote may be changed, the poll's type and the user's answer.
  private boolean canChangeVote;
  private int pollType;
  private String answer;

  public boolean canChangeVote() {
    return canChangeVote;
  }

  public int getPollType() {
    return pollType;
  }

  public String getAnswer() {
    return answer;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }
}
