/*
 * Loads a course from the URL passed first to execute and merges it with a copy cached on disk
 * under a key built from the course id. It writes the result back to that cache and hands it to
 * the listener. The worker thread stores any server error text in errorMessage. notifyResult reads
 * it on the UI thread to choose between the success and failure callbacks, which relies on
 * AsyncTask running onPostExecute after doInBackground.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.StringUtils;

import org.json.JSONObject;

import app.Course;
import app.lecture.CourseCardListener;

class LoadCourseTask extends AsyncTask {
    String requestUrl;
    /**
     * Set only when the JSON reply has an error key. It stays null otherwise, including when an
     * exception occurs.
     */
    String errorMessage;
    private CourseCardListener listener;
    private final int courseId;
    /**
     * Passed through unchanged to onCourseLoaded.
     */
    private final boolean forceReload;

    public LoadCourseTask(int courseId, CourseCardListener listener, boolean forceReload) {
        this.courseId = courseId;
        this.listener = listener;
        this.forceReload = forceReload;
    }

    protected Course loadCourse(String... params) {
        try {
            requestUrl = params[0];
            String courseString = NetworkClient.INSTANCE.doGetRequest(requestUrl, true);

            AppUtils.log(courseString);

            // This parse only checks for the error key, and the course itself is parsed from the
            // same string below. A null or non-JSON reply throws, and the task returns null.
            JSONObject jsonObj = new JSONObject(courseString);

            if (jsonObj.has("error")) {
                // An error does not stop the task. The course is still parsed and cached, but the
                // listener receives only the message.
                errorMessage = jsonObj.getString("error");
            }

            Course parsedObj = StringUtils.parseCourse(courseString);
            // Nothing is stored yet for a course loaded for the first time (a new course).
            Course oldCourse = (Course) AppUtils.readObject(Application_Schoox.getInstance(), "newCourse" + courseId);

            // With status 0 the locally stored course is kept and only refreshed from the server copy
            if (parsedObj.getStatus() == 0 && oldCourse != null) {
                oldCourse.getMembers().clear();
                oldCourse.getMembers().addAll(parsedObj.getMembers());
                oldCourse.setTitle(parsedObj.getTitle());
                oldCourse.setDescription(parsedObj.getDescription());
                oldCourse.setStartDate(parsedObj.getStartDate());
                oldCourse.setEndDate(parsedObj.getEndDate());

                parsedObj = oldCourse;
            }

            // Each load replaces the cached copy, so a later load with status 0 merges into
            // whatever was written here.
            AppUtils.writeObject(Application_Schoox.getInstance(), "newCourse" + courseId, parsedObj);
            return parsedObj;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    protected void notifyResult(Course course) {
        if (listener != null) {
            // When there is no error message, an exception still reaches onCourseLoaded, but with
            // a null course.
            if (errorMessage == null) {
                listener.onCourseLoaded(course, forceReload);
            } else {
                listener.onCourseLoadFailed(errorMessage);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadCourse((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Course) result);
    }
}
