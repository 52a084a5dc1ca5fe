/*
 * Builds a URL by joining the first two execute arguments, fetches it on a worker thread and
 * parses the reply with ReviewCallbackData.parse. The result, or null, goes to onCallbackData on
 * the UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.CourseCardListener;
import app.lecture.ReviewCallbackData;

class FetchResponseTask extends AsyncTask {
    String requestUrl;
    private CourseCardListener listener;

    public FetchResponseTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected ReviewCallbackData fetchResponse(String... params) {
        try {
            // The two parts are joined with nothing between them, so the caller supplies any
            // separator. A null element becomes the text "null" in the URL.
            requestUrl = params[0] + params[1];
            return ReviewCallbackData.parse(NetworkClient.INSTANCE.doGetRequest(requestUrl, true));
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchResponse((String[]) objects);
    }

    protected void notifyResult(ReviewCallbackData responseData) {
        if (listener != null) {
            listener.onCallbackData(responseData);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((ReviewCallbackData) result);
    }
}
