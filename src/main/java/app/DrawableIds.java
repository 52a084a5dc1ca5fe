package app;

import melroren.schoox.R;

/** The app's drawable resources under the names the code uses (one constant per resource, alphabetical). */
public final class DrawableIds {
  public static final int prerequisites_arrow = R.drawable.prerequisites_arrow;
  public static final int prerequisites_done_arrow = R.drawable.prerequisites_done_arrow;
  public static final int udemy_logo = R.drawable.udemy_logo;

  private DrawableIds() {
  }
}
