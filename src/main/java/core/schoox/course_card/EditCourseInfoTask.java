/*
 * Sends the edit payload given as the first execute argument as a POST body on a worker thread and
 * turns the reply into a StepAction for onCourseEdited on the UI thread. The flow matches course
 * creation; only the action named in the URL differs.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import app.lecture.CourseCardListener;
import app.lecture.StepAction;

/**
 * Edits course info and passes the parsed StepAction to onCourseEdited. onRefresh fires on the UI
 * thread before the request starts.
 */
class EditCourseInfoTask extends AsyncTask {
    String requestUrl;
    private CourseCardListener listener;

    public EditCourseInfoTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected StepAction editCourseInfo(String... params) {
        requestUrl = AppUtils.baseUrl + "mobile/course_edit.php?action=edit_course_info";
        // Form parameters are null and params[0] is the body. Calling execute with no arguments
        // throws ArrayIndexOutOfBoundsException on the worker thread.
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
        return editCourseInfo((String[]) objects);
    }

    protected void notifyResult(StepAction result) {
        if (listener != null) {
            listener.onCourseEdited(result);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((StepAction) result);
    }
}
