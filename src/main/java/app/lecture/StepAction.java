/*
 * Turns a course reply body into a serializable value. parse reads the top-level id and title, and
 * the optional category and academyCategory objects, into private fields. The getters hand those
 * fields back unchanged, and there are no setters, so a parsed value is not changed afterwards.
 */
package app.lecture;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A course created, edited or re-stepped elsewhere, as the course card's "update-course" broadcast
 * carries it (the card restarts on it without reading it): create_course / edit_course_info's
 * reply {id, title, category {id, name}, academyCategory {id, name}}.
 */
public class StepAction implements Serializable {
  private int courseId;
  private String courseTitle;
  private String categoryId;
  private String categoryName;
  private String academyCategoryId;
  private String academyCategoryName;

  /** null when the body is missing, not JSON or has no course id. */
  public static StepAction parse(String json) {
    try {
      JSONObject o = new JSONObject(json);
      // A body without an id is rejected. A non-integer id makes getInt throw, and the catch turns
      // that into null as well.
      if (!o.has("id")) {
        return null;
      }
      StepAction a = new StepAction();
      a.courseId = o.getInt("id");
      a.courseTitle = o.optString("title");
      JSONObject category = o.optJSONObject("category");
      // A missing or non-object category leaves both category fields null. An object that lacks a
      // key gives an empty string from optString instead.
      if (category != null) {
        a.categoryId = category.optString("id");
        a.categoryName = category.optString("name");
      }
      JSONObject academyCategory = o.optJSONObject("academyCategory");
      if (academyCategory != null) {
        a.academyCategoryId = academyCategory.optString("id");
        a.academyCategoryName = academyCategory.optString("name");
      }
      return a;
    } catch (Exception e) {
      return null;
    }
  }

  public int getCourseId() {
    return courseId;
  }

  public String getCourseTitle() {
    return courseTitle;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public String getAcademyCategoryId() {
    return academyCategoryId;
  }

  public String getAcademyCategoryName() {
    return academyCategoryName;
  }

  @Override
  public String toString() {
    // Only the id and title are printed, e.g. StepAction{12, Safety}.
    return "StepAction{" + courseId + ", " + courseTitle + "}";
  }
}
