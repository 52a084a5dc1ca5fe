/*
 * Posts the request body given as the first execute argument to the course-creation action on a
 * worker thread. The reply is turned into a StepAction there, and the listener is notified on the
 * UI thread before and after the request.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.CourseCardListener;
import app.lecture.StepAction;

/**
 * Creates a course and passes the parsed StepAction to onCourseCreated. onRefresh fires on the UI
 * thread before the request starts.
 */
class CreateCourseTask extends AsyncTask {
    String requestUrl;
    private CourseCardListener listener;

    public CreateCourseTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected StepAction createCourse(String... params) {
        // requestUrl is rebuilt on each run and is package-visible, so code in this package can
        // read the URL last used.
        requestUrl = AppUtils.baseUrl + "mobile/course_edit.php?action=create_course";
        // params[0] is sent as the raw POST body in mode 0 with a null form map. Whatever
        // StepAction.parse returns for a null or malformed reply is what onCourseCreated receives.
        return StepAction.parse(NetworkClient.INSTANCE.doPostRequest(requestUrl, 0, null, params[0], true));
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return createCourse((String[]) objects);
    }

    protected void notifyResult(StepAction result) {
        if (listener != null) {
            listener.onCourseCreated(result);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((StepAction) result);
    }
}
