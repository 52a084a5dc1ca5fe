/*
 * Filled by OfflineSyncManager. summary is null when the reply had no summary object.
 */
package offline;

import java.util.List;

import app.lecture.LectureProgress;

/** What a progress sync returned: each lecture's progress and the course's status. */
public class SyncUpdate {
  public List<LectureProgress> progressList;
  public CourseStatus summary;
}
