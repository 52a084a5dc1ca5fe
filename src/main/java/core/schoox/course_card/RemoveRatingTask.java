/*
 * Sends one GET carrying the course id to the removeRating action on a worker thread and reduces
 * an empty reply to null. The outcome goes to the SaveCallback through onSaveError, both after a
 * normal run and, as null, after cancellation.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.SaveCallback;

class RemoveRatingTask extends AsyncTask {
    private long courseId;
    private SaveCallback listener;

    RemoveRatingTask(SaveCallback listener, long courseId) {
        this.courseId = courseId;
        this.listener = listener;
    }

    protected String removeRating(String... params) {

        try {
            String requestUrl = AppUtils.baseUrl + "course/panel/actions/actions.php?action=removeRating&cid=" + String.valueOf(courseId);

            String result = NetworkClient.INSTANCE.doGetRequest(requestUrl, true);
            // Only an exactly empty reply matches the empty string, so a whitespace-only reply is
            // still returned.
            if (result != null && !result.equalsIgnoreCase("")) {
                return result;
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught and logged; other runtime exceptions leave
            // doInBackground.
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // Cancellation reports through onSaveError with null, the same value an empty or failed
        // request yields.
        super.onCancelled();
        if (listener != null) {
            listener.onSaveError(null);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return removeRating((String[]) objects);
    }

    protected void notifyResult(String data) {
        super.onPostExecute(data);
        if (listener != null) {
            listener.onSaveError(data);
        }
    }

    @Override
    protected void onPostExecute(Object data) {
        notifyResult((String) data);
    }
}
