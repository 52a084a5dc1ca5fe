/*
 * Pairs a course id and user id with their lecture records. A null list becomes an empty one, so
 * getLectures never returns null.
 */
package offline;

import java.util.ArrayList;
import java.util.List;

import lecture.offline.LectureItem;

/** A course's offline records for one user. */
public class OfflineCourse {
  private final long courseId;
  private final long userId;
  private final List<LectureItem> lectures;

  public OfflineCourse(long courseId, long userId, List<LectureItem> lectures) {
    this.courseId = courseId;
    this.userId = userId;
    this.lectures = lectures == null ? new ArrayList<>() : lectures;
  }

  public long getCourseId() { return courseId; }
  public long getUserId() { return userId; }
  public List<LectureItem> getLectures() { return lectures; }
}
