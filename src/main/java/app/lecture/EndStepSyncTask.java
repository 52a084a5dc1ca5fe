/*
 * Tells the server that the user ended a lecture step and spreads the reply through local
 * broadcasts. In the background it broadcasts "start-sync", sends a GET to the end_step_attempt
 * action and parses the reply into LectureProgress. On the UI thread it always broadcasts
 * "end-sync", and when progress came back it also sends an "update-lecture" broadcast carrying it.
 */
package app.lecture;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.RetryQueue;

public class EndStepSyncTask extends AsyncTask<Void, Void, LectureProgress> {
  private Context context;
  String courseId;
  private String endUrl;
  String lectureId;

  public EndStepSyncTask(Context context, int courseId, int lectureId) {
    // Both ids are turned into strings once, for building the query.
    this.courseId = Integer.toString(courseId);
    this.lectureId = Integer.toString(lectureId);
    this.context = context;
  }

  public LectureProgress syncProgress(Void... voidArr) {
    LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("start-sync"));
    AppUtils.log("SYNC PROGRESS");
    String url = AppUtils.baseUrl + "mobile/course_card.php?action=end_step_attempt&courseId=" + this.courseId + "&lectureId=" + this.lectureId;
    // Kept so that a call that returned no progress can be queued for retry with the same URL.
    this.endUrl = url;
    String response = NetworkClient.INSTANCE.doGetRequest(url, true);
    AppUtils.log("sync progress:" + response);
    return LectureProgress.parse(response);
  }

  @Override // android.os.AsyncTask
  public LectureProgress doInBackground(Void... voidArr) {
    return syncProgress(voidArr);
  }

  protected void handleResult(LectureProgress lectureProgress) {
    super.onPostExecute(lectureProgress);
    // With no progress, the call is queued when there is no network, "end-sync" is sent and
    // "update-lecture" is not.
    if (lectureProgress == null) {
      if (!AppUtils.isOnline()) {
        RetryQueue.enqueue(this.endUrl, false);
      }
      LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("end-sync"));
      return;
    }
    // end-sync is sent before update-lecture, so listeners hear that the sync ended before the new
    // progress arrives.
    Intent intent = new Intent("end-sync");
    LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    Intent progressIntent = new Intent("update-lecture");
    progressIntent.putExtra("progressObject", lectureProgress);
    LocalBroadcastManager.getInstance(this.context).sendBroadcast(progressIntent);
  }

  @Override // android.os.AsyncTask
  protected void onPostExecute(LectureProgress lectureProgress) {
    handleResult(lectureProgress);
  }
}
