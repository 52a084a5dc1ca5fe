package app;

import melroren.schoox.R;

/** The app's drawable resources under the names the code uses (one constant per resource, alphabetical). */
public final class DrawableIds {
  public static final int step_type_1_placeholder = R.drawable.step_type_1_placeholder;
  public static final int step_type_2_placeholder = R.drawable.step_type_2_placeholder;
  public static final int step_type_3_placeholder = R.drawable.step_type_3_placeholder;
  public static final int step_type_4_placeholder = R.drawable.step_type_4_placeholder;
  public static final int step_type_5_placeholder = R.drawable.step_type_5_placeholder;
  public static final int step_type_6_placeholder = R.drawable.step_type_6_placeholder;
  public static final int unlock_days_bg = R.drawable.unlock_days_bg;
  public static final int unlock_days_highlighted_bg = R.drawable.unlock_days_highlighted_bg;

  private DrawableIds() {
  }
}
