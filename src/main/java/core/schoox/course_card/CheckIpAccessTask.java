/*
 * Sends one GET on a worker thread with the course id fixed at construction and the IP address
 * given as the first execute argument. The raw reply reaches the listener on the UI thread, and a
 * null listener drops it.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.CourseCardListener;

/**
 * Asks the server whether an IP address may open the course. The raw response is passed to
 * onIpAccessChecked.
 */
class CheckIpAccessTask extends AsyncTask {
    private CourseCardListener listener;
    private Integer courseId;

    public CheckIpAccessTask(CourseCardListener listener, Integer courseId) {
        this.listener = listener;
        this.courseId = courseId;
    }

    protected String runIpCheck(String... params) {
        // Only params[0] is read. A null courseId throws NullPointerException when it is unboxed,
        // before any request is made.
        return NetworkClient.INSTANCE.doGetRequest(AppUtils.baseUrl + "geocoding_mobile.php?action=check_ip_access&course_id=" + Integer.toString(courseId) + "&ip=" + params[0], true);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runIpCheck((String[]) objects);
    }

    protected void notifyResult(String data) {
        if (listener != null) {
            listener.onIpAccessChecked(data);
        }
    }

    @Override
    protected void onPostExecute(Object data) {
        notifyResult((String) data);
    }
}
