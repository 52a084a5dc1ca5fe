package app;

import melroren.schoox.R;

/** The app's color resources under the names the code uses (one constant per resource, alphabetical). */
public final class ColorIds {
  private ColorIds() {
  }
}
