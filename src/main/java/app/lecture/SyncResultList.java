package app.lecture;

import java.util.List;

/**
 * Progress result that keeps the unlock steps in its own items field.
 */
public class SyncResultList extends LectureProgress {
  private boolean cancelled;
  private boolean completed;
  private List items;
  private int total;

  /**
   * The list is stored as passed, so later changes to it by the caller show through
   * getUnlockSteps.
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

  public void setCompleted(boolean z) {
    this.completed = z;
  }

  public void setCancelled(boolean z) {
    this.cancelled = z;
  }

  public void setTotal(int i) {
    this.total = i;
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
