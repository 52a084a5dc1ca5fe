/*
 * A serializable data holder for one board topic. TopicParser, in the same package, fills it field
 * by field; other packages read it only through the getters.
 */
package dh;

import java.io.Serializable;

/** A discussion topic of a course (or group) board; lectureId > 0 ties it to a lecture. */
public class Topic implements Serializable {
  int discussionId;
  int lectureId;
  String title;
  String info;
  String author;
  int comments;
  boolean readOnly;
  boolean pending;
  boolean canDelete;

  public int getDiscussionId() {
    return discussionId;
  }

  public int getLectureId() {
    return lectureId;
  }

  public String getTitle() {
    return title;
  }

  public String getInfo() {
    return info;
  }

  public boolean isReadOnly() {
    return readOnly;
  }
}
