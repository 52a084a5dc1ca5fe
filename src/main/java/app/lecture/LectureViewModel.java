/*
 * Serves a course's offline lectures to a screen. loadOfflineLectures feeds lectureTrigger, whose
 * switchMap loads the course's lectures from the repository and turns them into a map keyed by
 * lecture id. reloadOfflineLectures feeds scormTrigger, whose chain of lookups ends by resetting
 * any SCORM lecture whose unpacked configuration file is missing. downloadEvents relays the
 * repository's shared download events, and syncProgress relays sync statuses into syncUpdates.
 */
package app.lecture;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Schoox;

import androidx.arch.core.util.Function;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.Course;
import core.schoox.utils.Session;

import offline.SyncUpdate;
import lecture.offline.LectureItem;
import offline.LectureRepository;
import offline.OfflineCourse;
import offline.OfflineSyncManager;

public class LectureViewModel extends AndroidViewModel {
  public final LiveData offlineLectures;
  private final OfflineSyncManager dataManager;
  public final LiveData scormLookup;
  public final LiveData syncUpdates;
  public final MediatorLiveData downloadEvents = new MediatorLiveData();
  /**
   * Each new LectureRequest set here makes offlineLectures drop its previous repository source and
   * load for the new request.
   */
  private final MutableLiveData lectureTrigger = new MutableLiveData();
  private final MutableLiveData scormTrigger = new MutableLiveData();
  private final LectureRepository repository;
  /**
   * Does nothing; it is registered with observeForever only so that scormLookup and its chain of
   * sources stay active without a screen observing them.
   */
  private final Observer scormCheck = course -> { };

  /**
   * Bundles the user, course and id of one load or reload call, so that a single value can drive a
   * trigger.
   */
  class LectureRequest {
    final long id;
    final Course course;
    final Session user;

    LectureRequest(Session user, Course course, long id) {
      this.user = user;
      this.course = course;
      this.id = id;
    }
  }

  public LectureViewModel(Application application) {
    super(application);
    this.syncUpdates = new MutableLiveData();
    this.repository = new LectureRepository(Database_Offline.getInstance(Application_Schoox.getContext()).getDao());
    this.dataManager = OfflineSyncManager.getInstance();
    // Only downloads after this screen opened count, not the last one before it.
    Object last = LectureRepository.downloadEvents.getValue();
    this.downloadEvents.addSource(LectureRepository.downloadEvents, event -> {
      // The check is by reference: the event held when this view model was built is skipped, and
      // any other object, even an equal one, is relayed.
      if (event != last) this.downloadEvents.setValue(event);
    });
    this.offlineLectures = Transformations.switchMap(this.lectureTrigger, new Function() {
      @Override
      public Object apply(Object obj) {
        return loadLectures((LectureRequest) obj);
      }

      public LiveData loadLectures(LectureRequest lectureRequest) {
        LiveData courseData = LectureViewModel.this.getRepository().getCourseLectures(lectureRequest.course, lectureRequest.user.getUserId(), lectureRequest.id);
        return Transformations.map(courseData, new Function() {
          @Override
          public Object apply(Object obj) {
            return toMap((List) obj);
          }

          // Only the first OfflineCourse in the list is read. Lectures are keyed by
          // getLectureId(), so a later duplicate key replaces the earlier entry.
          public Map toMap(List list) {
            Map map = new HashMap();
            for (LectureItem next : (List<LectureItem>) ((OfflineCourse) list.get(0)).getLectures()) {
              map.put(next.getLectureId(), next);
            }
            return map;
          }
        });
      }
    });
    this.scormLookup = Transformations.switchMap(this.scormTrigger, new Function() {
      @Override
      public Object apply(Object obj) {
        return loadScorm((LectureRequest) obj);
      }

      public LiveData loadScorm(final LectureRequest lectureRequest) {
        LiveData courseData = LectureViewModel.this.getRepository().getCourseEntries(lectureRequest.course, lectureRequest.user.getUserId(), lectureRequest.id, true);
        return Transformations.switchMap(courseData, new Function() {
          @Override
          public Object apply(Object obj) {
            return checkLectures((List) obj);
          }

          public LiveData checkLectures(List list) {
            // An empty or null first lookup returns null, so the switchMap result gets no new
            // value for this request.
            if (list == null || list.isEmpty()) {
              return null;
            }
            // This second lookup passes false where the first passed true, and only its first
            // entry is used below.
            LiveData entryData = LectureViewModel.this.getRepository().getCourseEntries(lectureRequest.course, lectureRequest.user.getUserId(), lectureRequest.id, false);
            return Transformations.switchMap(entryData, new Function() {
              @Override
              public Object apply(Object obj) {
                return checkCourse((List) obj);
              }

              public LiveData checkCourse(List entries) {
                if (entries == null || entries.isEmpty()) {
                  return null;
                }
                LiveData detailData = LectureViewModel.this.getRepository().getCourseDetails((OfflineCourse) entries.get(0), false);
                return Transformations.map(detailData, new Function() {
                  @Override
                  public Object apply(Object obj) {
                    return filterScorm((OfflineCourse) obj);
                  }

                  public OfflineCourse filterScorm(OfflineCourse offlineCourse) {
                    for (LectureItem lectureItem : (List<LectureItem>) offlineCourse.getLectures()) {
                      if (lectureItem.getAvailability().equalsIgnoreCase("scorm")) {
                        // The archive path without ".zip" is the unpacked folder; for example,
                        // /files/abc.zip gives /files/abc/course/configuration.js. replace removes
                        // every ".zip" in the path, not only a trailing one.
                        String configPath = lectureItem.getOfflineInfo().getFilePath().replace(".zip", "") + "/course/configuration.js";
                        if (!new File(configPath).exists()) {
                          // The course is returned unchanged either way; only the repository state
                          // of the lecture is reset.
                          LectureViewModel.this.getRepository().resetLecture(lectureItem);
                        }
                      }
                    }
                    return offlineCourse;
                  }
                });
              }
            });
          }
        });
      }
    });
    // The SCORM check runs whenever reloadOfflineLectures asks for it; its resets reach offlineLectures.
    this.scormLookup.observeForever(this.scormCheck);
  }

  private LectureRepository getRepository() {
    return this.repository;
  }

  public void loadOfflineLectures(Session user, Course course, long id) {
    // Replaces any earlier request, so offlineLectures then follows only the newest one.
    this.lectureTrigger.setValue(new LectureRequest(user, course, id));
  }

  /**
   * The callback is registered before start() is called. Each status it receives is handed to
   * syncUpdates.
   */
  public void syncProgress(int id) {
    OfflineSyncManager manager = OfflineSyncManager.getInstance();
    manager.loadStatus(id, new OfflineSyncManager.StatusCallback() {
      @Override
      public void onStatus(SyncUpdate status) {
        ((MutableLiveData) LectureViewModel.this.syncUpdates).setValue(status);
      }
    });
    manager.start();
  }

  public void reloadOfflineLectures(Session user, Course course, long id) {
    this.scormTrigger.setValue(new LectureRequest(user, course, id));
  }

  @Override // androidx.lifecycle.ViewModel
  protected void onCleared() {
    super.onCleared();
    // observeForever is not tied to a lifecycle, so the observer must be removed here, or
    // scormLookup would keep this view model reachable.
    this.dataManager.cancel();
    this.scormLookup.removeObserver(this.scormCheck);
  }
}
