/*
 * A process-wide singleton that sends one course's unsent offline progress to the server and
 * delivers the server's reply on the main thread. loadStatus stores the course and callback. start
 * snapshots both, then on the lecture executor collects every record with sync data and posts it.
 * On a reply without an error it clears that sync data and builds a SyncUpdate. The update goes to
 * the snapshotted callback only if it is still the current one, so cancel or a later loadStatus
 * drops it.
 */
package offline;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.lecture.LectureProgress;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;
import lecture.offline.LectureItem;

/**
 * Sends the progress kept offline for a course to the server (mobile/course_card.php,
 * action=sync_offline_progress) and hands back what the server then has: each lecture's progress
 * and the course's status. Sent progress leaves the offline records.
 */
public class OfflineSyncManager {
  private static OfflineSyncManager instance;
  private final Handler main = new Handler(Looper.getMainLooper());
  private long courseId;
  private StatusCallback callback;

  public interface StatusCallback {
    void onStatus(SyncUpdate update);
  }

  public static synchronized OfflineSyncManager getInstance() {
    if (instance == null) instance = new OfflineSyncManager();
    return instance;
  }

  /** Sets the course to sync and who gets the result; start() runs it. */
  public synchronized void loadStatus(long courseId, StatusCallback callback) {
    this.courseId = courseId;
    this.callback = callback;
  }

  public synchronized void start() {
    // Copied under the lock, so a loadStatus or cancel made while the request runs does not change
    // which course is sent.
    long course = courseId;
    StatusCallback target = callback;
    long userId = AppUtils.getCurrentUserId();
    LectureRepository.EXECUTOR.execute(() -> {
      Database_Offline.Dao dao = Database_Offline.getInstance(Application_Schoox.getContext()).getDao();
      List<LectureItem> sent = new ArrayList<>();
      JSONObject body = new JSONObject();
      try {
        JSONArray progress = new JSONArray();
        for (LectureItem item : dao.getLectures(course, userId)) {
          // Only records with sync data are sent and remembered in sent. The others are left
          // untouched.
          if (item.getSyncData() == null) continue;
          sent.add(item);
          progress.put(new JSONObject().put("lectureId", item.getLectureId()).put("progress", item.getSyncData().getProgressValue())
              .put("currentTime", item.getSyncData().getCurrentTime()).put("views", item.getSyncData().getAdditionalViewCount())
              .put("registrationId", item.getSyncData().getRegistrationId()));
        }
        body.put("courseId", course).put("progress", progress);
      } catch (Exception e) {
        AppUtils.logException(e);
        // A JSON build error sends nothing and reports nothing to the callback.
        return;
      }
      String reply = NetworkClient.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/course_card.php?action=sync_offline_progress",
          0, null, body.toString(), true);
      JSONObject json;
      try {
        json = new JSONObject(reply);
      } catch (Exception e) {
        AppUtils.log("offline sync failed: " + reply);
        return;
      }
      // An error reply also keeps the sync data. Sent records are cleared only after a reply
      // without an error.
      if (json.has("error")) return;
      for (LectureItem item : sent) {
        item.setSyncData(null);
        dao.save(item);
      }
      SyncUpdate update = new SyncUpdate();
      update.progressList = new ArrayList<>();
      JSONArray list = json.optJSONArray("progressList");
      for (int i = 0; list != null && i < list.length(); i++) {
        LectureProgress progress = LectureProgress.fromJson(list.optJSONObject(i));
        if (progress != null) update.progressList.add(progress);
      }
      update.summary = CourseStatus.fromJson(json.optJSONObject("summary"));
      main.post(() -> {
        synchronized (OfflineSyncManager.this) {
          // An identity check against the field, read under the same lock. A target that was null
          // in start, because cancel ran first, gets nothing.
          if (target != null && target == callback) target.onStatus(update);
        }
      });
    });
  }

  /** The pending result goes to nobody. */
  public synchronized void cancel() {
    callback = null;
  }
}
