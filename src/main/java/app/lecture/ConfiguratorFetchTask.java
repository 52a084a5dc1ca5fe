/*
 * Loads a course's configurator in the background. onPreExecute puts the course id under "cid",
 * and doInBackground posts it to the getConfigurator action and parses the reply into CourseSteps.
 * onPostExecute then hands the result to the callback on the UI thread. Cancellation goes to the
 * callback's onCancelled instead of a result.
 */
package app.lecture;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class ConfiguratorFetchTask extends AsyncTask<String, Void, CourseSteps> {
  private final ConfiguratorCallback callback;
  private int courseId;
  private HashMap params = new HashMap();

  public ConfiguratorFetchTask(int courseId, ConfiguratorCallback configuratorCallback) {
    this.callback = configuratorCallback;
    this.courseId = courseId;
  }

  protected CourseSteps fetchConfigurator(String... strArr) {
    return CourseSteps.fromJson(NetworkClient.INSTANCE.doPostRequest(AppUtils.baseUrl + "course/panel/actions/actions.php?action=getConfigurator", 1, this.params, null, true));
  }

  /**
   * A non-null result goes to onResult and a null one to onSuccess with null; if onResult throws,
   * onSuccess runs as well.
   */
  protected void handleConfigurator(CourseSteps courseSteps) {
    super.onPostExecute(courseSteps);
    try {
      if (courseSteps != null) {
        this.callback.onResult(this, courseSteps);
      } else {
        this.callback.onSuccess(this, null);
      }
    } catch (Exception unused) {
      this.callback.onSuccess(this, null);
    }
  }

  @Override // android.os.AsyncTask
  protected CourseSteps doInBackground(String... strArr) {
    return fetchConfigurator(strArr);
  }

  @Override // android.os.AsyncTask
  protected void onCancelled() {
    this.callback.onCancelled(this);
    super.onCancelled();
  }

  @Override // android.os.AsyncTask
  protected void onPreExecute() {
    super.onPreExecute();
    // Filled before doInBackground reads params, so the post always carries the course id.
    this.params.put("cid", Integer.toString(this.courseId));
  }

  @Override // android.os.AsyncTask
  protected void onPostExecute(CourseSteps courseSteps) {
    handleConfigurator(courseSteps);
  }
}
