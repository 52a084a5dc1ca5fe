package app;

import melroren.schoox.R;

/** The app's id resources under the names the code uses (one constant per resource, alphabetical). */
public final class ViewIds {
  public static final int detail_author = R.id.detail_author;
  public static final int detail_description = R.id.detail_description;
  public static final int detail_progress = R.id.detail_progress;
  public static final int detail_rating = R.id.detail_rating;
  public static final int detail_title = R.id.detail_title;
  public static final int empty_button = R.id.empty_button;
  public static final int home_entries = R.id.home_entries;
  public static final int home_title = R.id.home_title;
  public static final int prerequisites_arrow = R.id.prerequisites_arrow;
  public static final int prerequisites_course = R.id.prerequisites_course;
  public static final int prerequisites_heading = R.id.prerequisites_heading;
  public static final int prerequisites_icon = R.id.prerequisites_icon;
  public static final int prerequisites_layout = R.id.prerequisites_layout;
  public static final int prerequisites_subtitle = R.id.prerequisites_subtitle;
  public static final int prerequisites_title = R.id.prerequisites_title;
  public static final int progress_bar = R.id.progress_bar;
  public static final int rate_section = R.id.rate_section;
  public static final int rating_bar = R.id.rating_bar;
  public static final int remove_rating = R.id.remove_rating;
  public static final int review_body = R.id.review_body;
  public static final int review_delete = R.id.review_delete;
  public static final int review_delete_reply = R.id.review_delete_reply;
  public static final int review_rating = R.id.review_rating;
  public static final int review_reply = R.id.review_reply;
  public static final int review_reply_button = R.id.review_reply_button;
  public static final int review_text = R.id.review_text;
  public static final int review_user = R.id.review_user;
  public static final int reviews_container = R.id.reviews_container;
  public static final int save_review = R.id.save_review;
  public static final int sync_layout = R.id.sync_layout;
  public static final int sync_text = R.id.sync_text;
  public static final int udemy_icon = R.id.udemy_icon;
  public static final int udemy_layout = R.id.udemy_layout;
  public static final int udemy_text = R.id.udemy_text;

  private ViewIds() {
  }
}
