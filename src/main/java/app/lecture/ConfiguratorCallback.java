/*
 * Receives a fetch task's outcome: data, no data, or cancellation.
 */
package app.lecture;

import android.os.AsyncTask;

public interface ConfiguratorCallback {
  void onCancelled(AsyncTask asyncTask);

  void onResult(AsyncTask asyncTask, Object obj);

  void onSuccess(AsyncTask asyncTask, Object obj);
}
