/*
 * Maps code-side names to the app's generated drawable resource ids. Callers use these fields
 * instead of R directly, so a renamed resource is fixed on the right-hand side of one line here
 * while every call site keeps its name. The class holds only static ints and cannot be
 * instantiated.
 */
package app;

import melroren.schoox.R;

/** The app's drawable resources under the names the code uses (one constant per resource, alphabetical). */
public final class DrawableIds {
  /**
   * Order is case-insensitive alphabetical with underscore before letters: COURSE_ICON falls
   * between circle_background and curriculum_placeholder, and ic_poll_pending precedes icClock
   * because '_' sorts before 'c'. Add new entries where that order puts them.
   */
  public static final int bg_sort_button = R.drawable.bg_sort_button;
  /**
   * Some names differ from their resource, such as buttonEnroll for button_enroll, so a text
   * search for the resource name alone misses uses that go through this class.
   */
  public static final int buttonEnroll = R.drawable.button_enroll;
  public static final int buttonPending = R.drawable.button_pending;
  public static final int buttonRetake = R.drawable.button_retake;
  public static final int circle_background = R.drawable.circle_background;
  public static final int COURSE_ICON = R.drawable.course_icon;
  public static final int curriculum_placeholder = R.drawable.curriculum_placeholder;
  public static final int DEFAULT_LECTURE_IMAGE = R.drawable.default_lecture_image;
  public static final int due_date_icon = R.drawable.due_date_icon;
  public static final int EVENT_ICON = R.drawable.event_icon;
  /**
   * Several entries are paired by name, such as ic_completed and ic_incomplete, sort_asc and
   * sort_desc, or the rating selected and unselected set; when one of a pair is renamed or
   * removed, check its partner too.
   */
  public static final int ic_completed = R.drawable.ic_completed;
  public static final int ic_course_type = R.drawable.ic_course_type;
  public static final int ic_event_in_class_type = R.drawable.ic_event_in_class_type;
  public static final int ic_event_virtual_type = R.drawable.ic_event_virtual_type;
  public static final int ic_extra_type = R.drawable.ic_extra_type;
  public static final int ic_incomplete = R.drawable.ic_incomplete;
  public static final int ic_label_course = R.drawable.ic_label_course;
  public static final int ic_label_in_class_event = R.drawable.ic_label_in_class_event;
  public static final int ic_label_learning_path = R.drawable.ic_label_learning_path;
  public static final int ic_label_virtual_event = R.drawable.ic_label_virtual_event;
  public static final int ic_learning_path_type = R.drawable.ic_learning_path_type;
  public static final int ic_poll_completed = R.drawable.ic_poll_completed;
  public static final int ic_poll_pending = R.drawable.ic_poll_pending;
  public static final int icClock = R.drawable.ic_clock;
  public static final int icDownload = R.drawable.ic_download;
  public static final int icRequired = R.drawable.ic_required;
  public static final int icRetired = R.drawable.ic_retired;
  public static final int listDivider = R.drawable.list_divider;
  public static final int overdue_icon = R.drawable.overdue_icon;
  public static final int placeholder_course = R.drawable.placeholder_course;
  public static final int placeholder_course_item = R.drawable.placeholder_course_item;
  public static final int placeholder_in_class_event = R.drawable.placeholder_in_class_event;
  public static final int placeholder_learning_path = R.drawable.placeholder_learning_path;
  public static final int placeholder_path_step = R.drawable.placeholder_path_step;
  public static final int placeholder_virtual_event = R.drawable.placeholder_virtual_event;
  public static final int POLL_ICON = R.drawable.poll_icon;
  public static final int poll_image_placeholder = R.drawable.poll_image_placeholder;
  public static final int prerequisites_arrow = R.drawable.prerequisites_arrow;
  public static final int prerequisites_done_arrow = R.drawable.prerequisites_done_arrow;
  public static final int ratingHighSelected = R.drawable.rating_high_selected;
  public static final int ratingHighUnselected = R.drawable.rating_high_unselected;
  public static final int ratingLowSelected = R.drawable.rating_low_selected;
  public static final int ratingLowUnselected = R.drawable.rating_low_unselected;
  public static final int required_icon = R.drawable.required_icon;
  public static final int SECTION_ICON = R.drawable.section_icon;
  public static final int sort_asc = R.drawable.sort_asc;
  public static final int sort_desc = R.drawable.sort_desc;
  /**
   * The six step_type_N_placeholder entries share one pattern and differ only in N from 1 to 6;
   * each is a separate resource, so all six must exist for this class to compile.
   */
  public static final int step_type_1_placeholder = R.drawable.step_type_1_placeholder;
  public static final int step_type_2_placeholder = R.drawable.step_type_2_placeholder;
  public static final int step_type_3_placeholder = R.drawable.step_type_3_placeholder;
  public static final int step_type_4_placeholder = R.drawable.step_type_4_placeholder;
  public static final int step_type_5_placeholder = R.drawable.step_type_5_placeholder;
  public static final int step_type_6_placeholder = R.drawable.step_type_6_placeholder;
  public static final int udemy_logo = R.drawable.udemy_logo;
  public static final int unlock_days_bg = R.drawable.unlock_days_bg;
  public static final int unlock_days_highlighted_bg = R.drawable.unlock_days_highlighted_bg;

  /**
   * Private constructor keeps the holder from being instantiated.
   */
  private DrawableIds() {
  }
}
