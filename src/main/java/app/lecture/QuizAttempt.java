/*
 * Models a quiz step's attempt. fromJson reads the result, score, video-exam flag, question counts
 * and timestamp. The step counts as unlocked only when the result is "pass", in any letter case.
 */
package app.lecture;

import org.json.JSONObject;


public class QuizAttempt extends CourseStep {
  private boolean completed;
  private String description2;
  private String label;
  private boolean locked;
  private String progress2;
  private int score;
  private String result;
  private long timestamp;

  public boolean isCompleted() {
    return this.completed;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public String getProgress2() {
    return this.progress2;
  }

  public String getResult() {
    return this.result;
  }

  public int getScore() {
    return this.score;
  }

  public String getLabel() {
    return this.label;
  }

  public String getDescription2() {
    return this.description2;
  }

  public boolean isLocked() {
    return this.locked;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Writes progress2, which getProgress2 returns.
   */
  public void setProgress(String progress) {
    this.progress2 = progress;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setDescription2(String description2) {
    this.description2 = description2;
  }

  @Override // app.lecture.CourseStep
  public boolean isUnlocked() {
    // A missing result becomes "pending" in fromJson and stays locked, while "PASS" or "Pass"
    // unlocks.
    return "pass".equalsIgnoreCase(this.result);
  }

  private boolean videoExam;
  private int questionCount;
  private int correctCount;
  private int incorrectCount;

  /**
   * completed, label, locked and description2 are not read here and keep their defaults.
   */
  public static QuizAttempt fromJson(JSONObject j) {
    QuizAttempt q = new QuizAttempt();
    q.result = j.optString("result", "pending");
    q.score = j.optInt("score");
    q.videoExam = j.optBoolean("videoExam");
    q.questionCount = j.optInt("questionCount");
    // correct and incorrect are read separately, so they need not add up to questionCount.
    q.correctCount = j.optInt("correct");
    q.incorrectCount = j.optInt("incorrect");
    q.timestamp = j.optLong("timestamp");
    return q;
  }

  public boolean isVideoExam() {
    return videoExam;
  }

  public int getQuestionCount() {
    return questionCount;
  }

  public int getCorrectCount() {
    return correctCount;
  }

  public int getIncorrectCount() {
    return incorrectCount;
  }

  public boolean hasTimestamp() {
    // A missing timestamp reads as 0 and gives false here, as does a negative value.
    return timestamp > 0;
  }
}
