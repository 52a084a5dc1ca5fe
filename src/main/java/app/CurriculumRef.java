/*
 * Immutable id and title pair for a learning path; Course.fromJson creates one per learningPaths
 * entry, with 0 and "" for missing keys.
 */
package app;

import java.io.Serializable;

/** A learning path (curriculum) a course belongs to: its id and title. */
public class CurriculumRef implements Serializable {
  private final long id;
  private final String title;

  public CurriculumRef(long id, String title) {
    this.id = id;
    this.title = title;
  }

  public long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }
}
