package app;

import melroren.schoox.R;

/** The app's style resources under the names the code uses (one constant per resource, alphabetical). */
public final class StyleIds {
  private StyleIds() {
  }
}
