package app;

import melroren.schoox.R;

/** The app's drawable resources under the names the code uses (one constant per resource, alphabetical). */
public final class DrawableIds {
  public static final int bg_sort_button = R.drawable.bg_sort_button;
  public static final int ic_poll_completed = R.drawable.ic_poll_completed;
  public static final int ic_poll_pending = R.drawable.ic_poll_pending;
  public static final int poll_image_placeholder = R.drawable.poll_image_placeholder;
  public static final int ratingHighSelected = R.drawable.rating_high_selected;
  public static final int ratingHighUnselected = R.drawable.rating_high_unselected;
  public static final int ratingLowSelected = R.drawable.rating_low_selected;
  public static final int ratingLowUnselected = R.drawable.rating_low_unselected;
  public static final int sort_asc = R.drawable.sort_asc;
  public static final int sort_desc = R.drawable.sort_desc;

  private DrawableIds() {
  }
}
