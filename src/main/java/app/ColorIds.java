package app;

import melroren.schoox.R;

/** The app's color resources under the names the code uses (one constant per resource, alphabetical). */
public final class ColorIds {
  public static final int status_completed = R.color.status_completed;
  public static final int status_pending = R.color.status_pending;

  private ColorIds() {
  }
}
