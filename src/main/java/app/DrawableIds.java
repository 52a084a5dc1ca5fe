package app;

import melroren.schoox.R;

/** The app's drawable resources under the names the code uses (one constant per resource, alphabetical). */
public final class DrawableIds {
  public static final int bg_sort_button = R.drawable.bg_sort_button;
  public static final int buttonEnroll = R.drawable.button_enroll;
  public static final int buttonPending = R.drawable.button_pending;
  public static final int buttonRetake = R.drawable.button_retake;
  public static final int icClock = R.drawable.ic_clock;
  public static final int icDownload = R.drawable.ic_download;
  public static final int icRequired = R.drawable.ic_required;
  public static final int icRetired = R.drawable.ic_retired;
  public static final int prerequisites_arrow = R.drawable.prerequisites_arrow;
  public static final int prerequisites_done_arrow = R.drawable.prerequisites_done_arrow;
  public static final int sort_asc = R.drawable.sort_asc;
  public static final int sort_desc = R.drawable.sort_desc;
  public static final int step_type_1_placeholder = R.drawable.step_type_1_placeholder;
  public static final int step_type_2_placeholder = R.drawable.step_type_2_placeholder;
  public static final int step_type_3_placeholder = R.drawable.step_type_3_placeholder;
  public static final int step_type_4_placeholder = R.drawable.step_type_4_placeholder;
  public static final int step_type_5_placeholder = R.drawable.step_type_5_placeholder;
  public static final int step_type_6_placeholder = R.drawable.step_type_6_placeholder;
  public static final int udemy_logo = R.drawable.udemy_logo;
  public static final int unlock_days_bg = R.drawable.unlock_days_bg;
  public static final int unlock_days_highlighted_bg = R.drawable.unlock_days_highlighted_bg;

  private DrawableIds() {
  }
}
