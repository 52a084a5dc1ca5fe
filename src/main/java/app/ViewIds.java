package app;

import melroren.schoox.R;

/** The app's id resources under the names the code uses (one constant per resource, alphabetical). */
public final class ViewIds {
  public static final int filter_apply = R.id.filter_apply;
  public static final int filter_fields = R.id.filter_fields;
  public static final int home_entries = R.id.home_entries;
  public static final int home_title = R.id.home_title;
  public static final int option_icon = R.id.option_icon;
  public static final int option_label = R.id.option_label;

  private ViewIds() {
  }
}
