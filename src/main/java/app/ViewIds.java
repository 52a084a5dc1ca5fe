package app;

import melroren.schoox.R;

/** The app's id resources under the names the code uses (one constant per resource, alphabetical). */
public final class ViewIds {
  public static final int empty_button = R.id.empty_button;
  public static final int home_entries = R.id.home_entries;
  public static final int home_title = R.id.home_title;
  public static final int prerequisites_arrow = R.id.prerequisites_arrow;
  public static final int prerequisites_course = R.id.prerequisites_course;
  public static final int prerequisites_heading = R.id.prerequisites_heading;
  public static final int prerequisites_icon = R.id.prerequisites_icon;
  public static final int prerequisites_layout = R.id.prerequisites_layout;
  public static final int prerequisites_subtitle = R.id.prerequisites_subtitle;
  public static final int prerequisites_title = R.id.prerequisites_title;
  public static final int progress_bar = R.id.progress_bar;
  public static final int sync_layout = R.id.sync_layout;
  public static final int sync_text = R.id.sync_text;
  public static final int udemy_icon = R.id.udemy_icon;
  public static final int udemy_layout = R.id.udemy_layout;
  public static final int udemy_text = R.id.udemy_text;

  private ViewIds() {
  }
}
