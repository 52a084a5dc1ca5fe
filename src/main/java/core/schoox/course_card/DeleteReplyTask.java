/*
 * Deletes a reply to a review with one GET that carries the academy id from the current session
 * plus the course and review ids given at construction. The worker thread keeps the response only
 * when it is non-null and non-empty; otherwise it yields null. The SaveCallback hears through
 * onSaveSuccess on both the normal and cancelled paths, with null meaning there was no usable
 * response.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.SaveCallback;

class DeleteReplyTask extends AsyncTask {
    private long reviewId;
    private long courseId;
    private SaveCallback listener;

    DeleteReplyTask(SaveCallback listener, long reviewId, long courseId) {
        this.reviewId = reviewId;
        this.courseId = courseId;
        this.listener = listener;
    }

    protected String deleteReply(String... params) {
        try {

            // The session is read inside the try, so a missing application instance or session
            // throws a NullPointerException that is logged and yields null.
            int acadId = Application_Schoox.getInstance().getSession().getAcademyId();

            String requestUrl = AppUtils.baseUrl + "mobile/course_card.php?action=delete_reply&acadId="
                    + String.valueOf(acadId) + "&courseId=" + String.valueOf(courseId) + "&reviewId=" + String.valueOf(reviewId);

            String result = NetworkClient.INSTANCE.doGetRequest(requestUrl, true);
            // An empty body counts the same as no response.
            if (result != null && !result.equalsIgnoreCase("")) {
                return result;
            }

        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // Cancellation reports through onSaveSuccess with null, the same value a failed or empty
        // request produces, so the callback cannot tell the two apart.
        super.onCancelled();
        if (listener != null) {
            listener.onSaveSuccess(null);
        }
    }

    protected void notifyResult(String data) {
        super.onPostExecute(data);
        if (listener != null) {
            listener.onSaveSuccess(data);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return deleteReply((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object data) {
        notifyResult((String) data);
    }
}
