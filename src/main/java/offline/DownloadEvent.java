/*
 * An immutable message posted to LectureRepository.downloadEvents. downloaded is false both after
 * a removal and after a failed download.
 */
package offline;

/** A lecture of a course was downloaded for offline use, or its download removed. */
public class DownloadEvent {
  public final long courseId;
  public final long lectureId;
  public final boolean downloaded;

  public DownloadEvent(long courseId, long lectureId, boolean downloaded) {
    this.courseId = courseId;
    this.lectureId = lectureId;
    this.downloaded = downloaded;
  }
}
