package app;

import melroren.schoox.R;

/** The app's layout resources under the names the code uses (one constant per resource, alphabetical). */
public final class LayoutIds {
  public static final int activity_home = R.layout.activity_home;
  public static final int filter_screen = R.layout.filter_screen;
  public static final int option_row = R.layout.option_row;

  private LayoutIds() {
  }
}
