/*
 * Deletes one review of a course on a background thread, using a GET request built from the
 * session's academy id and the course and review ids given to the constructor. It then reports to
 * the SaveCallback on the main thread. A non-empty response body is passed on as the result. An
 * empty or null response, or a NullPointerException while building or sending the request, reports
 * null, and so does cancellation.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.SaveCallback;

class DeleteReviewTask extends AsyncTask<String, Integer, String> {

    private long reviewId, courseId;
    private SaveCallback listener;

    DeleteReviewTask(SaveCallback listener, long reviewId, long courseId) {
        this.reviewId = reviewId;
        this.courseId = courseId;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        return deleteReview(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // With a null listener, the task runs but reports nothing.
        if (listener != null) {
            listener.onSaveSuccess(null);
        }
    }

    @Override
    protected void onPostExecute(String reviewId) {
        notifyResult(reviewId);
    }

    protected String deleteReview(String[] args) {
        String result = null;

        try {
            int acadId = Application_Schoox.getInstance().getSession().getAcademyId();

            String url = AppUtils.baseUrl + "mobile/course_card.php?action=delete_review&acadId=" + String.valueOf(acadId) + "&courseId=" + String.valueOf(courseId) + "&reviewId=" + String.valueOf(reviewId);
            result = NetworkClient.INSTANCE.doGetRequest(url, true);

            // An empty body is treated the same as no response and falls through to return null.
            if (result != null && !result.equalsIgnoreCase("")) {
                return result;
            }

        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    protected void notifyResult(String result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onSaveSuccess(result);
        }
    }

}
