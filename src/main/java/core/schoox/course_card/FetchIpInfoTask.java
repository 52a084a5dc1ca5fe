/*
 * Runs one GET for the caller's IP details and parses the body as a JSON object on a worker
 * thread. This request passes false as the final request flag, where the other tasks pass true.
 * Any failure, including a null body or malformed JSON, is logged and becomes null for
 * onDataLoaded, so listeners must handle null.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import org.json.JSONObject;

import app.lecture.CourseCardListener;

/**
 * Fetches the device's IP information from the server as JSON. onIpCheckStarted fires before the request,
 * and the result goes to onDataLoaded.
 */
class FetchIpInfoTask extends AsyncTask {
    private CourseCardListener listener;

    public FetchIpInfoTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected JSONObject fetchIpInfo(Void... params) {
        try {
            return new JSONObject(NetworkClient.INSTANCE.doGetRequest(AppUtils.baseUrl + "geocoding_mobile.php?action=get_ip", false));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onIpCheckStarted();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast succeeds only if execute receives a Void array or null. A bare varargs call on
        // this raw task builds an Object array, and the cast rejects it.
        return fetchIpInfo((Void[]) objects);
    }

    protected void notifyResult(JSONObject result) {
        if (listener != null) {
            listener.onDataLoaded(result);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((JSONObject) result);
    }
}
