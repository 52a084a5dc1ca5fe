/*
 * Turns the items array of a materials search reply into a raw ArrayList of read-only LectureItem
 * values, one per element, in array order.
 */
package lectures;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A supplemental material of a learning path, as the materials search lists it. */
public class LectureItem implements Serializable {
  private String title, imageUrl, lectureName, courseName, subtitle, downloadable, url, fileUrl, fileType;

  /** The items of a reply's "items" array (none when it has no such array). */
  public static ArrayList listFromJson(JSONObject response) {
    // A raw type, so callers must cast each element to LectureItem.
    ArrayList list = new ArrayList();
    JSONArray items = response.optJSONArray("items");
    // A reply without an items array yields an empty list, not null.
    for (int i = 0; items != null && i < items.length(); i++) {
      JSONObject json = items.optJSONObject(i);
      LectureItem item = new LectureItem();
      // Each missing field defaults to an empty string, except downloadable, which defaults to the
      // text false, so a missing field does not leave a getter returning null.
      item.title = json.optString("title", "");
      item.imageUrl = json.optString("imageUrl", "");
      item.lectureName = json.optString("lectureName", "");
      item.courseName = json.optString("courseName", "");
      item.subtitle = json.optString("subtitle", "");
      item.downloadable = json.optString("downloadable", "false");
      item.url = json.optString("url", "");
      item.fileUrl = json.optString("fileUrl", "");
      item.fileType = json.optString("fileType", "");
      list.add(item);
    }
    return list;
  }

  public String getTitle() {
    return title;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getLectureName() {
    return lectureName;
  }

  public String getCourseName() {
    return courseName;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getDownloadable() {
    return downloadable;
  }

  public String getUrl() {
    return url;
  }

  public String getFileUrl() {
    return fileUrl;
  }

  public String getFileType() {
    return fileType;
  }
}
