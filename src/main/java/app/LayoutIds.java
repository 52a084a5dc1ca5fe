package app;

import melroren.schoox.R;

/** The app's layout resources under the names the code uses (one constant per resource, alphabetical). */
public final class LayoutIds {
  public static final int activity_credits_pending_requests = R.layout.activity_credits_pending_requests;
  public static final int activity_feedback = R.layout.activity_feedback;
  public static final int activity_home = R.layout.activity_home;
  public static final int activity_progress = R.layout.activity_progress;
  public static final int app_rating_dialog = R.layout.app_rating_dialog;
  public static final int fragment_polls = R.layout.fragment_polls;
  public static final int home_more = R.layout.home_more;
  public static final int item_action = R.layout.item_action;
  public static final int item_poll = R.layout.item_poll;

  private LayoutIds() {
  }
}
