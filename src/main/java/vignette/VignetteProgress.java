/*
 * Serializable value that carries one vignette attempt's outcome (step, result, score) together
 * with the course-level changes it caused. The class never assigns its own fields, and the getters
 * only read them.
 */
package vignette;

import java.io.Serializable;
import java.util.List;

import app.lecture.IdLabel;

/**
 * A vignette attempt's result and what it changed in its course, broadcast as "vignetteProgress"
 * with "vignette-exam".
 */
public class VignetteProgress implements Serializable {
  private int courseId;
  private int courseStatus;
  private int stepId;
  private String result;
  private int score;
  private List<IdLabel> unlockedSteps;
  private int courseProgress;
  private boolean courseCompleted;
  private boolean reload;
  private boolean refresh;

  public int getCourseId() { return courseId; }
  public int getCourseStatus() { return courseStatus; }
  public int getStepId() { return stepId; }
  public String getResult() { return result; }
  public int getScore() { return score; }
  /**
   * Returns the stored list itself rather than a copy, so a caller that edits it also changes this
   * object's list.
   */
  public List<IdLabel> getUnlockedSteps() { return unlockedSteps; }
  public int getCourseProgress() { return courseProgress; }
  public boolean isCourseCompleted() { return courseCompleted; }
  public boolean needsReload() { return reload; }
  public boolean needsRefresh() { return refresh; }
}
