/*
 * Performs one GET on a worker thread for the URL passed first to execute. The body goes unchanged
 * to the listener's retake handler on the UI thread, or null after a logged failure.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.CourseCardListener;

/**
 * Fetches the text at params[0] and passes it to onRetakeResult.
 */
class FetchTextTask extends AsyncTask {
    private CourseCardListener listener;

    public FetchTextTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected String fetchText(String... params) {
        String result = null;
        // On any exception result stays null, so onRetakeResult receives null.
        try {
            // params[0] must be the complete URL; nothing is added to it here.
            result = NetworkClient.INSTANCE.doGetRequest(params[0], true);
            return result;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchText((String[]) objects);
    }

    protected void notifyResult(String response) {
        if (listener != null) {
            listener.onRetakeResult(response);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }
}
