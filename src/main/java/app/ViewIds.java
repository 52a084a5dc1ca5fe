package app;

import melroren.schoox.R;

/** The app's id resources under the names the code uses (one constant per resource, alphabetical). */
public final class ViewIds {
  public static final int action_button = R.id.action_button;
  public static final int actions_layout = R.id.actions_layout;
  public static final int addButton = R.id.addButton;
  public static final int approvalLayout2 = R.id.approvalLayout2;
  public static final int approve_button = R.id.approve_button;
  public static final int attachment_button = R.id.attachment_button;
  public static final int cancel_button = R.id.cancel_button;
  public static final int comments_info = R.id.comments_info;
  public static final int comments_title = R.id.comments_title;
  public static final int content_layout = R.id.content_layout;
  public static final int display_name = R.id.display_name;
  public static final int emptyState = R.id.emptyState;
  public static final int empty_button = R.id.empty_button;
  public static final int feedback_comment = R.id.feedback_comment;
  public static final int feedback_contact = R.id.feedback_contact;
  public static final int feedback_email = R.id.feedback_email;
  public static final int feedback_result = R.id.feedback_result;
  public static final int feedback_send = R.id.feedback_send;
  public static final int filter_apply = R.id.filter_apply;
  public static final int filter_fields = R.id.filter_fields;
  public static final int group_layout = R.id.group_layout;
  public static final int high_button = R.id.high_button;
  public static final int home_actions = R.id.home_actions;
  public static final int home_entries = R.id.home_entries;
  public static final int home_polls = R.id.home_polls;
  public static final int home_title = R.id.home_title;
  public static final int icon = R.id.icon;
  public static final int layout_pending = R.id.layout_pending;
  public static final int list_container = R.id.list_container;
  public static final int low_button = R.id.low_button;
  public static final int new_topic_post = R.id.new_topic_post;
  public static final int new_topic_text = R.id.new_topic_text;
  public static final int new_topic_title = R.id.new_topic_title;
  public static final int option_icon = R.id.option_icon;
  public static final int option_label = R.id.option_label;
  public static final int poll_image = R.id.poll_image;
  public static final int poll_list = R.id.poll_list;
  public static final int poll_status = R.id.poll_status;
  public static final int poll_title = R.id.poll_title;
  public static final int progressBar1 = R.id.progressBar1;
  public static final int progress_action = R.id.progress_action;
  public static final int progress_activities = R.id.progress_activities;
  public static final int progress_bar = R.id.progress_bar;
  public static final int progress_day = R.id.progress_day;
  public static final int progress_title = R.id.progress_title;
  public static final int progress_totals = R.id.progress_totals;
  public static final int question_count = R.id.question_count;
  public static final int questions_label = R.id.questions_label;
  public static final int request_details = R.id.request_details;
  public static final int request_title = R.id.request_title;
  public static final int root_layout = R.id.root_layout;
  public static final int search_box = R.id.search_box;
  public static final int search_input = R.id.search_input;
  public static final int sort_button = R.id.sort_button;
  public static final int sort_list = R.id.sort_list;
  public static final int status_icon = R.id.status_icon;
  public static final int submit_button = R.id.submit_button;
  public static final int switch_compat = R.id.switch_compat;
  public static final int title = R.id.title;
  public static final int topic_approve = R.id.topic_approve;
  public static final int topic_delete = R.id.topic_delete;
  public static final int topic_details = R.id.topic_details;
  public static final int topic_info = R.id.topic_info;
  public static final int topic_reject = R.id.topic_reject;
  public static final int topic_title = R.id.topic_title;
  public static final int topicsRecycler = R.id.topicsRecycler;

  private ViewIds() {
  }
}
