package app;

import melroren.schoox.R;

/** The app's id resources under the names the code uses (one constant per resource, alphabetical). */
public final class ViewIds {
  public static final int academy_category_group = R.id.academy_category_group;
  public static final int action_save = R.id.action_save;
  public static final int availability_label = R.id.availability_label;
  public static final int availability_row = R.id.availability_row;
  public static final int availability_text = R.id.availability_text;
  public static final int categories_container = R.id.categories_container;
  public static final int category_group = R.id.category_group;
  public static final int compliance_switch = R.id.compliance_switch;
  public static final int content_layout = R.id.content_layout;
  public static final int copyright_spinner = R.id.copyright_spinner;
  public static final int decrement_button = R.id.decrement_button;
  public static final int description_input = R.id.description_input;
  public static final int discussions_switch = R.id.discussions_switch;
  public static final int empty_layout = R.id.empty_layout;
  public static final int empty_text = R.id.empty_text;
  public static final int expiration_input = R.id.expiration_input;
  public static final int fragment_container = R.id.fragment_container;
  public static final int home_entries = R.id.home_entries;
  public static final int home_title = R.id.home_title;
  public static final int increment_button = R.id.increment_button;
  public static final int language_spinner = R.id.language_spinner;
  public static final int level_spinner = R.id.level_spinner;
  public static final int licence2_spinner = R.id.licence2_spinner;
  public static final int licence_layout = R.id.licence_layout;
  public static final int licence_link_input = R.id.licence_link_input;
  public static final int licence_spinner = R.id.licence_spinner;
  public static final int progress_bar = R.id.progress_bar;
  public static final int rating_switch = R.id.rating_switch;
  public static final int save_button = R.id.save_button;
  public static final int scheduler_label = R.id.scheduler_label;
  public static final int scheduler_layout = R.id.scheduler_layout;
  public static final int scheduler_switch = R.id.scheduler_switch;
  public static final int sequence_label = R.id.sequence_label;
  public static final int sequence_switch = R.id.sequence_switch;
  public static final int step_drag_handle = R.id.step_drag_handle;
  public static final int step_header = R.id.step_header;
  public static final int step_number = R.id.step_number;
  public static final int step_subtitle = R.id.step_subtitle;
  public static final int step_thumbnail = R.id.step_thumbnail;
  public static final int step_title = R.id.step_title;
  public static final int steps_list = R.id.steps_list;
  public static final int title_input = R.id.title_input;
  public static final int unlock_days_field = R.id.unlock_days_field;

  private ViewIds() {
  }
}
