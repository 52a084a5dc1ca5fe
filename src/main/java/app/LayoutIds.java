package app;

import melroren.schoox.R;

/** The app's layout resources under the names the code uses (one constant per resource, alphabetical). */
public final class LayoutIds {
  public static final int activity_comments = R.layout.activity_comments;
  public static final int activity_home = R.layout.activity_home;
  public static final int create_topic_dialog = R.layout.create_topic_dialog;
  public static final int discussion_board_screen = R.layout.discussion_board_screen;
  public static final int filter_screen = R.layout.filter_screen;
  public static final int option_row = R.layout.option_row;
  public static final int topic_row = R.layout.topic_row;

  private LayoutIds() {
  }
}
