/*
 * Runs one GET on a background thread with the course id from the constructor and a latitude and
 * longitude passed to execute. The response string reaches the listener on the UI thread unparsed,
 * and a null listener drops it.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.CourseCardListener;

/**
 * Asks the server whether a location may open the course. The raw response is passed to onAddressAccessChecked.
 */
class CheckAddressAccessTask extends AsyncTask {
    private CourseCardListener listener;
    private Integer courseId;

    public CheckAddressAccessTask(CourseCardListener listener, Integer courseId) {
        this.listener = listener;
        this.courseId = courseId;
    }

    protected String runAddressCheck(String... params) {
        // params[0] is the latitude and params[1] the longitude, so execute needs at least two
        // strings. A null courseId throws NullPointerException when it is unboxed for
        // Integer.toString.
        return NetworkClient.INSTANCE.doGetRequest(AppUtils.baseUrl + "geocoding_mobile.php?action=check_address_access&course_id=" + Integer.toString(courseId) + "&user_lat=" + params[0] + "&user_long=" + params[1], true);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runAddressCheck((String[]) objects);
    }

    protected void notifyResult(String data) {
        if (listener != null) {
            listener.onAddressAccessChecked(data);
        }
    }

    @Override
    protected void onPostExecute(Object data) {
        notifyResult((String) data);
    }
}
