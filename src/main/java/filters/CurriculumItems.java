/*
 * A serializable description of one filter field. Its isChosen test and the static buildOptions
 * turn a flat map of request parameters back into chips for what is chosen. Sort fields differ
 * from the rest: one map entry holds the direction under the field's key, and "sortBy" names the
 * chosen option.
 */
package filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One filter field of the filter screen: a key, a type ("sorting" for a sort field, else a
 * one-of-many field such as "dropdown" or "language"), a title and its options.
 */
public class CurriculumItems implements Serializable {
  private String title;
  private String key;
  private String type;
  private boolean multiSelect;
  private List<FilterOption> options = new ArrayList<>();

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setMultiSelect(boolean multiSelect) {
    this.multiSelect = multiSelect;
  }

  public List<FilterOption> getOptions() {
    return options;
  }

  public void setOptions(List<FilterOption> options) {
    this.options = options;
  }

  /**
   * Whether option is the chosen one in params: for a sort field, params[key] is its value (the
   * direction) and params["sortBy"] its key; for any other field params[key] is its value.
   */
  boolean isChosen(FilterOption option, Map<String, String> params) {
    // A null map, an option without a value, or a value that does not equal params[key] is never
    // chosen.
    if (params == null || option.getValue() == null || !option.getValue().equals(params.get(key))) return false;
    // For a sort field with key "sort", the map {"sort":"asc","sortBy":"title"} chooses only the
    // option whose value is "asc" and whose key is "title".
    return !"sorting".equals(type) || String.valueOf(option.getKey()).equals(params.get("sortBy"));
  }

  /**
   * The chips for the chosen values in params: per field its chosen option, keyed by the field's
   * key (a sort choice keeps its own key and gets its direction as sort order).
   */
  public static ArrayList<FilterOption> buildOptions(Map<String, String> params, List<CurriculumItems> fields) {
    ArrayList<FilterOption> chosen = new ArrayList<>();
    for (int i = 0; fields != null && i < fields.size(); i++) {
      CurriculumItems field = fields.get(i);
      for (FilterOption option : field.options) {
        if (!field.isChosen(option, params)) continue;
        boolean sorting = "sorting".equals(field.type);
        // Only the first chosen option of each field is taken, and the chip is built by
        // option.copy. A non-sort chip gets the field's key and a null order.
        chosen.add(option.copy(sorting ? option.getKey() : field.key, sorting ? option.getValue() : null));
        break;
      }
    }
    return chosen;
  }
}
