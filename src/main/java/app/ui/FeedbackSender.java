/*
 * Posts a user's feedback to the server off the main thread and reports whether the server
 * accepted it. sendFeedback creates an empty LiveData, starts an AsyncTask that builds the form
 * fields and performs the POST in the background, and returns the LiveData at once. The task later
 * sets true or false on it from the main thread, and callers observe the returned LiveData to
 * learn the outcome.
 */
package app.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedbackSender {

    public static LiveData sendFeedback(long userId, String comment, boolean shouldContact, String email, String deviceInfo) {
        // Holds no value until the task finishes, so observers see nothing while the send is in
        // progress.
        MutableLiveData resultLiveData = new MutableLiveData();
        new SendFeedbackTask(userId, comment, shouldContact, email, deviceInfo, resultLiveData).execute();
        return resultLiveData;
    }

    private static class SendFeedbackTask extends AsyncTask<Void, Void, Boolean> {

        private String url = AppUtils.baseUrl + "mobile/upl_support.php";

        private final long userId;
        private final String comment;
        private final boolean shouldContact;
        private final String email;
        private final String deviceInfo;
        private final MutableLiveData resultLiveData;

        public SendFeedbackTask(long userId, String comment, boolean shouldContact, String email, String deviceInfo, MutableLiveData resultLiveData) {
            this.userId = userId;
            this.comment = comment;
            this.shouldContact = shouldContact;
            this.email = email;
            this.deviceInfo = deviceInfo;
            this.resultLiveData = resultLiveData;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, Object> rq = new HashMap();

            rq.put("action", "send_feedback");
            // All field values are strings. The user id is sent under the "acadId" key.
            rq.put("acadId", String.valueOf(userId));

            rq.put("deviceInfo", deviceInfo);
            rq.put("comment", comment);

            // The boolean is sent as "1" or "0".
            rq.put("shouldContact", String.valueOf(shouldContact ? 1 : 0));

            // Email is sent only when it is neither null nor empty.
            if (!TextUtils.isEmpty(email)) {
                rq.put("email", email);
            }

            // This is a blocking network call, which is why it runs in doInBackground and not on
            // the main thread.
            String response = NetworkClient.INSTANCE.doPostRequest(url, 1, rq, null, true);

            // No reply, a reply that is not JSON or one that lacks "status" is treated as a failed
            // send, not an error.
            if (response == null) {
                return false;
            }
            try {
                JSONObject jsonResponse = new JSONObject(response);

                // Compared without regard to case, so "Success" also counts. getString throws when
                // "status" is missing, and the catch below turns that into false.
                return "success".equalsIgnoreCase(jsonResponse.getString("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, so setValue can be used directly.
            resultLiveData.setValue(result);
        }
    }
}
