package app;

import melroren.schoox.R;

/** The app's color resources under the names the code uses (one constant per resource, alphabetical). */
public final class ColorIds {
  public static final int prerequisites_background = R.color.prerequisites_background;
  public static final int prerequisites_completed_background = R.color.prerequisites_completed_background;
  public static final int prerequisites_completed_text = R.color.prerequisites_completed_text;
  public static final int prerequisites_text = R.color.prerequisites_text;
  public static final int retiredTint = R.color.retired_tint;

  private ColorIds() {
  }
}
