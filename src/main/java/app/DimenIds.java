/*
 * Binds one dimen resource id to a code-side name; the class only holds constants.
 */
package app;

import melroren.schoox.R;

/** The app's dimen resources under the names the code uses (one constant per resource, alphabetical). */
public final class DimenIds {
  public static final int headerElevation = R.dimen.header_elevation;

  private DimenIds() {
  }
}
