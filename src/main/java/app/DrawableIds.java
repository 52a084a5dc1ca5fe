package app;

import melroren.schoox.R;

/** The app's drawable resources under the names the code uses (one constant per resource, alphabetical). */
public final class DrawableIds {
  public static final int bg_sort_button = R.drawable.bg_sort_button;
  public static final int sort_asc = R.drawable.sort_asc;
  public static final int sort_desc = R.drawable.sort_desc;

  private DrawableIds() {
  }
}
