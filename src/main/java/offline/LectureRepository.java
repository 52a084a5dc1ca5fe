/*
 * Manages a course's offline lectures through the DAO. Every database, file and network step runs
 * on one shared single-thread executor, so steps run one at a time in submission order. Reads
 * return LiveData filled with postValue: getCourseLectures rebuilds on every DAO change, while the
 * other reads run once. Downloads and removals also post a DownloadEvent to a shared static
 * LiveData. OfflineSyncManager queues on the same executor, so its sync never runs alongside these
 * tasks.
 */
package offline;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.Course;
import app.lecture.CourseStep;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import lecture.offline.LectureItem;
import lecture.offline.LectureSync;

/**
 * The offline lectures of a course: read from the device's records, downloaded from the server
 * into the app's offline folder, removed, and given progress to sync.
 */
public class LectureRepository {
  /** Every download or removal, for the screens that show offline lectures. */
  public static final MutableLiveData<DownloadEvent> downloadEvents = new MutableLiveData<>();
  static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
  private final Database_Offline.Dao dao;

  public LectureRepository(Database_Offline.Dao dao) {
    this.dao = dao;
  }

  /**
   * The course's offline-eligible lectures for the user, each as its record where it has one, then
   * the user's other records of the course; read again after every change.
   */
  public LiveData<List<OfflineCourse>> getCourseLectures(Course course, long userId, long id) {
    MediatorLiveData<List<OfflineCourse>> result = new MediatorLiveData<>();
    // Each change notification queues a full rebuild. As with any MediatorLiveData source,
    // notifications arrive only while the result has an active observer.
    result.addSource(dao.changes, change -> EXECUTOR.execute(() -> {
      // Keyed by lecture id in insertion order, so step order is kept and a stored record replaces
      // the built item in place. Records for other lectures are appended after. E.g. steps A, B, C
      // plus records for B and D give A, B (record), C, D.
      Map<Long, LectureItem> lectures = new LinkedHashMap<>();
      for (CourseStep step : course.getSteps()) {
        if (!LectureItem.isOfflineEligible(step)) continue;
        LectureItem item = LectureItem.fromItem(course.getId(), id, step);
        lectures.put(item.getLectureId(), item);
      }
      for (LectureItem item : dao.getLectures(course.getId(), id)) lectures.put(item.getLectureId(), item);
      // Always a one-element list, even when the course has no eligible lectures and no records.
      result.postValue(Collections.singletonList(new OfflineCourse(course.getId(), id, new ArrayList<>(lectures.values()))));
    }));
    return result;
  }

  /** The course's entry for the user when it has records (with them when withLectures), else none. */
  public LiveData<List<OfflineCourse>> getCourseEntries(Course course, long userId, long id, boolean withLectures) {
    MutableLiveData<List<OfflineCourse>> result = new MutableLiveData<>();
    EXECUTOR.execute(() -> {
      List<LectureItem> lectures = dao.getLectures(course.getId(), id);
      // Records are read under id. No records gives an empty list. With withLectures false the
      // entry still appears, but its lecture list is empty, because OfflineCourse turns null into
      // an empty list.
      result.postValue(lectures.isEmpty() ? Collections.emptyList()
          : Collections.singletonList(new OfflineCourse(course.getId(), id, withLectures ? lectures : null)));
    });
    return result;
  }

  /** The entry with its records. */
  public LiveData<OfflineCourse> getCourseDetails(OfflineCourse entry, boolean withoutLectures) {
    MutableLiveData<OfflineCourse> result = new MutableLiveData<>();
    // withoutLectures skips the read and yields an entry with an empty lecture list.
    EXECUTOR.execute(() -> result.postValue(new OfflineCourse(entry.getCourseId(), entry.getUserId(),
        withoutLectures ? null : dao.getLectures(entry.getCourseId(), entry.getUserId()))));
    return result;
  }

  /** Marks the lecture's file as gone, so it must be downloaded again. */
  public void resetLecture(LectureItem item) {
    EXECUTOR.execute(() -> {
      // Changes the caller's item object before saving it, and leaves any file on disk in place.
      item.getOfflineInfo().setDownloaded(false);
      dao.save(item);
    });
  }

  /** Downloads the lecture's file into its offline path and keeps the record. */
  public void download(LectureItem item) {
    EXECUTOR.execute(() -> {
      HttpURLConnection connection = null;
      try {
        // A relative content path is appended to the base URL. A path starting with http, which
        // includes https, is used as is.
        String url = item.getContentUrl().startsWith("http") ? item.getContentUrl() : AppUtils.baseUrl + item.getContentUrl();
        connection = (HttpURLConnection) new URL(url).openConnection();
        if (Application_Schoox.getInstance().getSession() != null) {
          connection.setRequestProperty("X-Session", Application_Schoox.getInstance().getSession().getToken());
        }
        // Any other status, redirects included, goes to the catch below, which posts a failed
        // event.
        if (connection.getResponseCode() != 200) throw new java.io.IOException("HTTP " + connection.getResponseCode());
        File file = new File(item.getOfflineInfo().getFilePath());
        // Writes to the record's file path, replacing an earlier file. Both streams close before
        // the file length is read.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        // A SCORM package is played from its extracted folder, named as the file without ".zip".
        if ("scorm".equalsIgnoreCase(item.getAvailability())) unzip(file, new File(file.getPath().replace(".zip", "")));
        // The record is marked downloaded and saved only after the copy, and for SCORM the
        // extraction, has finished without an exception.
        item.getOfflineInfo().setFileLength(file.length());
        item.getOfflineInfo().setDownloaded(true);
        dao.save(item);
        downloadEvents.postValue(new DownloadEvent(item.getCourseId(), item.getLectureId(), true));
      } catch (Exception e) {
        // On any network, file or unzip failure the record is not saved here, and observers are
        // told the lecture is not downloaded.
        AppUtils.logException(e);
        downloadEvents.postValue(new DownloadEvent(item.getCourseId(), item.getLectureId(), false));
      } finally {
        if (connection != null) connection.disconnect();
      }
    });
  }

  /**
   * Recreates each entry's relative path under folder, making parent folders as needed and
   * overwriting existing files. ZipInputStream reads to the end of the current entry only, so each
   * Files.copy takes just that entry's bytes.
   */
  private static void unzip(File zip, File folder) throws java.io.IOException {
    try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip))) {
      for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        File target = new File(folder, entry.getName());
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        target.getParentFile().mkdirs();
        Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Deletes the lecture's file and record. */
  public void remove(LectureItem item) {
    EXECUTOR.execute(() -> {
      // The record is deleted and the event posted whether or not a file existed to delete.
      new File(item.getOfflineInfo().getFilePath()).delete();
      dao.delete(item);
      downloadEvents.postValue(new DownloadEvent(item.getCourseId(), item.getLectureId(), false));
    });
  }

  /**
   * Keeps progress made offline in the record of the lecture whose file was played, to be sent on
   * the next sync.
   */
  public void saveProgress(long courseId, long userId, String filePath, double progress, double position) {
    EXECUTOR.execute(() -> {
      // Matches records by file path, so every record of this course and user that points at the
      // played file gets the same progress.
      for (LectureItem item : dao.getLectures(courseId, userId)) {
        if (item.getOfflineInfo() != null && filePath.equals(item.getOfflineInfo().getFilePath())) {
          LectureSync sync = new LectureSync();
          sync.setType(item.getAvailability());
          sync.setCourseId(courseId);
          sync.setUserId(userId);
          sync.setLectureId(item.getLectureId());
          sync.setProgress(progress);
          sync.setCurrentTime(position);
          sync.setAdditionalViewCount(1);
          sync.setLastAttempt(System.currentTimeMillis());
          // Unsent sync data already on the record is given this one to merge with, rather than
          // being replaced.
          if (item.getSyncData() == null) item.setSyncData(sync);
          else item.getSyncData().merge(sync);
          dao.save(item);
        }
      }
    });
  }
}
