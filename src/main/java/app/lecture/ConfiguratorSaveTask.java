/*
 * Saves a course's configurator. onPreExecute flattens the CourseSteps into form fields, and
 * doInBackground posts them to the saveConfiguratorV2 action. The raw reply text then goes to the
 * callback on the UI thread.
 */
package app.lecture;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class ConfiguratorSaveTask extends AsyncTask<String, Void, String> {
  private final TextCallback callback;
  private int courseId;
  /**
   * Its steps are read in onPreExecute, at execute() time, so changes made to it before then are
   * sent.
   */
  private CourseSteps configurator;
  private HashMap params = new HashMap();

  public ConfiguratorSaveTask(int courseId, CourseSteps courseSteps, TextCallback textCallback) {
    this.callback = textCallback;
    this.courseId = courseId;
    this.configurator = courseSteps;
  }

  protected String executeSave(String... strArr) {
    return NetworkClient.INSTANCE.doPostRequest(AppUtils.baseUrl + "course/panel/actions/actions.php?action=saveConfiguratorV2", 1, this.params, null, true);
  }

  /**
   * Non-null reply text goes to onResult; a null reply goes to onSuccess with null, as does any
   * exception thrown by onResult.
   */
  protected void handleResult(String str) {
    super.onPostExecute(str);
    try {
      if (str != null) {
        this.callback.onResult(this, str);
      } else {
        this.callback.onSuccess(this, null);
      }
    } catch (Exception unused) {
      this.callback.onSuccess(this, null);
    }
  }

  @Override // android.os.AsyncTask
  protected String doInBackground(String... strArr) {
    return executeSave(strArr);
  }

  @Override // android.os.AsyncTask
  protected void onCancelled() {
    this.callback.onCancelled(this);
    super.onCancelled();
  }

  /**
   * Runs on the UI thread before doInBackground. Every step must be a ConfiguratorStep.
   */
  @Override // android.os.AsyncTask
  protected void onPreExecute() {
    super.onPreExecute();
    // Each step i adds three keys. Two steps give steps[0][id], steps[0][type],
    // steps[0][unlock_days], steps[1][id] and so on, six keys in all, and the three lines below
    // make nine. With no steps, only cid and the two general keys are sent.
    for (int i = 0; i < this.configurator.getSteps().size(); i++) {
      this.params.put("steps[" + i + "][id]", Integer.toString(((ConfiguratorStep) this.configurator.getSteps().get(i)).getId()));
      this.params.put("steps[" + i + "][type]", Integer.toString(((ConfiguratorStep) this.configurator.getSteps().get(i)).getType()));
      this.params.put("steps[" + i + "][unlock_days]", Integer.toString(((ConfiguratorStep) this.configurator.getSteps().get(i)).getUnlockDays()));
    }
    this.params.put("cid", Integer.toString(this.courseId));
    this.params.put("general[sequence]", Integer.toString(this.configurator.getSequence()));
    this.params.put("general[scheduler]", Integer.toString(this.configurator.getScheduler()));
  }

  @Override // android.os.AsyncTask
  protected void onPostExecute(String str) {
    handleResult(str);
  }
}
