/*
 * Binds the dialogTheme style resource id to a same-named constant.
 */
package app;

import melroren.schoox.R;

/** The app's style resources under the names the code uses (one constant per resource, alphabetical). */
public final class StyleIds {
  public static final int dialogTheme = R.style.dialogTheme;

  private StyleIds() {
  }
}
