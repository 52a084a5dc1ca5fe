/*
 * Callback pair reporting either a review update's content or an error message.
 */
package app.lecture;

public interface ReviewActionListener {
    void onReviewUpdated(String content);

    void onReviewError(String message);
}
