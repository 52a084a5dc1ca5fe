/*
 * Runs configurator loads and saves for the UI and publishes their outcomes as LiveData. Each
 * started task is kept in runningTasks, and both callbacks remove it when it finishes or is
 * cancelled, which recomputes loadingState. A loaded CourseSteps goes to configuratorResult and a
 * save reply's status goes to errorCode. A missing reply on either path sets requestFailed to 0.
 */
package app.lecture;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

/**
 * Each instance (one per screen) publishes into its own four result holders.
 */
public class ConfiguratorViewModel extends AndroidViewModel {
  public final MutableLiveData configuratorResult = new MutableLiveData();
  /** Set when a load or save gets no usable reply. */
  public final MutableLiveData requestFailed = new MutableLiveData();
  /**
   * Holds a save reply's "status" value, or -1 when the reply is not a JSON object.
   */
  public final MutableLiveData errorCode = new MutableLiveData();
  public final MutableLiveData loadingState = new MutableLiveData();
  /**
   * Tasks started and not yet finished or cancelled; loadingState is derived from whether this
   * list is empty.
   */
  private List runningTasks = new ArrayList();
  private ConfiguratorCallback fetchCallback = new ConfiguratorCallback() {
    @Override // app.lecture.ConfiguratorCallback
    public void onSuccess(AsyncTask asyncTask, Object obj) {
      // A fetch with no usable reply: stop tracking it and signal failure with 0.
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
      ConfiguratorViewModel.this.requestFailed.setValue(0);
    }

    @Override // app.lecture.ConfiguratorCallback
    public void onCancelled(AsyncTask asyncTask) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
    }

    @Override // app.lecture.ConfiguratorCallback
    public void onResult(AsyncTask asyncTask, Object obj) {
      publishResult(asyncTask, (CourseSteps) obj);
    }

    public void publishResult(AsyncTask asyncTask, CourseSteps courseSteps) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
      ConfiguratorViewModel.this.configuratorResult.setValue(courseSteps);
    }
  };
  private TextCallback saveCallback = new TextCallback() {
    @Override // app.lecture.TextCallback
    public void onSuccess(AsyncTask asyncTask, Object obj) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
      ConfiguratorViewModel.this.requestFailed.setValue(0);
    }

    @Override // app.lecture.TextCallback
    public void onCancelled(AsyncTask asyncTask) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
    }

    @Override // app.lecture.TextCallback
    public void onResult(AsyncTask asyncTask, Object obj) {
      // Only a non-null reply reaches this path, since the save task sends null to onSuccess
      // instead.
      handleResponse(asyncTask, (String) obj);
    }

    // A reply of {"status":3} sets errorCode to 3. A JSON reply without "status" leaves errorCode
    // as it was, and text that is not a JSON object is logged and sets -1.
    public void handleResponse(AsyncTask asyncTask, String str) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
      Integer errorValue = -1;
      if (str == null) {
        ConfiguratorViewModel.this.errorCode.setValue(errorValue);
      }
      try {
        JSONObject jSONObject = new JSONObject(str);
        if (jSONObject.has("status")) {
          ConfiguratorViewModel.this.errorCode.setValue(Integer.valueOf(jSONObject.getInt("status")));
        }
      } catch (JSONException e) {
        AppUtils.logException(e);
        ConfiguratorViewModel.this.errorCode.setValue(errorValue);
      }
    }
  };

  public ConfiguratorViewModel(Application application) {
    super(application);
  }

  /**
   * With updateState false, the task is tracked without recomputing loadingState, which then
   * changes only at a later add or remove that recomputes it.
   */
  private void addTask(AsyncTask asyncTask, Boolean updateState) {
    this.runningTasks.add(asyncTask);
    if (updateState.booleanValue()) {
      updateLoadingState();
    }
  }

  /**
   * loadingState is true while any tracked task remains. It is only set again when getValue() gives null
   * or a different Boolean.
   */
  private void updateLoadingState() {
    boolean loading = !this.runningTasks.isEmpty();
    MutableLiveData state = loadingState;
    if (state.getValue() == null) {
      state.setValue(loading);
    } else if (((Boolean) state.getValue()).booleanValue() != loading) {
      state.setValue(loading);
    }
  }

  private void removeTask(AsyncTask asyncTask, Boolean updateState) {
    this.runningTasks.remove(asyncTask);
    if (updateState.booleanValue()) {
      updateLoadingState();
    }
  }

  /**
   * execute() returns the task itself, so the stored reference is the one the callback later
   * passes to removeTask. A fetch is added with FALSE, so starting one does not set loadingState;
   * its removal does.
   */
  public void fetchConfigurator(int courseId) {
    addTask(new ConfiguratorFetchTask(courseId, this.fetchCallback).execute(new String[0]), Boolean.FALSE);
  }

  public void saveConfigurator(int courseId, CourseSteps courseSteps) {
    // A save is added with TRUE, so loadingState turns true as soon as it starts.
    addTask(new ConfiguratorSaveTask(courseId, courseSteps, this.saveCallback).execute(new String[0]), Boolean.TRUE);
  }
}
