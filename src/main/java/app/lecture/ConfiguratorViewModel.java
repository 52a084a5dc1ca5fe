package app.lecture;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.q_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

/**
 * The result holders are static, so every instance of this ViewModel publishes into the same four
 * objects.
 */
public class ConfiguratorViewModel extends AndroidViewModel {
  public static final q_2 configuratorResult = new q_2();
  public static final q_2 saveSuccess = new q_2();
  public static final q_2 errorCode = new q_2();
  public static final q_2 loadingState = new q_2();
  /**
   * Holds tasks that are still running. AsyncTask.execute returns the same task instance, so
   * callbacks can remove exactly the task that was added.
   */
  private List runningTasks = new ArrayList();
  private ConfiguratorCallback fetchCallback = new ConfiguratorCallback() {
    @Override // app.lecture.ConfiguratorCallback
    public void onSuccess(AsyncTask asyncTask, Object obj) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
      ConfiguratorViewModel.saveSuccess.m(0);
    }

    @Override // app.lecture.ConfiguratorCallback
    public void onCancelled(AsyncTask asyncTask) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
    }

    @Override // app.lecture.ConfiguratorCallback
    public void onResult(AsyncTask asyncTask, Object obj) {
      publishResult(asyncTask, (CourseSteps) obj);
    }

    // The task is removed before the result is published, so the loading state updates first.
    public void publishResult(AsyncTask asyncTask, CourseSteps courseSteps) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
      ConfiguratorViewModel.configuratorResult.m(courseSteps);
    }
  };
  private TextCallback saveCallback = new TextCallback() {
    @Override // app.lecture.TextCallback
    public void onSuccess(AsyncTask asyncTask, Object obj) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
      ConfiguratorViewModel.saveSuccess.m(0);
    }

    @Override // app.lecture.TextCallback
    public void onCancelled(AsyncTask asyncTask) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
    }

    @Override // app.lecture.TextCallback
    public void onResult(AsyncTask asyncTask, Object obj) {
      handleResponse(asyncTask, (String) obj);
    }

    // A "status" field in the response becomes errorCode. JSON that cannot be parsed becomes -1. A
    // response without "status" sets no errorCode.
    public void handleResponse(AsyncTask asyncTask, String str) {
      ConfiguratorViewModel.this.removeTask(asyncTask, Boolean.TRUE);
      Integer errorValue = -1;
      if (str == null) {
        ConfiguratorViewModel.errorCode.m(errorValue);
      }
      try {
        JSONObject jSONObject = new JSONObject(str);
        if (jSONObject.has("status")) {
          ConfiguratorViewModel.errorCode.m(Integer.valueOf(jSONObject.getInt("status")));
        }
      } catch (JSONException e) {
        AppUtils.logException(e);
        ConfiguratorViewModel.errorCode.m(errorValue);
      }
    }
  };

  public ConfiguratorViewModel(Application application) {
    super(application);
  }

  private void addTask(AsyncTask asyncTask, Boolean bool) {
    this.runningTasks.add(asyncTask);
    if (bool.booleanValue()) {
      updateLoadingState();
    }
  }

  /**
   * loadingState is true while any tracked task remains. It is only set again when f() gives null
   * or a different Boolean.
   */
  private void updateLoadingState() {
    boolean z = !this.runningTasks.isEmpty();
    q_2 state = loadingState;
    if (state.f() == null) {
      state.m(z);
    } else if (((Boolean) state.f()).booleanValue() != z) {
      state.m(z);
    }
  }

  private void removeTask(AsyncTask asyncTask, Boolean bool) {
    this.runningTasks.remove(asyncTask);
    if (bool.booleanValue()) {
      updateLoadingState();
    }
  }

  /**
   * Fetch tasks are tracked without refreshing loadingState when they start; only their removal
   * refreshes it. Save tasks refresh it on both sides.
   */
  public void fetchConfigurator(int i) {
    addTask(new ConfiguratorFetchTask(i, this.fetchCallback).execute(new String[0]), Boolean.FALSE);
  }

  public void saveConfigurator(int i, CourseSteps courseSteps) {
    addTask(new ConfiguratorSaveTask(i, courseSteps, this.saveCallback).execute(new String[0]), Boolean.TRUE);
  }
}
