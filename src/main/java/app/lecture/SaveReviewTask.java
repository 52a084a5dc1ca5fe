/*
 * Posts a course review and rating to the course card endpoint on a background thread, then hands
 * the server's reply to a SaveCallback on the main thread. All inputs come from the constructor;
 * the execute arguments are ignored.
 */
package app.lecture;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class SaveReviewTask extends AsyncTask<String, Void, String> {

    private SaveCallback callback;
    private long courseId;
    private String review;
    private int rating;

    public SaveReviewTask(SaveCallback callback, long courseId, String review, int rating) {
        this.callback = callback;
        this.courseId = courseId;
        this.review = review;
        this.rating = rating;
    }

    /**
     * An empty review text is left out, and so is a rating of 0 or less, so one call can save only
     * the text, only the rating, or both. An empty response and a NullPointerException both become
     * null.
     */
    protected String postReview(String... params) {
        String res;
        try {
            String urlString = AppUtils.baseUrl + "mobile/course_card.php?";
            HashMap<String, Object> data = new HashMap<>();
            data.put("action", "save_review");
            data.put("courseId", String.valueOf(courseId));
            if (!"".equalsIgnoreCase(review)) {
                data.put("review", String.valueOf(review));
            }
            if (rating > 0) {
                data.put("rating", String.valueOf(rating));
            }
            res = NetworkClient.INSTANCE.doPostRequest(urlString, 1, data, null, true);
            if (res == null || res.equalsIgnoreCase("")) {
                res = null;
            }
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
        return res;
    }

    protected void onReviewPosted(String result) {
        // onSaveSuccess also receives null when the request failed; onSaveError is never called
        // from here.
        if (callback != null) {
            callback.onSaveSuccess(result);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return postReview(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onReviewPosted(result);
    }
}
