package app;

import melroren.schoox.R;

/** The app's layout resources under the names the code uses (one constant per resource, alphabetical). */
public final class LayoutIds {
  public static final int activity_comments = R.layout.activity_comments;
  public static final int activity_credits_pending_requests = R.layout.activity_credits_pending_requests;
  public static final int activity_feedback = R.layout.activity_feedback;
  public static final int activity_home = R.layout.activity_home;
  public static final int activity_progress = R.layout.activity_progress;
  public static final int app_rating_dialog = R.layout.app_rating_dialog;
  public static final int create_topic_dialog = R.layout.create_topic_dialog;
  public static final int discussion_board_screen = R.layout.discussion_board_screen;
  public static final int filter_screen = R.layout.filter_screen;
  public static final int fragment_polls = R.layout.fragment_polls;
  public static final int home_more = R.layout.home_more;
  public static final int item_action = R.layout.item_action;
  public static final int item_poll = R.layout.item_poll;
  public static final int option_row = R.layout.option_row;
  public static final int topic_row = R.layout.topic_row;

  private LayoutIds() {
  }
}
