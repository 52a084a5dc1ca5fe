/*
 * A serializable option of a filter field. Server options come from fromJson without a key, and
 * copy derives keyed instances that may carry a sort order.
 */
package filters;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One choice of a filter field: key (the field's key, or the sort field for a sort choice), label,
 * value (the id sent, or ASC/DESC for a sort choice) and, on a chip built by
 * CurriculumItems.buildOptions for a sort choice, its sort order.
 */
public class FilterOption implements Serializable {
  private String key;
  private String label;
  private String value;
  private String sortOrder;

  /** A server option: {"value": "...", "label": "..."}; the client sets the key. */
  public static FilterOption fromJson(JSONObject json) {
    FilterOption option = new FilterOption();
    option.value = json.optString("value");
    option.label = json.optString("label");
    return option;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getSortOrder() {
    return sortOrder;
  }

  /**
   * Returns a new option with this label and value but the given key and sort order, leaving this
   * instance unchanged, so one server option can back several keyed choices.
   */
  FilterOption copy(String key, String sortOrder) {
    FilterOption option = new FilterOption();
    option.key = key;
    option.label = label;
    option.value = value;
    option.sortOrder = sortOrder;
    return option;
  }
}
