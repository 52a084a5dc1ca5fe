/*
 * Holds the category choices for the course edit form and turns a server JSON array of id and name
 * objects into a list of them. Category prints as its name, so a list adapter that calls toString
 * shows the name.
 */
package categories;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** The categories a course can be filed under, as the edit form lists them. */
public class CategoryModel {

  /** One category: its id (as the server sends it) and its name. */
  public static class Category implements Serializable {
    public String id;
    public String name;

    public Category(String id, String name) {
      this.id = id;
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /** The {"id","name"} objects of the array (none for null). */
  public static ArrayList<Category> parseList(JSONArray array) {
    ArrayList<Category> list = new ArrayList<>();
    // A null array yields an empty list. Entries that are not objects are skipped, and missing
    // keys become empty strings.
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject item = array.optJSONObject(i);
      if (item != null) {
        list.add(new Category(item.optString("id"), item.optString("name")));
      }
    }
    return list;
  }
}
