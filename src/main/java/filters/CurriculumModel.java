/*
 * A serializable filter selection, so FilterFragment can pass it through a Bundle and return a new
 * one on Apply.
 */
package filters;

import java.io.Serializable;
import java.util.HashMap;

/** The chosen filter values (field key to value) and, for sorted lists, the sort field and direction. */
public class CurriculumModel implements Serializable {
  /**
   * Starts empty rather than null. setParams stores the given map itself, so a caller that keeps
   * that map sees later changes to it.
   */
  private HashMap<String, String> params = new HashMap<>();
  private String sortBy;
  private String sortDirection;

  public HashMap<String, String> getParams() {
    return params;
  }

  public void setParams(HashMap<String, String> params) {
    this.params = params;
  }

  public String getSortBy() {
    return sortBy;
  }

  public void setSortBy(String sortBy) {
    this.sortBy = sortBy;
  }

  public String getSortDirection() {
    return sortDirection;
  }

  public void setSortDirection(String sortDirection) {
    this.sortDirection = sortDirection;
  }
}
