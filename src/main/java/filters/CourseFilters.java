/*
 * A mutable holder pairing a filter form's fields with its CurriculumModel. setItems copies the
 * given list into a new ArrayList, while getItems returns the live list.
 */
package filters;

import java.util.ArrayList;
import java.util.List;

/** A filter form: its fields and the model with their starting values. */
public class CourseFilters {
  private ArrayList<CurriculumItems> items = new ArrayList<>();
  private CurriculumModel model;

  public ArrayList<CurriculumItems> getItems() {
    return items;
  }

  public void setItems(List<CurriculumItems> items) {
    this.items = new ArrayList<>(items);
  }

  public CurriculumModel getModel() {
    return model;
  }

  public void setModel(CurriculumModel model) {
    this.model = model;
  }
}
