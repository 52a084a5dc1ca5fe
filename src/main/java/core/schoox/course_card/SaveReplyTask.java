/*
 * Posts a review reply as form fields, with the action name sent as a field rather than in the
 * query. The academy id comes from the current session, and the course id, review id and text come
 * from the constructor. A non-empty response goes to onSaveSuccess. A null or empty reply, a
 * NullPointerException or a cancellation delivers null to that same callback.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

import app.lecture.SaveCallback;

class SaveReplyTask extends AsyncTask {
    private long reviewId;
    private String replyText;
    private long courseId;
    private SaveCallback listener;

    SaveReplyTask(SaveCallback listener, long reviewId, String replyText, long courseId) {
        this.reviewId = reviewId;
        this.replyText = replyText;
        this.courseId = courseId;
        this.listener = listener;
    }

    protected String saveReply(String... params) {

        try {
            String requestUrl = AppUtils.baseUrl + "mobile/course_card.php";

            // Read on the worker thread for each run, so the academy id is the one active when the
            // task executes, not when it was built.
            int acadId = Application_Schoox.getInstance().getSession().getAcademyId();

            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("action", "save_reply");
            parameters.put("acadId", String.valueOf(acadId));
            parameters.put("reviewId", String.valueOf(reviewId));
            parameters.put("courseId", String.valueOf(courseId));
            // The reply text is sent as given; there is no trimming or length check here.
            parameters.put("reply", replyText);

            String result = NetworkClient.INSTANCE.doPostRequest(requestUrl, 1, parameters, null, true);
            if (result != null && !result.equalsIgnoreCase("")) {
                return result;
            }
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return saveReply((String[]) objects);
    }

    protected void notifyResult(String data) {
        super.onPostExecute(data);
        if (listener != null) {
            listener.onSaveSuccess(data);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation reports null through onSaveSuccess, so the caller cannot tell it apart from
        // an empty or failed response.
        super.onCancelled();
        if (listener != null) {
            listener.onSaveSuccess(null);
        }
    }

    @Override
    protected void onPostExecute(Object data) {
        notifyResult((String) data);
    }
}
