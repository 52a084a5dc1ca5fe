/*
 * Enrolls in a course in two GETs on a worker thread. The first goes to the enroll action. The
 * second goes to the URL passed first to execute, unless the course is priced with no coupon and
 * no self-enrollment. The outcome, which is "pending", the second response or null, reaches
 * onMessage on the UI thread after onEnrollStarted has fired.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.lecture.CourseCardListener;

class EnrollCourseTask extends AsyncTask {
    private CourseCardListener listener;
    private String coupon;
    private Integer price;
    private int courseId;
    private boolean selfEnroll;

    public EnrollCourseTask(CourseCardListener listener, String coupon, Integer price, boolean selfEnroll, int courseId) {
        this.listener = listener;
        this.coupon = coupon;
        this.price = price;
        this.courseId = courseId;
        this.selfEnroll = selfEnroll;
    }

    protected String enrollCourse(String... params) {
        // courseId is an int and is appended directly. A null reply skips the pending check and
        // falls through to the second request.
        String enrollReply = NetworkClient.INSTANCE.doGetRequest(AppUtils.baseUrl + "course/ajax/actions.php?action=enroll&courseId=" + courseId, true);
        if (enrollReply != null) {
            try {
                JSONObject pendingObj = new JSONObject(enrollReply);
                // A non-zero result means the enrollment awaits approval
                if (pendingObj.has("result") && pendingObj.getInt("result") != 0) {
                    return "pending";
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object, or whose result is not an int, ends the task
                // here with null, and the second request is never sent.
                return null;
            }
        }
        try {
            String enrollUrl = params[0];
            // With a positive price, an empty coupon and no self-enrollment, the second request
            // is skipped and null is returned. A null price or coupon throws here; the
            // catch below logs it and also returns null.
            if (price > 0 && coupon.equals("") && !selfEnroll) {
                return null;
            }

            // For example, price 500 with coupon "" and selfEnroll false returns null above. The
            // same call with coupon "ABC", or with price 0, reaches this second request.
            return NetworkClient.INSTANCE.doGetRequest(enrollUrl, true);
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onEnrollStarted();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return enrollCourse((String[]) objects);
    }

    protected void notifyResult(String data) {
        if (listener != null) {
            listener.onMessage(data);
        }
    }

    @Override
    protected void onPostExecute(Object data) {
        notifyResult((String) data);
    }
}
