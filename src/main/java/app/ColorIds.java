/*
 * Maps short code-side names to the app's generated color resource ids, so callers refer to
 * ColorIds fields and a renamed resource is changed here once.
 */
package app;

import melroren.schoox.R;

/** The app's color resources under the names the code uses (one constant per resource, alphabetical). */
public final class ColorIds {
  /**
   * Entries sort case-insensitively, which is why PROGRESS_TEXT and TEXT_MUTED sit among the
   * lower-case names; each right-hand side must match an existing resource or this class does not
   * compile.
   */
  public static final int dividerColor = R.color.divider_color;
  public static final int due_date_color = R.color.due_date_color;
  public static final int event_label_text = R.color.event_label_text;
  public static final int icon_tint = R.color.icon_tint;
  public static final int prerequisites_background = R.color.prerequisites_background;
  public static final int prerequisites_completed_background = R.color.prerequisites_completed_background;
  public static final int prerequisites_completed_text = R.color.prerequisites_completed_text;
  public static final int prerequisites_text = R.color.prerequisites_text;
  public static final int progress_highlight = R.color.progress_highlight;
  public static final int PROGRESS_TEXT = R.color.progress_text;
  public static final int retiredTint = R.color.retired_tint;
  public static final int status_completed = R.color.status_completed;
  public static final int status_pending = R.color.status_pending;
  public static final int text_gray = R.color.text_gray;
  public static final int TEXT_MUTED = R.color.text_muted;

  /**
   * Private so the holder is never instantiated; it only carries static ids.
   */
  private ColorIds() {
  }
}
