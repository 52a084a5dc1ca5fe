/*
 * Fills the details pane once both the course and the views exist, whichever arrives first, and
 * loads reviews only after the tab is visible. Every review request, including the plain load,
 * ends in onSaveSuccess. That method parses the JSON answer, keeps it as the ReviewSummary and
 * redraws the rating line and review rows through showReviews. The fields course, shown,
 * reviewSent and replyReviewId carry state between the click handlers, the asynchronous task
 * answers and the reply dialog.
 */
package core.schoox.course_card;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Locale;

import app.Course;
import app.LayoutIds;
import app.ViewIds;
import app.lecture.Review;
import app.lecture.ReviewActionListener;
import app.lecture.ReviewSummary;
import app.lecture.SaveCallback;
import app.lecture.SaveReviewTask;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.NetworkClient;

/**
 * The course card's Details tab (on tablets, the pane beside the pager): the course's details and
 * its ratings and reviews. An enrolled user rates and reviews, removes the rating and deletes the
 * review; a manager replies to reviews and deletes replies. Every review request answers with the
 * course's reviews as they are after it, which are then shown.
 */
public class Fragment_CourseDetail extends BaseFragment implements SaveCallback, ReviewActionListener {
  /** The card, told when this fragment's views are ready to take the course. */
  public interface Listener {
    void onDetailFragmentReady(Fragment_CourseDetail fragment);
  }

  /**
   * May be set before the view exists; onViewCreated then applies it.
   */
  private Course course;
  /**
   * The last parsed answer. It is replaced only by a successful one, so a failed request leaves
   * the previous reviews on screen.
   */
  private ReviewSummary summary;
  /** The reviews are loaded once the tab is shown, or at once where the fragment sits in the layout. */
  private boolean shown;
  /**
   * Id of the review whose reply dialog was opened last; onReviewUpdated reads it when the reply
   * is sent.
   */
  private long replyReviewId;
  /** A review was sent; its text is cleared once the server has it. */
  private boolean reviewSent;
  private ProgressBar progressBar;
  private TextView titleView;
  private TextView authorView;
  private TextView descriptionView;
  private TextView ratingView;
  private View rateSection;
  private RatingBar ratingBar;
  private EditText reviewText;
  private Button removeRatingButton;
  private LinearLayout reviewsContainer;

  public static Fragment_CourseDetail newInstance() {
    return new Fragment_CourseDetail();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_course_detail, container, false);
    progressBar = view.findViewById(ViewIds.detail_progress);
    titleView = view.findViewById(ViewIds.detail_title);
    authorView = view.findViewById(ViewIds.detail_author);
    descriptionView = view.findViewById(ViewIds.detail_description);
    ratingView = view.findViewById(ViewIds.detail_rating);
    rateSection = view.findViewById(ViewIds.rate_section);
    ratingBar = view.findViewById(ViewIds.rating_bar);
    reviewText = view.findViewById(ViewIds.review_text);
    reviewText.setHint(AppUtils.translate("Write a review"));
    Button save = view.findViewById(ViewIds.save_review);
    save.setText(AppUtils.translate("Submit"));
    save.setOnClickListener(v -> saveReview());
    removeRatingButton = view.findViewById(ViewIds.remove_rating);
    removeRatingButton.setText(AppUtils.translate("Remove rating"));
    // The task gets this fragment as its callback, so its answer goes through the same parsing and
    // redraw as the other review requests.
    removeRatingButton.setOnClickListener(v -> new RemoveRatingTask(this, course.getId()).execute(new String[0]));
    reviewsContainer = view.findViewById(ViewIds.reviews_container);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A fragment placed directly in the layout counts as shown, so it loads reviews without
    // waiting for onTabShown.
    shown = shown || isInLayout();
    // Applies a course that arrived before the views were created.
    if (course != null) {
      setCourse(course);
    }
    if (getActivity() instanceof Listener) {
      ((Listener) getActivity()).onDetailFragmentReady(this);
    }
  }

  public void setCourse(Course course) {
    this.course = course;
    // Without a view only the course is kept; onViewCreated calls back here once the views exist.
    if (getView() == null) {
      return;
    }
    progressBar.setVisibility(View.GONE);
    titleView.setText(course.getTitle());
    authorView.setText(course.getAuthorName());
    descriptionView.setText(course.getDescription());
    // The rate section is shown only to enrolled users.
    rateSection.setVisibility(course.isEnrolled() ? View.VISIBLE : View.GONE);
    if (shown) {
      loadReviews();
    }
  }

  /** The Details tab was selected for the first time. */
  public void onTabShown() {
    shown = true;
    // If the course or the view is still missing, setCourse loads the reviews later, because shown
    // is now true.
    if (course != null && getView() != null) {
      loadReviews();
    }
  }

  /** A request that changes the course (drop out) started; its result reloads the course. */
  public void refresh() {
    // The bar is null before onCreateView. It is hidden again by setCourse or onDropOutFailed.
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  public void onDropOutFailed() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  private void loadReviews() {
    final String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_reviews&courseId=" + course.getId();
    new NetworkClient.RequestTask(new NetworkClient.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        // The load shares the save path, so the same parsing, error toast and redraw apply; a
        // failure passes null, which shows the generic error.
        onSaveSuccess(response.toString());
      }

      @Override
      public void onFailure(String reason) {
        onSaveSuccess(null);
      }
    }) {
      @Override
      protected String request(Void... params) {
        return NetworkClient.INSTANCE.doGetRequest(url, true);
      }
    }.execute();
  }

  private void saveReview() {
    // The rating is truncated to whole stars, so 3.5 is sent as 3.
    int rating = (int) ratingBar.getRating();
    String text = reviewText.getText().toString().trim();
    // A request needs at least one star or some text; 0 stars with an empty box is refused locally
    // with a toast.
    if (rating == 0 && text.isEmpty()) {
      onReviewError(AppUtils.translate("Rate the course or write a review"));
      return;
    }
    // Marked before sending. The next answer onSaveSuccess handles consumes the flag, whichever
    // request that answer belongs to.
    reviewSent = true;
    new SaveReviewTask(this, course.getId(), text, rating).execute();
  }

  private void showReviews() {
    // Also covers an answer that arrives after the view is gone.
    if (getView() == null || summary == null) {
      return;
    }
    // With no ratings the average is shown as 0. Otherwise an average of 4.5 from 8 ratings and 3
    // reviews reads "4.5 (8 ratings, 3 reviews)" in the translated pattern, and Locale.US keeps a
    // dot as the decimal separator.
    ratingView.setText(String.format(Locale.US, AppUtils.translate("%.1f (%d ratings, %d reviews)"),
        summary.getRatingCount() == 0 ? 0 : summary.getRatingAverage(), summary.getRatingCount(), summary.getReviewCount()));
    // Shows the user's own rating, and shows the remove button only when that rating is above 0.
    ratingBar.setRating(summary.getMyRating());
    removeRatingButton.setVisibility(summary.getMyRating() > 0 ? View.VISIBLE : View.GONE);
    // Rows are rebuilt from scratch on every answer.
    reviewsContainer.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Items are typed as Object; null entries are skipped and the rest are cast to Review.
    for (Object item : summary.getReviews()) {
      if (item == null) {
        continue;
      }
      final Review review = (Review) item;
      View row = inflater.inflate(LayoutIds.item_course_review, reviewsContainer, false);
      ((TextView) row.findViewById(ViewIds.review_user)).setText(review.getUserName() + " \u2022 " + review.getWhen());
      ((RatingBar) row.findViewById(ViewIds.review_rating)).setRating(review.getRating());
      ((TextView) row.findViewById(ViewIds.review_body)).setText(review.getText());
      TextView reply = row.findViewById(ViewIds.review_reply);
      reply.setVisibility(review.getReply() != null ? View.VISIBLE : View.GONE);
      if (review.getReply() != null) {
        reply.setText(review.getReply().getUserName() + ": " + review.getReply().getText());
      }
      bindAction(row, ViewIds.review_reply_button, "Reply", review.canReply(), v -> askReply(review));
      bindAction(row, ViewIds.review_delete, "Delete", review.canDelete(),
          v -> new DeleteReviewTask(this, review.getId(), course.getId()).execute());
      bindAction(row, ViewIds.review_delete_reply, "Delete reply", review.canDeleteReply(),
          v -> new DeleteReplyTask(this, review.getId(), course.getId()).execute(new String[0]));
      reviewsContainer.addView(row);
    }
  }

  /**
   * Each row action is labelled, shown only when the review allows it, and wired; a hidden button
   * keeps its listener but cannot be clicked.
   */
  private static void bindAction(View row, int id, String label, boolean allowed, View.OnClickListener listener) {
    Button button = row.findViewById(id);
    button.setText(AppUtils.translate(label));
    button.setVisibility(allowed ? View.VISIBLE : View.GONE);
    button.setOnClickListener(listener);
  }

  private void askReply(Review review) {
    // Stored before the dialog opens, because the Send path reaches onReviewUpdated, which takes
    // only the text.
    replyReviewId = review.getId();
    final EditText input = new EditText(getContext());
    new AlertDialog.Builder(getContext())
        .setTitle(AppUtils.translate("Reply"))
        .setView(input)
        .setPositiveButton(AppUtils.translate("Send"), (dialog, which) -> {
          String text = input.getText().toString().trim();
          // A blank reply is refused with a toast and nothing is sent.
          if (text.isEmpty()) {
            onReviewError(AppUtils.translate("Write a reply"));
          } else {
            onReviewUpdated(text);
          }
        })
        .setNegativeButton(AppUtils.translate("Cancel"), null)
        .show();
  }

  /** The reply written for the review being answered. */
  @Override
  public void onReviewUpdated(String content) {
    new SaveReplyTask(this, replyReviewId, content, course.getId()).execute(new String[0]);
  }

  @Override
  public void onReviewError(String message) {
    AppUtils.showToast(getContext(), message);
  }

  /** The reviews after a review request, or null when it failed. */
  @Override
  public void onSaveSuccess(String message) {
    // The flag is read and reset first, so any answer, success or failure, ends the pending
    // review.
    boolean sent = reviewSent;
    reviewSent = false;
    JSONObject reply = null;
    try {
      reply = message == null ? null : new JSONObject(message);
    } catch (Exception e) {
      AppUtils.logException(e);
    }
    // Covers an unparsable or missing answer, which gets the generic text, and a JSON answer with
    // an error key, which gets its own text.
    if (reply == null || reply.has("error")) {
      onReviewError(reply == null ? AppUtils.translate("Something went wrong. Please try again later") : reply.optString("error"));
      return;
    }
    summary = ReviewSummary.fromJson(message);
    // The review box is cleared only after a submitted review succeeds, so a failed submit keeps
    // what was typed.
    if (sent) {
      reviewText.setText("");
    }
    showReviews();
  }

  /** RemoveRatingTask's answer: like every review request, the reviews after it, or null. */
  @Override
  public void onSaveError(String message) {
    // Handled like a success, so an error answer is still caught by the parse and error-key checks
    // there.
    onSaveSuccess(message);
  }
}
