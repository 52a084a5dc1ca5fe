/*
 * Extends LectureProgress with completion, cancellation, a total and a poll answer, and keeps its
 * unlock steps in its own items list.
 */
package app.lecture;

import java.util.List;

public class SyncResultList extends LectureProgress {
  private boolean cancelled;
  private boolean completed;
  private List items;
  private int total;

  /**
   * setUnlockSteps and getUnlockSteps share items, storing the list reference as given.
   */
  @Override // app.lecture.LectureProgress
  public void setUnlockSteps(List list) {
    this.items = list;
  }

  public boolean isCompleted() {
    return this.completed;
  }

  public int getTotal() {
    return this.total;
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  @Override // app.lecture.LectureProgress
  public List getUnlockSteps() {
    return this.items;
  }

  // The poll's answer, shown on its step.
  private String answer;

  public String getAnswer() {
    return answer;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }
}
