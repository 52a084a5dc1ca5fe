package app;

import melroren.schoox.R;

/** The app's id resources under the names the code uses (one constant per resource, alphabetical). */
public final class ViewIds {
  public static final int home_entries = R.id.home_entries;
  public static final int home_title = R.id.home_title;

  private ViewIds() {
  }
}
