package app;

import melroren.schoox.R;

/** The app's id resources under the names the code uses (one constant per resource, alphabetical). */
public final class ViewIds {
  public static final int addButton = R.id.addButton;
  public static final int approvalLayout2 = R.id.approvalLayout2;
  public static final int comments_info = R.id.comments_info;
  public static final int comments_title = R.id.comments_title;
  public static final int display_name = R.id.display_name;
  public static final int emptyState = R.id.emptyState;
  public static final int filter_apply = R.id.filter_apply;
  public static final int filter_fields = R.id.filter_fields;
  public static final int group_layout = R.id.group_layout;
  public static final int home_entries = R.id.home_entries;
  public static final int home_title = R.id.home_title;
  public static final int layout_pending = R.id.layout_pending;
  public static final int list_container = R.id.list_container;
  public static final int new_topic_post = R.id.new_topic_post;
  public static final int new_topic_text = R.id.new_topic_text;
  public static final int new_topic_title = R.id.new_topic_title;
  public static final int option_icon = R.id.option_icon;
  public static final int option_label = R.id.option_label;
  public static final int progressBar1 = R.id.progressBar1;
  public static final int search_input = R.id.search_input;
  public static final int sort_button = R.id.sort_button;
  public static final int sort_list = R.id.sort_list;
  public static final int switch_compat = R.id.switch_compat;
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
