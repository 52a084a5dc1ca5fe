/*
 * Maps code-side names to the app's generated layout resource ids, so screens inflate views
 * through these fields and a renamed layout file is changed here once. Entries are static ints
 * only, and the private constructor prevents instances.
 */
package app;

import melroren.schoox.R;

/** The app's layout resources under the names the code uses (one constant per resource, alphabetical). */
public final class LayoutIds {
  /**
   * Ordering is case-insensitive with underscore before letters, so activity_steps_configurator
   * precedes activityCourseCard and the upper-case LAYOUT_* names sit among the l entries; insert
   * new ones by the same rule.
   */
  public static final int activity_comments = R.layout.activity_comments;
  public static final int activity_credits_pending_requests = R.layout.activity_credits_pending_requests;
  public static final int activity_edit_course = R.layout.activity_edit_course;
  public static final int activity_feedback = R.layout.activity_feedback;
  public static final int activity_home = R.layout.activity_home;
  public static final int activity_learning_path = R.layout.activity_learning_path;
  public static final int activity_prerequisites = R.layout.activity_prerequisites;
  public static final int activity_progress = R.layout.activity_progress;
  public static final int activity_steps_configurator = R.layout.activity_steps_configurator;
  /**
   * activityCourseCard, certificateItem and dialogCertificates are camelCase forms of
   * activity_course_card, certificate_item and dialog_certificates, while most other names repeat
   * the resource name, so searches by resource name need both spellings.
   */
  public static final int activityCourseCard = R.layout.activity_course_card;
  public static final int app_rating_dialog = R.layout.app_rating_dialog;
  public static final int certificateItem = R.layout.certificate_item;
  public static final int certification_row = R.layout.certification_row;
  public static final int create_topic_dialog = R.layout.create_topic_dialog;
  public static final int curriculum_course_item = R.layout.curriculum_course_item;
  public static final int curriculum_event_item = R.layout.curriculum_event_item;
  public static final int curriculum_list_item = R.layout.curriculum_list_item;
  public static final int curriculum_path_item = R.layout.curriculum_path_item;
  public static final int detail_row = R.layout.detail_row;
  public static final int dialogCertificates = R.layout.dialog_certificates;
  public static final int discussion_board_screen = R.layout.discussion_board_screen;
  public static final int filter_screen = R.layout.filter_screen;
  public static final int fragment_course_categories = R.layout.fragment_course_categories;
  public static final int fragment_course_detail = R.layout.fragment_course_detail;
  public static final int fragment_course_info = R.layout.fragment_course_info;
  public static final int fragment_course_lectures = R.layout.fragment_course_lectures;
  public static final int fragment_course_options = R.layout.fragment_course_options;
  public static final int fragment_curriculum = R.layout.fragment_curriculum;
  public static final int fragment_curriculum_options = R.layout.fragment_curriculum_options;
  public static final int fragment_curriculum_prerequisites = R.layout.fragment_curriculum_prerequisites;
  public static final int fragment_curriculum_skills = R.layout.fragment_curriculum_skills;
  public static final int fragment_curriculum_steps = R.layout.fragment_curriculum_steps;
  public static final int fragment_polls = R.layout.fragment_polls;
  public static final int fragment_steps = R.layout.fragment_steps;
  public static final int fragment_supplemental_materials = R.layout.fragment_supplemental_materials;
  public static final int home_more = R.layout.home_more;
  public static final int item_action = R.layout.item_action;
  public static final int item_course_review = R.layout.item_course_review;
  public static final int item_course_step = R.layout.item_course_step;
  public static final int item_poll = R.layout.item_poll;
  /**
   * The LAYOUT_* constants upper-case the resource name exactly, e.g. LAYOUT_FOOTER for
   * layout_footer.
   */
  public static final int LAYOUT_FOOTER = R.layout.layout_footer;
  public static final int LAYOUT_LECTURE = R.layout.layout_lecture;
  public static final int LAYOUT_PROFILE = R.layout.layout_profile;
  public static final int LAYOUT_SECTION = R.layout.layout_section;
  public static final int load_more_row = R.layout.load_more_row;
  public static final int option_row = R.layout.option_row;
  /**
   * Each value is read from R, so deleting a layout file without removing its line here stops the
   * build.
   */
  public static final int topic_row = R.layout.topic_row;

  /**
   * Never called, so no LayoutIds object exists.
   */
  private LayoutIds() {
  }
}
