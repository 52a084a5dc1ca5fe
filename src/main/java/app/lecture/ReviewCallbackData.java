/*
 * Parses the edit form reply in one pass: the top-level arrays become option lists through
 * CategoryModel.parseList and the strings helper, and an optional course object fills in the
 * current values. Strings use a null fallback and numbers go through integer(), so an unset value
 * stays null and can be told apart from an empty string or zero. A reply with an error key, or any
 * exception during parsing, yields null instead of a partial object.
 */
package app.lecture;

import categories.CategoryModel;
import categories.CategoryModel.Category;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The course edit form's data (get_create_course_info / get_course_editing_info): the option lists
 * and, when editing, the course's current values under the names the form sends them back.
 */
public class ReviewCallbackData implements Serializable {
  public ArrayList<Category> categories;
  public ArrayList<Category> academyCategories;
  public ArrayList<Category> copyrights;
  public ArrayList<Category> licences;
  /**
   * levels and languages start empty and are appended to, while the Category lists are replaced by
   * whatever CategoryModel.parseList returns.
   */
  public ArrayList<String> levels = new ArrayList<>();
  public ArrayList<String> languages = new ArrayList<>();

  public String title;
  public String description;
  public String level;
  public String language;
  public String licenceLink;
  public Integer copyright;
  public Integer licence;
  public Integer licence2;
  public Integer compliance;
  public Integer rating;
  public Integer discussions;
  public Integer expirationMonths;
  private String selectedCategoryId;
  private String selectedAcademyCategoryId;

  /** null when the body is missing or not the form's JSON. */
  public static ReviewCallbackData parse(String json) {
    try {
      JSONObject o = new JSONObject(json);
      if (o.has("error")) {
        return null;
      }
      ReviewCallbackData d = new ReviewCallbackData();
      d.categories = CategoryModel.parseList(o.optJSONArray("categories"));
      d.academyCategories = CategoryModel.parseList(o.optJSONArray("academyCategories"));
      d.copyrights = CategoryModel.parseList(o.optJSONArray("copyrights"));
      d.licences = CategoryModel.parseList(o.optJSONArray("licences"));
      strings(o.optJSONArray("levels"), d.levels);
      strings(o.optJSONArray("languages"), d.languages);
      JSONObject c = o.optJSONObject("course");
      // Without a course object every current value stays null, while the option lists are still
      // filled.
      if (c != null) {
        d.title = c.optString("title", null);
        d.description = c.optString("description", null);
        d.level = c.optString("level", null);
        d.language = c.optString("language", null);
        // The JSON key is all lower case (licencelink), unlike the field.
        d.licenceLink = c.optString("licencelink", null);
        d.copyright = integer(c, "copyright");
        d.licence = integer(c, "licence");
        d.licence2 = integer(c, "licence2");
        d.compliance = integer(c, "complianceCourse");
        d.rating = integer(c, "courseRating");
        d.discussions = integer(c, "courseDiscussions");
        d.expirationMonths = integer(c, "expirationMonths");
        // category must be an object when present; any other value makes getJSONObject throw and
        // the whole parse return null. Only its id is kept, as a string.
        d.selectedCategoryId = c.has("category") ? c.getJSONObject("category").optString("id", null) : null;
        d.selectedAcademyCategoryId = c.has("academyCategory") ? c.getJSONObject("academyCategory").optString("id", null) : null;
      }
      return d;
    } catch (Exception e) {
      return null;
    }
  }

  private static Integer integer(JSONObject o, String key) {
    // has() alone would let a JSON null through as 0, so the isNull check keeps it null:
    // {"licence":null} gives null, {"licence":"7"} gives 7 and {"licence":"x"} gives 0.
    return o.has(key) && !o.isNull(key) ? o.optInt(key) : null;
  }

  private static void strings(JSONArray array, ArrayList<String> into) {
    // Entries are appended to into, and non-string entries are kept in their string form.
    for (int i = 0; array != null && i < array.length(); i++) {
      into.add(array.optString(i));
    }
  }

  public String getSelectedCategoryId() {
    return selectedCategoryId;
  }

  public String getSelectedAcademyCategoryId() {
    return selectedAcademyCategoryId;
  }
}
